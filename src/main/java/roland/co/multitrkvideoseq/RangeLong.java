/*
 * Mutable span given by a start and a length; a zero or negative length contains no position, and
 * MaxTime is the exclusive end.
 */
package roland.co.multitrkvideoseq;

public class RangeLong {
    public long m_min;
    public long m_len;

    RangeLong() { m_min = m_len = 0; }
    RangeLong(long min, long len) { m_min = min; m_len = len; }

    // range is half open: [m_min, m_min + m_len)
    boolean IsInRange(long pos) {
        return m_min <= pos && pos < m_min + m_len;
    }
    long MaxTime() { return m_min + m_len; }
}
