package roland.co.multitrkvideoseq;

import android.opengl.GLES20;

/**
 * An offscreen framebuffer with an RGBA texture and a depth buffer of the given size.
 */
class GlFramebufferObject {
    private int width;
    private int height;
    private int framebufferName;
    private int renderbufferName;
    private int texName;

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int getTexName() {
        return texName;
    }

    /**
     * Frees what an earlier setup made, then builds the framebuffer, and leaves framebuffer 0 and
     * no texture bound.
     */
    void setup(int width, int height) {
        release();
        this.width = width;
        this.height = height;
        int[] args = new int[1];

        GLES20.glGenFramebuffers(1, args, 0);
        framebufferName = args[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferName);

        GLES20.glGenRenderbuffers(1, args, 0);
        renderbufferName = args[0];
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferName);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbufferName);

        GLES20.glGenTextures(1, args, 0);
        texName = args[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texName);
        EglUtil.setupSampler(GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR, GLES20.GL_NEAREST);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texName, 0);

        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Failed to initialize framebuffer object " + status);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    void release() {
        int[] args = new int[1];
        if (texName != 0) {
            args[0] = texName;
            GLES20.glDeleteTextures(1, args, 0);
            texName = 0;
        }
        if (renderbufferName != 0) {
            args[0] = renderbufferName;
            GLES20.glDeleteRenderbuffers(1, args, 0);
            renderbufferName = 0;
        }
        if (framebufferName != 0) {
            args[0] = framebufferName;
            GLES20.glDeleteFramebuffers(1, args, 0);
            framebufferName = 0;
        }
    }

    /**
     * Later draws go into this framebuffer.
     */
    void enable() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferName);
    }
}
