/*
 * Wraps one SurfaceTexture created on an external texture name and passes each call straight to
 * it. A decoder draws into it, the listener hears of each new frame, updateTexImage latches the
 * newest frame into the texture, and getTransformMatrix gives the matrix used to sample that
 * frame.
 */
package roland.co.multitrkvideoseq;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;

/**
 * The SurfaceTexture a decoder renders into, bound to the external texture texName.
 */
class GlSurfaceTexture {
    private SurfaceTexture surfaceTexture;

    GlSurfaceTexture(int texName) {
        surfaceTexture = new SurfaceTexture(texName);
    }

    SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    int getTextureTarget() {
        // Always the external target, because a SurfaceTexture's frames can only be sampled
        // through it; GlPreviewFilter picks its samplerExternalOES shader from this value.
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        surfaceTexture.setOnFrameAvailableListener(listener);
    }

    void updateTexImage() {
        // Must run on the thread whose GL context owns texName, as SurfaceTexture requires.
        surfaceTexture.updateTexImage();
    }

    void getTransformMatrix(float[] mtx) {
        surfaceTexture.getTransformMatrix(mtx);
    }

    void release() {
        surfaceTexture.release();
    }
}
