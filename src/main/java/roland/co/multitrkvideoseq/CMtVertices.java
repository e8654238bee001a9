/*
 * Holds one quad as four vertices of five floats each (x, y, z, u, v), in the order top left, top
 * right, bottom left, bottom right. SetVtx and SetTex rewrite the position and texture parts
 * separately, and GetData hands the array out directly.
 */
package roland.co.multitrkvideoseq;

import android.graphics.RectF;
import android.util.Log;

public class CMtVertices {

    private float m_data[];

    CMtVertices() {
        Reset();
    }

    /**
     * The default covers -1 to 1 on both axes, with texture v at 1 on the top row and 0 on the
     * bottom row.
     */
    public void Reset() {

        // Default ( total screen. )
        m_data = new float[] {
                -1.0f,  1.0f, 0.f, 0.0f, 1.0f,    // top left
                 1.0f,  1.0f, 0.f, 1.0f, 1.0f,    // top right
                -1.0f, -1.0f, 0.f, 0.0f, 0.0f,    // bottom left
                 1.0f, -1.0f, 0.f, 1.0f, 0.0f,    // bottom right
        };
    }

    /**
     * idx is a flat index: component c of vertex k sits at 5 * k + c.
     */
    public void SetData( int idx, float val ) {

        PecGenUtil.ASSERT( idx >= 0 && idx < m_data.length );

        m_data[ idx ] = val;
    }

    /**
     * Reads left and top from the top-left vertex, right from the top-right vertex and bottom from
     * the bottom-left vertex, so the default gives (-1, 1, 1, -1).
     */
    public RectF GetRectF() {

        return new RectF( m_data[0], m_data[1], m_data[5], m_data[11] );
    }

    /**
     * Also resets every z value to 0.
     */
    public void SetVtx( RectF rcF ) {

        PecGenUtil.ASSERT( m_data.length == 20 );

        m_data[0]  = rcF.left;  m_data[1] = rcF.top;    m_data[2] = 0.f;
        m_data[5]  = rcF.right; m_data[6] = rcF.top;    m_data[7] = 0.f;
        m_data[10] = rcF.left;  m_data[11] = rcF.bottom; m_data[12] = 0.f;
        m_data[15] = rcF.right; m_data[16] = rcF.bottom; m_data[17] = 0.f;
    }

    public void SetTex( RectF rcF ) {

        m_data[3] = rcF.left;  m_data[4] = rcF.top;
        m_data[8] = rcF.right; m_data[9] = rcF.top;
        m_data[13] = rcF.left;  m_data[14] = rcF.bottom;
        m_data[18] = rcF.right; m_data[19] = rcF.bottom;
    }

    /**
     * Returns the internal array itself, so changes made by the caller go straight into this quad.
     */
    public float[]  GetData() {

        return m_data;
    }

    public void DebugDump() {

        Log.d( "pec", " " + m_data[0]  + " " + m_data[1]  + " " + m_data[2] + " " + m_data[3]  + " " + m_data[4] );
        Log.d( "pec", " " + m_data[5]  + " " + m_data[6]  + " " + m_data[7] + " " + m_data[8]  + " " + m_data[9] );
        Log.d( "pec", " " + m_data[10]  + " " + m_data[11]  + " " + m_data[12] + " " + m_data[13]  + " " + m_data[14] );
        Log.d( "pec", " " + m_data[15]  + " " + m_data[16] + " " + m_data[17] + " " + m_data[18] + " " + m_data[19] );
    }
}
