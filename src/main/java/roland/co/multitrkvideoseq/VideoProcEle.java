/*
 * Holds the extraction and decoding status of one frame on one track; a new element has no
 * progress and a PTS of -1.
 */
package roland.co.multitrkvideoseq;

class VideoProcEle {
    public long m_frame;
    public boolean m_fContent;
    public boolean m_fDoneExtract;
    public boolean f_fKeyframe;
    public boolean m_fDoneDecode;
    public long m_realPts;

    VideoProcEle(long frame, boolean fContent) {
        m_frame = frame;
        m_fContent = fContent;
        m_fDoneExtract = false;
        f_fKeyframe = false;
        m_fDoneDecode = false;
        m_realPts = -1;
    }
}
