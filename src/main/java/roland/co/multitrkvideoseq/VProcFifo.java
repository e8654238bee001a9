/*
 * Holds one track's queue of per-frame status entries in arrival order, with the head as the
 * oldest frame. It offers head access, lookup by frame number or index, and counts of entries
 * still waiting for extraction or decoding. Lookups return the first entry with a matching frame,
 * and out-of-range or missing lookups return null, false or -2 instead of throwing.
 */
package roland.co.multitrkvideoseq;

import java.util.LinkedList;

class VProcFifo {
    public int m_trackId;
    public LinkedList<VideoProcEle> m_list = new LinkedList<VideoProcEle>();
    public int m_fps = -1;

    public void Reset() {
        m_list.clear();
    }

    public void AddLast(VideoProcEle v)
    {
        m_list.add(v);
    }
    public boolean ChkTopFrameError()
    {
        // A queue of zero or one entry always passes.
        if(m_list.size() > 1) {
            VideoProcEle top = m_list.get(0);
            // Only a head that has content and is still waiting for extraction is checked further.
            // Any other head passes.
            if(top.m_fContent && top.m_fDoneExtract == false) {
            } else {
                return true;
            }

            // Fails when a later content entry is already extracted while the head is still
            // pending.
            for(int i=1; i<m_list.size(); i++) {
                VideoProcEle later = m_list.get(i);
                if(later.m_fContent && later.m_fDoneExtract) {
                    return false;
                }
            }
        }
        return true;
    }
    public int CountUndoneDecodeProc()
    {
        int count = 0;
        for(VideoProcEle e : m_list) {
            // Counts content entries that are extracted but not yet decoded.
            if(e.m_fContent == true && e.m_fDoneExtract == true && e.m_fDoneDecode == false) {
                count++;
            }
        }
        return count;
    }
    public int CountUndoneProc()
    {
        int count = 0;
        for(VideoProcEle e : m_list) {
            // Counts every content entry not yet decoded, whether or not it has been extracted.
            if(e.m_fContent == true && e.m_fDoneDecode == false) {
                count++;
            }
        }
        return count;
    }
    public VideoProcEle RemoveTop()
    {
        VideoProcEle e = null;
        if(m_list.size() > 0) {
            e = m_list.get(0);
            m_list.remove(0);
        }
        return e;
    }
    public VideoProcEle GetTop()
    {
        VideoProcEle e = null;
        if(m_list.size() > 0) {
            e = m_list.get(0);
        }
        return e;
    }
    public int GetListSize() {
        return m_list.size();
    }
    public VideoProcEle GetLast() {
        int idx = GetListSize();
        if(idx > 0) {
            return Get(idx-1);
        } else {
            return null;
        }
    }

    public int SeekIdx(long frame)
    {
        for(int i=0; i<m_list.size(); i++) {
            VideoProcEle e = m_list.get(i);
            if(e.m_frame == frame) {
                return i;
            }
        }
        return -1;
    }
    public VideoProcEle Seek(long frame)
    {
        int idx = SeekIdx(frame);
        return (idx >= 0) ? m_list.get(idx) : null;
    }

    public VideoProcEle Get(int index) {
        if(index < 0 || index >= m_list.size()) {
            return null;
        }
        return m_list.get(index);
    }
    public boolean Set(int index, VideoProcEle ve) {
        if(index < 0 || index >= m_list.size()) {
            return false;
        }
        m_list.set(index, ve);
        return true;
    }

    public long GetRealPts(long frame)
    {
        VideoProcEle v = Seek(frame);
        // -2 for a missing frame; an entry that was never extracted still holds -1.
        return (v != null) ? v.m_realPts : -2;
    }
}
