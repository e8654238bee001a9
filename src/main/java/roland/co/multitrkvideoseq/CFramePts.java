/*
 * Pairs a frame number with its presentation time in microseconds.
 */
package roland.co.multitrkvideoseq;

class CFramePts {
    long m_frame;
    long m_pts_us;

    CFramePts(long frame, long pts_fromSetTimeStamp_us) {      // フレーム番号＋pts
        m_frame = frame;
        m_pts_us = pts_fromSetTimeStamp_us;
    }
}
