/*
 * Holds one track's materials in a list kept sorted by begin time through insertion. The time
 * range runs from the first material's begin to the end of the material with the latest begin, and
 * time lookup scans in that order.
 */
package roland.co.multitrkvideoseq;

import java.util.LinkedList;

public class CMtSeqTrack {

    private LinkedList<SeqMtrlBase> m_mtrlList = new LinkedList< SeqMtrlBase >();

    LinkedList<SeqMtrlBase>   MtrlList() {
        return m_mtrlList;
    }

    public void Clear() {

        m_mtrlList.clear();
    }

    public boolean       AddVideo    (CSeqSrcVideo seqVideo ) {

        Add( seqVideo );
        return true;
    }

    // Keeps the list sorted by begin time.
    private void Add( SeqMtrlBase seqMtrl ) {

        boolean fAdded = false;
        for( int i = 0; i < m_mtrlList.size(); i++ ) {

            // Using <= puts a new material ahead of any with an equal begin time: with begins 0,
            // 5, 10, a new 5 goes to index 1, before the old 5.
            if( seqMtrl.m_begTime_us <= m_mtrlList.get( i ).m_begTime_us ) {
                m_mtrlList.add( i, seqMtrl );
                fAdded = true;
                break;
            }
        }

        if( ! fAdded ) {
            m_mtrlList.add( seqMtrl );
        }
    }

    public RangeLong GetTotalTimeRange_us() {

        RangeLong range = new RangeLong();

        if( m_mtrlList.size() > 0 ) {

            range.m_min = m_mtrlList.get( 0 ).m_begTime_us;
            // The length is taken from the last material's end, which is the one with the latest
            // begin time.
            range.m_len  = m_mtrlList.getLast().GetTimeRange_us().MaxTime() - range.m_min;
        }
        return range;
    }

    /**
     * When materials overlap, the one with the earliest begin time wins.
     */
    public SeqMtrlBase SeekByTime_us( long time_us ) {

        for( SeqMtrlBase mtrl : m_mtrlList ) {

            if( mtrl.IsInTime( time_us ) ) {
                return mtrl;
            }
        }

        return null;
    }
}
