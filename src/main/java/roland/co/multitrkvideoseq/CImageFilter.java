/*
 * Draws a bitmap as a textured quad on a GLES 2.0 canvas at one of nine anchor positions. The
 * constructor compiles the shader program and computes the quad corners in normalized device
 * coordinates from the bitmap and canvas sizes. Each DoDraw binds the program, creates the vertex
 * buffer and texture on first use, uploads the vertices and the bitmap again, and draws with alpha
 * blending. Every GL call needs the GL context current on the calling thread, and release frees
 * the GL objects.
 */
package roland.co.multitrkvideoseq;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Size;

import java.nio.FloatBuffer;

class CImageFilter {
    /**
     * Passes the position and texture coordinate through unchanged, so the corners are given
     * directly in normalized device coordinates.
     */
    private static final String VSHADER_SOURCE =
            "attribute vec4 a_Position;\n" +
            "attribute vec2 a_TexCoord;\n" +
            "varying vec2   v_TexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = a_Position;\n" +
            "  v_TexCoord = a_TexCoord;\n" +
            "}\n";

    private static final String FSHADER_SOURCE =
            "precision mediump float;\n" +
            "uniform sampler2D u_Sampler;\n"  +
            "varying vec2 v_TexCoord;\n"  +
            "void main() {\n" +
            "    gl_FragColor = texture2D(u_Sampler, v_TexCoord);\n" +
            "}\n";

    Bitmap m_bitmap;
    /**
     * This field is static, so it is shared by all instances; DoDraw sets it to 4 before each
     * draw.
     */
    private static int mNumVertices = 3;
    boolean mInitTextureDone = false;
    int program;
    FloatBuffer m_verticesTexCoords;
    int u_Sampler;
    private final int[] vbo = new int[1];
    private final int[] texture = new int[1];

    public CImageFilter(Bitmap bitmap, CMtOptionClip.Position pos, Size canvasSize){
        m_bitmap = bitmap;
        program = MyGles2Utils.initShaders(VSHADER_SOURCE, FSHADER_SOURCE);

        int bmp_w = m_bitmap.getWidth();
        int bmp_h = m_bitmap.getHeight();
        float c_h = canvasSize.getHeight();
        float c_w = canvasSize.getWidth();
        // Quad width in NDC units, where the full width is 2: the canvas height/width ratio capped
        // at 1. Example: a 1920x1080 canvas gives 1080/1920 = 0.5625.
        float normalW = Math.min(c_h / c_w, 1.0f);
        // The height keeps the bitmap's pixel aspect. Example: 1920x1080 canvas, 400x200 bitmap:
        // 200*0.5625*1920/(400*1080) = 0.5. That is 540x270 pixels on screen, the same 2:1 ratio.
        float normalH = bmp_h * normalW * c_w / (bmp_w * c_h);
        // These defaults cover the whole canvas and are what the default branch leaves in place.
        float txtLeft = -1.0f, txtBottom = -1.0f, txtRight = 1.0f, txtTop = 1.0f;

        switch(pos){
            case BtmLeft:
                txtLeft = -1.0f;
                txtBottom = -1.0f;
                txtTop = txtBottom + normalH;
                txtRight = txtLeft + normalW;
                break;
            case BtmCenter:
                // Centers horizontally by putting the left edge half of the spare width (2 -
                // normalW) in from -1. Example: normalW 0.5625 gives left = -0.28125.
                txtLeft = ((2 - normalW) / 2) - 1.0f;
                txtBottom = -1.0f;
                txtTop = -1 + normalH;
                txtRight = txtLeft + normalW;
                break;
            case BtmRight:
                txtRight = 1.0f;
                txtLeft = 1.0f - normalW;
                txtBottom = -1.0f;
                txtTop = txtBottom + normalH;
                break;
            case MdlLeft:
                txtLeft = - 1.0f;
                // Centers vertically the same way, with the top half of the spare height below 1.
                txtTop = 1.0f - ((2 - normalH) / 2);
                txtRight = txtLeft + normalW;
                txtBottom = txtTop - normalH;
                break;
            case TopLeft:
                txtLeft = - 1.0f;
                txtBottom = 1.0f - normalH;
                txtRight = txtLeft + normalW;
                txtTop = 1.0f;
                break;
            case TopCenter:
                txtLeft = ((2 - normalW) / 2) - 1.0f;
                txtBottom = 1.0f - normalH;
                txtTop = 1.0f;
                txtRight = txtLeft + normalW;
                break;
            case TopRight:
                txtRight = 1.0f;
                txtLeft = 1.0f - normalW;
                txtBottom = 1.0f - normalH;
                txtTop = 1.0f;
                break;
            case MdlRight:
                txtRight = 1.0f;
                txtLeft = 1.0f - normalW;
                txtTop = 1.0f - ((2 - normalH) / 2);
                txtBottom = txtTop - normalH;
                break;
            case MdlCenter:
                txtLeft = ((2 - normalW) / 2) - 1.0f;
                txtTop = 1.0f - ((2 - normalH) / 2);
                txtRight = txtLeft + normalW;
                txtBottom = txtTop - normalH;
                break;
            default:
                break;
        }

        // RectF stores the values as given. In GL coordinates top lies above bottom, so top is
        // greater than bottom here.
        m_verticesTexCoords = getVerticesTexCoods(new RectF(txtLeft, txtTop, txtRight, txtBottom));
        mInitTextureDone = false;
    }

