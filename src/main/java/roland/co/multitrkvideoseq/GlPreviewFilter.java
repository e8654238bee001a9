package roland.co.multitrkvideoseq;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws the decoder's texture (external or 2D) as a full quad through an MVP matrix and the
 * SurfaceTexture's transform. m_scale is the clip's zoom: the image is moved so that its centre
 * lies at the centre of the top-left 1/m_scale part of the frame, which is the part GlCompoFilter
 * takes (see CMultiTrkSeqUtilFor4xCam's texture rectangle).
 */
class GlPreviewFilter {
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "uniform vec2 uOffset;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  gl_Position.xy += uOffset * gl_Position.w;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "uniform lowp SAMPLER sTexture;\n" +
            "uniform float uAlpha;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord) * uAlpha;\n" +
            "}\n";

    // x, y, z, u, v of a quad in triangle strip order
    private static final float[] VERTICES = {
            -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
            1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
    };

    public float m_scale = 1.0f;

    private final int texTarget;
    private int program;
    private FloatBuffer vertexBuffer;
    private int frameWidth;
    private int frameHeight;

    GlPreviewFilter(int texTarget) {
        this.texTarget = texTarget;
    }

    void setup() {
        String sampler = (texTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) ? "samplerExternalOES" : "sampler2D";
        String fragment = FRAGMENT_SHADER.replace("SAMPLER", sampler);
        if (texTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
            fragment = "#extension GL_OES_EGL_image_external : require\n" + fragment;
        }
        program = MyGles2Utils.createProgram(VERTEX_SHADER, fragment);
        vertexBuffer = MyGles2Utils.makeFloatBuffer(VERTICES);
    }

    void release() {
        GLES20.glDeleteProgram(program);
        program = 0;
    }

    void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    /**
     * Draws into the framebuffer bound now; alpha scales the colour.
     */
    void draw(int texName, float[] mvpMatrix, float[] stMatrix, float alpha) {
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0);
        float shift = (m_scale > 0) ? 1.0f - 1.0f / m_scale : 0.0f;
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uOffset"), -shift, shift);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAlpha"), alpha);

        EglUtil.drawTexturedStrip(program, vertexBuffer, texTarget, texName);
    }
}
