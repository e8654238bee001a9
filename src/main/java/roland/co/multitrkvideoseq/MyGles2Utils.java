/*
 * Compiles and links OpenGL ES 2.0 shader programs, creates a GLSurfaceView set up for an ES 2.0
 * context, and copies Java arrays into direct buffers in native byte order that GL calls can read.
 * initShaders runs createProgram, which runs loadShader once per stage. Each step checks GL's
 * status and throws a RuntimeException carrying the info log on failure. The GL calls need a
 * current ES 2.0 context on the calling thread, such as inside the renderer callbacks of a view
 * from initGLES20.
 */
package roland.co.multitrkvideoseq;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class MyGles2Utils {
    private static final String TAG = "GLES20";

    public static int initShaders(String vShaderCode, String fShaderCode) {
        int programId = createProgram(vShaderCode, fShaderCode);
        // Makes the linked program current, so that later draw and glUniform calls use it.
        GLES20.glUseProgram(programId);
        return programId;
    }

    public static int createProgram(String vShaderCode, String fShaderCode) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vShaderCode);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fShaderCode);
        int program = GLES20.glCreateProgram();
        if(program == 0)
            throw new RuntimeException("failed to create program");
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int linkStatus[] = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // A failed link is reported with GL's log text, for example when the fragment stage uses a
        // varying that the vertex stage does not declare.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            String info = GLES20.glGetProgramInfoLog(program);
            throw new RuntimeException("failed to link program: " + info);
        }
        return program;
    }

    public static int loadShader(int type, String code) {
        int shader = GLES20.glCreateShader(type);;
        if(shader == 0)
            throw new RuntimeException("unable to create shader");
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        int compileStatus[] = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] != GLES20.GL_TRUE) {
            String info = GLES20.glGetShaderInfoLog(shader);
            throw new RuntimeException("failed to compile shader: " + info);
        }
        return shader;
    }

    public static GLSurfaceView initGLES20(Activity activity, GLSurfaceView.Renderer renderer) {
        GLSurfaceView glSurfaceView = new GLSurfaceView(activity);
        // This must come before setRenderer, which starts the GL thread and fixes the context
        // version.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(renderer);
        return glSurfaceView;
    }

    public static ByteBuffer makeByteBuffer(byte[] data) {
        if(data == null) throw new IllegalArgumentException();

        // GL vertex and texture uploads need a direct buffer; for single bytes the byte order has
        // no effect.
        ByteBuffer vb = ByteBuffer.allocateDirect(data.length);
        vb.order(ByteOrder.nativeOrder());
        vb.put(data);
        // After put the position sits at the end, so rewinding to 0 lets GL read from the first
        // element.
        vb.position(0);
        return vb;
    }

    public static ShortBuffer makeShortBuffer(short[] data) {
        if(data == null) throw new IllegalArgumentException();

        // Each short takes two bytes, so 6 indices need 12 bytes. The native order must be set
        // before asShortBuffer, because the view takes the order current when it is created.
        ByteBuffer vb = ByteBuffer.allocateDirect(data.length * 2);
        vb.order(ByteOrder.nativeOrder());
        ShortBuffer sb = vb.asShortBuffer();
        sb.put(data);
        sb.position(0);
        return sb;
    }

    public static FloatBuffer makeFloatBuffer(float[] data) {
        if(data == null) throw new IllegalArgumentException();

        // Each float takes four bytes, so 8 vertex coordinates take 32 bytes.
        ByteBuffer vb = ByteBuffer.allocateDirect(data.length * 4);
        vb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = vb.asFloatBuffer();
        fb.put(data);

        fb.position(0);
        return fb;
    }

    public static int getBarHeight(Activity activity, GLSurfaceView glSurfaceView) {
        if(activity == null || glSurfaceView == null)
            throw new IllegalArgumentException();

        WindowManager w = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        // The result is display height minus view height, e.g. 1920 - 1800 = 120. Before layout
        // the view height is 0, so the result is the whole display height.
        return d.getHeight() - glSurfaceView.getHeight();
    }
}