    private FloatBuffer getVerticesTexCoods(RectF rect) {
        // Four vertices of x, y, s, t in strip order: top-left, bottom-left, top-right,
        // bottom-right. t is 0 at the top because texImage2D puts the bitmap's first row at t = 0,
        // so the image appears upright.
        return MyGles2Utils.makeFloatBuffer(new float[]{rect.left, rect.top, 0.0f, 0.0f,rect.left, rect.bottom ,0.0f ,1.0f, rect.right, rect.top, 1.0f, 0.0f, rect.right, rect.bottom, 1.0f, 1.0f});
    }

    public void DoDraw() {
        GLES20.glUseProgram(program);
        mNumVertices = initVertexBuffers();
        // The texture object and sampler location are set up once per instance, or again after
        // release clears the flag.
        if(!mInitTextureDone){
            initTextures();
            mInitTextureDone = true;
        }

        SetImage();
        draw();
    }

    public void setRotate(float angle){
        double radian = (float)(angle * Math.PI / 180);
        float cos = (float)Math.cos(radian);
        float sin = (float)Math.sin(radian);

        // rotation matrix
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);

        // rotate
        Matrix.rotateM(m, 0, angle, 0,0,1f);
    }

    private void draw() {
        // 半透明処理
        GLES20.glEnable(GLES20.GL_BLEND);
        // Output = src*srcAlpha + dst*(1-srcAlpha), so transparent bitmap pixels show what was
        // drawn behind.
        GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Four vertices as a triangle strip form two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mNumVertices);
        // Blending is turned off again, so later drawing on the same context is not blended.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private int initVertexBuffers() {
        // The buffer object is made once and filled again every frame in SetImage.
        if(vbo[0] == 0) {
            GLES20.glGenBuffers(1, vbo, 0);
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[0]);

        // Assign the buffer object to a_Position variable
        int a_Position = GLES20.glGetAttribLocation(program, "a_Position");
        if(a_Position == -1) {
            throw new RuntimeException("a_Positionの格納場所attriblocationの取得に失敗");
        }

        //4 = 4component per vertex
        //4 * size = 4(頂点8+texturecoord8) * 4(float)
        GLES20.glVertexAttribPointer(a_Position, 2, GLES20.GL_FLOAT, false, 4 * 4, 0);

        //enable vertex
        GLES20.glEnableVertexAttribArray(a_Position);

        // a_TexCoord
        int a_TexCoord = GLES20.glGetAttribLocation(program, "a_TexCoord");
        // Texture coordinates start 8 bytes, two floats, into each 16-byte vertex.
        GLES20.glVertexAttribPointer(a_TexCoord, 2, GLES20.GL_FLOAT, false, 4 * 4, 8);
        GLES20.glEnableVertexAttribArray(a_TexCoord);

        // Matches the four vertices built by getVerticesTexCoods.
        return 4;
    }

    private void initTextures() {
        GLES20.glGenTextures(1, texture, 0);
        // Get the storage location of the uniform variable
        u_Sampler = GLES20.glGetUniformLocation(program, "u_Sampler");
        // Texture unit 1 is used, and SetImage passes the same unit number to u_Sampler.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // GLES 2.0 samples a texture whose sides are not powers of two only with edge clamping.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Frees the program, the texture and the buffer object. Call with the GL context current.
     */
    void release() {
        if(vbo[0] != 0) {
            GLES20.glDeleteBuffers(1, vbo, 0);
            vbo[0] = 0;
        }
        if(texture[0] != 0) {
            GLES20.glDeleteTextures(1, texture, 0);
            texture[0] = 0;
        }
        // After this the program is 0, so a later DoDraw would get -1 for a_Position and throw.
        GLES20.glDeleteProgram(program);
        program = 0;
        mInitTextureDone = false;
    }

    // Executed per frames --------------------
    private void SetImage() {
        if(m_verticesTexCoords == null){
            // 頂点が未設定の時は、既定の矩形をセットしておく
            m_verticesTexCoords = getVerticesTexCoods(new RectF(0.0f, -0.5f, 1.0f, -1.0f));
        }

        // limit() counts floats, so times 4 gives bytes (16 floats = 64 bytes). texImage2D below
        // writes into the texture bound on the active unit, which depends on the bind in
        // initTextures still being in place. The bitmap is uploaded every frame, so pixel changes
        // show on the next draw.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, m_verticesTexCoords.limit() * 4, m_verticesTexCoords, GLES20.GL_STATIC_DRAW);

        // Set texture unit to texture image
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, // texure target
                0,   // mipmap
                m_bitmap,
                0);
        GLES20.glUniform1i(u_Sampler, 1);// Pass texture unit to texture image
    }
}
