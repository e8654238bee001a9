/*
 * Receives decoded video frames on a texture-backed Surface and draws each one onto a region of
 * the window. The constructor builds the GL objects. The caller then sets the resolutions,
 * rotation, fill mode and flips, and calls completeParams to size the framebuffers and the
 * viewport. For each frame, onFrameAvailable raises a flag under frameSyncObject; awaitNewImage
 * waits for that flag, clears it and latches the texture and its transform. drawImage first
 * renders the texture through a model-view-projection matrix into an offscreen framebuffer. It
 * then draws that framebuffer's texture into m_glPortRect, optionally followed by an image
 * overlay.
 */
package roland.co.multitrkvideoseq;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Holds state associated with a Surface used for MediaCodec decoder output.
 * <p/>
 * The constructor for this class prepares the GL objects, creates a SurfaceTexture,
 * and then creates a Surface for that SurfaceTexture.  The Surface can be passed to
 * MediaCodec.configure() to receive decoder output.  When a frame arrives, we latch the
 * texture with updateTexImage, then render the texture with GL into a framebuffer object
 * and draw that onto the output viewport.
 */
class DecoderSurface implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = DecoderSurface.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private Surface surface;
    private GlSurfaceTexture previewTexture;
    private int texName;

    private GlPreviewFilter previewShader;
    private GlFramebufferObject filterFramebufferObject;
    private GlFramebufferObject framebufferObject;
    private GlCompoFilter normalShader;

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    private Size inputResolution;
    private Size outputResolution;

    /**
     * Monitor and one-slot flag shared by onFrameAvailable, which sets the flag, and
     * awaitNewImage, which waits for it and clears it.
     */
    private Object frameSyncObject = new Object();
    private boolean frameAvailable;

    private FillModeCustomItem fillModeCustomItem;

    /**
     * Column-major 4x4 matrices in android.opengl.Matrix layout. MVPMatrix is rebuilt on each
     * drawImage from ProjMatrix, VMatrix and MMatrix. STMatrix is the SurfaceTexture's texture
     * transform, plus the crop-mode pan.
     */
    private float[] MVPMatrix = new float[16];
    private float[] ProjMatrix = new float[16];
    private float[] MMatrix = new float[16];
    private float[] VMatrix = new float[16];
    private float[] STMatrix = new float[16];
    private Rotation rotation = Rotation.NORMAL;
    /**
     * Extra rotation that is added to rotation, but only in PRESERVE_ASPECT_CROP mode.
     */
    public Rotation m_extraRotation = Rotation.NORMAL;

    private FillMode fillMode = FillMode.PRESERVE_ASPECT_FIT;

    private boolean flipVertical = false;
    private boolean flipHorizontal = false;
    /**
     * Viewport on the default framebuffer that receives the final image. It is set by
     * completeParams and updateSurfaceLocation, so drawImage needs completeParams to have run
     * first.
     */
    Rect m_glPortRect;
    SurfaceHolder m_surfaceHolder = null;

    /**
     * Pan offsets in texture space, applied only in PRESERVE_ASPECT_CROP mode by translating
     * STMatrix.
     */
    float m_trans_x = 0.0f;
    float m_trans_y = 0.0f;
    float m_scale_x = 1.0f;
    float m_scale_y = 1.0f;

    CMtOptionClip m_optionClip = null;
    private final Logger logger;

    private CImageFilter m_imageFilter = null;

    DecoderSurface(CMtOptionClip a_optionClip, float a_scale, Logger logger) {
        // Starts as identity, so STMatrix is usable before the first awaitNewImage has latched a
        // frame.
        Matrix.setIdentityM(STMatrix, 0);
        // Only m_scale_x reaches the preview shader, copied once inside setup; changing it later
        // does not affect the shader.
        m_scale_x = m_scale_y = a_scale;
        m_optionClip = a_optionClip;
        this.logger = logger;
        setup();
    }

    /**
     * Issues GLES calls, so a GL context must be current on the constructing thread.
     */
    private void setup() {
        framebufferObject = new GlFramebufferObject();
        normalShader = new GlCompoFilter();
        normalShader.setup();

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texName = textures[0];

        previewTexture = new GlSurfaceTexture(texName);
        previewTexture.setOnFrameAvailableListener(this);

        // This is the Surface that getSurface hands to the decoder; frames rendered into it land
        // in texName.
        surface = new Surface(previewTexture.getSurfaceTexture());

        GLES20.glBindTexture(previewTexture.getTextureTarget(), texName);
        EglUtil.setupSampler(previewTexture.getTextureTarget(), GLES20.GL_LINEAR, GLES20.GL_NEAREST);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        previewShader = new GlPreviewFilter(previewTexture.getTextureTarget());
        previewShader.m_scale = m_scale_x;
        previewShader.setup();

        filterFramebufferObject = new GlFramebufferObject();
        // Camera at z = 5 looking at the origin with +y up. With the frustum from completeParams
        // (x and y from -1 to 1, near 5, far 7), a quad at z = 0 spanning -1..1 sits exactly on
        // the near plane and fills the viewport.
        Matrix.setLookAtM(VMatrix, 0, 0.0f, 0.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0f, 1.0f, 0.0f);

        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textures, 0);
    }

    /**
     * Discard all resources held by this class, notably the EGL context.
     */
    void release() {
        // EGL teardown runs only when a display handle is held; the GL objects are freed
        // afterwards in either case.
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }

        surface.release();

        previewTexture.release();

        // The GL objects made in setup() and completeParams(); the context is still current here.
        GLES20.glDeleteTextures(1, new int[]{texName}, 0);
        framebufferObject.release();
        filterFramebufferObject.release();
        normalShader.release();
        previewShader.release();
        if (m_imageFilter != null) {
            m_imageFilter.release();
            m_imageFilter = null;
        }

        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;

        surface = null;

        previewTexture = null;
    }

    /**
     * These vertices also set drawImage's render size, which is read back through
     * normalShader.m_vertices.
     */
    void SetVertices(CMtVertices a_Vertices) {
        normalShader.SetVertices(a_Vertices);
    }

    /**
     * Returns the Surface that the MediaCodec will send frames to.
     */
    Surface getSurface() {
        return surface;
    }

    void SetSurfaceHolder(SurfaceHolder a_surfaceHolder) {
        m_surfaceHolder = a_surfaceHolder;
    }

    /**
     * Latches the next buffer into the texture.  Must be called from the thread that created
     * the DecoderSurface object, after the onFrameAvailable callback has signaled that new
     * data is available.
     */
    void awaitNewImage() {
        final int TIMEOUT_MS = 10000;

        synchronized (frameSyncObject) {
            while (!frameAvailable) {
                try {
                    // Wait for onFrameAvailable() to signal us.  Use a timeout to avoid
                    // stalling if it doesn't arrive.
                    frameSyncObject.wait(TIMEOUT_MS);
                    if (!frameAvailable) {
                        // TODO: if "spurious wakeup", continue while loop
                        throw new RuntimeException("Surface frame wait timed out");
                    }
                } catch (InterruptedException ie) {
                    // shouldn't happen
                    throw new RuntimeException(ie);
                }
            }
            // Clearing the flag consumes this frame, so the next onFrameAvailable does not throw.
            frameAvailable = false;
        }

        // Latch the data.
        previewTexture.updateTexImage();
        // Each latch overwrites STMatrix, which discards any pan translation that drawImage added
        // for the previous frame.
        previewTexture.getTransformMatrix(STMatrix);
    }

    /**
     * Runs two passes: the frame goes into framebufferObject, then that texture goes onto the
     * m_glPortRect viewport. a_bClear clears the viewport first, and a_bDrawImage adds the overlay
     * when one exists. Needs both resolutions, completeParams and a latched frame.
     */
    void drawImage(boolean a_bClear, boolean a_bDrawImage) {
        float[] scale;
        Size renderSize;

        RectF vertexRect = normalShader.m_vertices.GetRectF();
        // The vertex rect is in device units, where a width of 2 spans the whole output. So a rect
        // 1.0 wide on 1920-pixel output gives 1.0 * 1920 / 2 = 960 pixels; abs keeps a mirrored
        // rect's size positive.
        renderSize = new Size((int) (Math.abs(vertexRect.width()) * outputResolution.getWidth() / 2.0f), (int) (Math.abs(vertexRect.height()) * outputResolution.getHeight() / 2.0f));

        framebufferObject.enable();

        GLES20.glViewport(0, 0, framebufferObject.getWidth(), framebufferObject.getHeight());

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Builds MVP as Proj * View * Model. MMatrix stays identity from completeParams, so this
        // is just the fixed camera and frustum.
        Matrix.multiplyMM(MVPMatrix, 0, VMatrix, 0, MMatrix, 0);
        Matrix.multiplyMM(MVPMatrix, 0, ProjMatrix, 0, MVPMatrix, 0);

        // A -1 scale on an axis mirrors the image along that axis.
        float scaleFlipHorizontal;
        if (flipHorizontal) {
            scaleFlipHorizontal = -1.0f;
        } else {
            scaleFlipHorizontal = 1.0f;
        }

        float scaleFlipVertical;
        if (flipVertical) {
            scaleFlipVertical = -1.0f;
        } else {
            scaleFlipVertical = 1.0f;
        }

        switch (fillMode) {
            case PRESERVE_ASPECT_FIT: {

                scale = FillMode.getScaleAspectFit(rotation.getRotation(), inputResolution.getWidth(), inputResolution.getHeight(),
                        renderSize.getWidth(), renderSize.getHeight());

                // rotateM post-multiplies, so each vertex is rotated first and then scaled by the
                // fit factors.
                Matrix.scaleM(MVPMatrix, 0, scale[0] * scaleFlipHorizontal, scale[1] * scaleFlipVertical, 1.0f);

                if (rotation != Rotation.NORMAL) {
                    Matrix.rotateM(MVPMatrix, 0, -rotation.getRotation(), 0, 0, 1);
                }
                break;
            }
            case PRESERVE_ASPECT_CROP: {

                scale = FillMode.getScaleAspectCrop(rotation.getRotation(), inputResolution.getWidth(), inputResolution.getHeight(),
                        renderSize.getWidth(), renderSize.getHeight());

                Log.d("pec", "scale[0] = " + scale[0] + " scale[1] = " + scale[1]);
                Matrix.scaleM(MVPMatrix, 0, scale[0] * scaleFlipHorizontal, scale[1] * scaleFlipVertical, 1.0f);

                // Here the angle is the sum of both rotations; for example, 90 plus 90 turns the
                // frame 180 degrees.
                if ((rotation != Rotation.NORMAL) || (m_extraRotation != Rotation.NORMAL)) {
                    int rot = rotation.getRotation() + m_extraRotation.getRotation();
                    Matrix.rotateM(MVPMatrix, 0, -rot, 0, 0, 1);
                }

                if ((m_trans_x != 0.0f) || (m_trans_y != 0.0f)) {
                    float trans_x;
                    float trans_y;

                    // The pan is remapped so its direction follows screen axes after rotation.
                    // Only rotation is used here; m_extraRotation does not affect it. Example:
                    // ROTATION_90 turns (0.1, 0) into (0, -0.1).
                    switch (rotation) {
                        case ROTATION_90:
                            trans_x = m_trans_y;
                            trans_y = -m_trans_x;
                            break;
                        case ROTATION_180:
                            trans_x = m_trans_x;
                            trans_y = m_trans_y;
                            break;
                        case ROTATION_270:
                            trans_x = -m_trans_y;
                            trans_y = m_trans_x;
                            break;
                        case NORMAL:
                        default:
                            trans_x = -m_trans_x;
                            trans_y = -m_trans_y;
                            break;
                    }
                    Log.d("pec", "trans_x = " + trans_x + " trans_y = " + trans_y);
                    // The pan shifts texture coordinates rather than geometry, so it changes which
                    // part of the cropped frame is sampled while the quad stays put.
                    Matrix.translateM(STMatrix, 0, trans_x, trans_y, 0.0f);
                }
                break;
            }
            case CUSTOM: {
                if (fillModeCustomItem != null) {
                    // The item's Y translation is negated, so a positive value moves the image
                    // toward -y in GL space.
                    Matrix.translateM(MVPMatrix, 0, fillModeCustomItem.getTranslateX(), -fillModeCustomItem.getTranslateY(), 0.0f);

                    float[] cropScale = FillMode.getScaleAspectCrop(rotation.getRotation(), inputResolution.getWidth(), inputResolution.getHeight(),
                            renderSize.getWidth(), renderSize.getHeight());

                    // At 0 or 180 degrees the crop scale is used as is. Otherwise x is also
                    // multiplied by video height over width (1080/1920 = 0.5625 for a 1920x1080
                    // video), and y by the getVideoWidth() / getVideoHeight() expression.
                    if (fillModeCustomItem.getRotate() == 0.0f || fillModeCustomItem.getRotate() == 180.0f) {
                        Matrix.scaleM(MVPMatrix, 0, cropScale[0] * fillModeCustomItem.getScale() * scaleFlipHorizontal,
                                cropScale[1] * fillModeCustomItem.getScale() * scaleFlipVertical, 1.0f);
                    } else {
                        Matrix.scaleM(MVPMatrix, 0, fillModeCustomItem.getScale() * cropScale[0] * (1f / fillModeCustomItem.getVideoWidth()
                                * fillModeCustomItem.getVideoHeight()) * scaleFlipHorizontal, fillModeCustomItem.getScale() * cropScale[1] * (
                                fillModeCustomItem.getVideoWidth() / fillModeCustomItem.getVideoHeight()) * scaleFlipVertical,
                                1.0f);
                    }

                    // The custom angle is added to the base rotation in both scale branches.
                    Matrix.rotateM(MVPMatrix, 0, -(rotation.getRotation() + fillModeCustomItem.getRotate()), 0, 0, 1);
                }
                break;
            }
        }

        // Draws the latched frame into framebufferObject, which completeParams sized to the full
        // output resolution.
        previewShader.draw(texName, MVPMatrix, STMatrix, 1f);

        // Binding framebuffer 0 returns drawing to the default framebuffer for the second pass.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glViewport(m_glPortRect.left, m_glPortRect.top, m_glPortRect.width(), m_glPortRect.height());

        if (a_bClear) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }

        // The second pass samples the offscreen texture onto the quad given to SetVertices.
        normalShader.draw(framebufferObject.getTexName(), null);

        if (a_bDrawImage) {

            if (m_imageFilter != null) {
                // The overlay is drawn last, so it lies over the video.
                m_imageFilter.DoDraw();
            }
        }

    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameSyncObject) {
            if (frameAvailable) {
                // A new frame arriving before awaitNewImage has consumed the previous one is
                // treated as an error, so each frame must be awaited in turn.
                throw new RuntimeException("frameAvailable already set, frame could be dropped");
            }
            frameAvailable = true;
            frameSyncObject.notifyAll();
        }
    }

    void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    void setOutputResolution(Size size) {
        this.outputResolution = size;
    }

    void setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
    }

    void setInputResolution(Size size) {
        this.inputResolution = size;
    }

    void setFillModeCustomItem(FillModeCustomItem fillModeCustomItem) {
        this.fillModeCustomItem = fillModeCustomItem;
    }

    void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    /**
     * Call after setOutputResolution and any SetSurfaceHolder, and before drawImage; both
     * framebuffers and the viewport are sized from the output resolution.
     */
    void completeParams() {
        int width = outputResolution.getWidth();
        int height = outputResolution.getHeight();

        framebufferObject.setup(width, height);
        normalShader.setFrameSize(width, height);

        filterFramebufferObject.setup(width, height);
        previewShader.setFrameSize(width, height);

        Matrix.frustumM(ProjMatrix, 0, -1.0f, 1.0f, -1.0f, 1.0f, 5.0f, 7.0f);

        Matrix.setIdentityM(MMatrix, 0);

        if (m_surfaceHolder != null) {
            Rect surfaceFrame = m_surfaceHolder.getSurfaceFrame();
            // With a surface holder, the viewport comes from the output size and the surface
            // frame; without one, it covers the output size from the origin.
            m_glPortRect = PecGrafUtil.CalcInsideRect(width, height, surfaceFrame);
            Log.d("pec", "Initial m_glPortRect = " + m_glPortRect + " surfRct = " + surfaceFrame);
        } else {
            m_glPortRect = PecGrafUtil.MakeRect(0, 0, width, height);
        }

        if (m_optionClip != null) {
            if (m_optionClip.m_bitmap != null) {
                // An earlier overlay is released before being replaced. Without a bitmap, any
                // existing overlay is kept.
                if (m_imageFilter != null) {
                    m_imageFilter.release();
                }
                m_imageFilter = new CImageFilter(m_optionClip.m_bitmap, m_optionClip.m_bmpPosition, outputResolution);
            }

        }
    }

    /**
     * Recomputes the viewport after the surface frame changes. Without a holder, m_glPortRect
     * stays as completeParams left it.
     */
    public void updateSurfaceLocation() {
        int width = outputResolution.getWidth();
        int height = outputResolution.getHeight();

        if (m_surfaceHolder != null) {
            Rect surfaceFrame = m_surfaceHolder.getSurfaceFrame();
            m_glPortRect = PecGrafUtil.CalcInsideRect(width, height, surfaceFrame);
            Log.d("pec", "--- m_glPortRect = " + m_glPortRect + " surfRct = " + surfaceFrame);
        }
    }
}
