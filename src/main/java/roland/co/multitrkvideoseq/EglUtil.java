package roland.co.multitrkvideoseq;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * GL helpers shared by the filters.
 */
class EglUtil {

    /**
     * Sets the filters of the texture bound to target and clamps it at its edges.
     */
    static void setupSampler(int target, int mag, int min) {
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, mag);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, min);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Draws texName (bound to texTarget on unit 0 as sTexture) through program over four vertices of
     * x, y, z, s, t each (aPosition, aTextureCoord), as a triangle strip.
     */
    static void drawTexturedStrip(int program, FloatBuffer vertices, int texTarget, int texName) {
        int aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        int aTextureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        vertices.position(0);
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, vertices);
        GLES20.glEnableVertexAttribArray(aPosition);
        vertices.position(3);
        GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false, 5 * 4, vertices);
        GLES20.glEnableVertexAttribArray(aTextureCoord);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(texTarget, texName);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTextureCoord);
        GLES20.glBindTexture(texTarget, 0);
    }
}
