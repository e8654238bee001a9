/*
 * Small helpers for 16-element column-major OpenGL matrices: setting or adding to the translation
 * column, and logging a matrix row by row.
 */
package roland.co.multitrkvideoseq;

import android.util.Log;

class MtrixOpenGlUtil {
    /**
     * Overwrites only elements 12 to 14, the translation column in column-major layout, leaving
     * rotation and scale untouched.
     */
    static void TranslateSimple(float[] a_mat, float a_x, float a_y, float a_z) {
        a_mat[12] = a_x;
        a_mat[13] = a_y;
        a_mat[14] = a_z;
    }

    /**
     * Adds to the same three elements; for example, x = 2 plus a_x = 1 gives 3.
     */
    static void AddTranslateSimple(float[] a_mat, float a_x, float a_y, float a_z) {
        a_mat[12] += a_x;
        a_mat[13] += a_y;
        a_mat[14] += a_z;
    }

    /**
     * Steps by 4 because column-major storage puts row r at indices r, r+4, r+8 and r+12. Any
     * other length logs an error line instead.
     */
    static void DumpMatrixSort(float[] a_mat) {
        if (a_mat.length == 16) {
            Log.d("Matrix:", ":" + a_mat[0] + " " + a_mat[4] + " " + a_mat[8] + " " + a_mat[12]);

            Log.d("Matrix:", ":" + a_mat[1] + " " + a_mat[5] + " " + a_mat[9] + " " + a_mat[13]);

            Log.d("Matrix:", ":" + a_mat[2] + " " + a_mat[6] + " " + a_mat[10] + " " + a_mat[14]);

            Log.d("Matrix:", ":" + a_mat[3] + " " + a_mat[7] + " " + a_mat[11] + " " + a_mat[15]);
        } else {
            Log.d("ERROR", "DebugDumpMatrix-----------");
        }
    }
}
