package roland.co.multitrkvideoseq;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws a 2D texture into the template rectangle given by m_vertices (positions and texture
 * coordinates, see CMtVertices), so several clips compose one frame.
 */
class GlCompoFilter {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTextureCoord = aTextureCoord;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "uniform lowp sampler2D sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    public CMtVertices m_vertices = new CMtVertices();

    private int program;
    private int frameWidth;
    private int frameHeight;

    void setup() {
        program = MyGles2Utils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    void release() {
        GLES20.glDeleteProgram(program);
        program = 0;
    }

    void SetVertices(CMtVertices vertices) {
        m_vertices = vertices;
    }

    void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    /**
     * Draws into fbo, or into the framebuffer bound now when fbo is null.
     */
    void draw(int texName, GlFramebufferObject fbo) {
        if (fbo != null) {
            fbo.enable();
        }
        GLES20.glUseProgram(program);
        FloatBuffer vertexBuffer = MyGles2Utils.makeFloatBuffer(m_vertices.GetData());

        // CMtVertices orders top left, top right, bottom left, bottom right: a triangle strip
        EglUtil.drawTexturedStrip(program, vertexBuffer, GLES20.GL_TEXTURE_2D, texName);
    }
}
