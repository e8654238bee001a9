/*
 * Holds an overlay bitmap and its placement: one of nine grid anchors, bottom-right by default, or
 * Custom.
 */
package roland.co.multitrkvideoseq;

import android.graphics.Bitmap;

public class CMtOptionClip {

    public enum Position {

        Custom,
        TopLeft, TopCenter, TopRight,
        MdlLeft, MdlCenter, MdlRight,
        BtmLeft, BtmCenter, BtmRight,
    }

    public Position   m_bmpPosition = Position.BtmRight ;
    public Bitmap     m_bitmap;
}
