/*
 * Holds a multi-track sequence as a list of tracks, each keeping its materials sorted by begin
 * time. Tracks are created on demand when a video is added past the last index. The total length
 * is the latest end time over all tracks, and clone copies only the track list, so the copy shares
 * its track objects.
 */
package roland.co.multitrkvideoseq;

import java.util.ArrayList;

public class CMtSeqData implements Cloneable {

    public ArrayList< CMtSeqTrack >m_tracks = new ArrayList< CMtSeqTrack >( 0 );

    public ArrayList< CMtSeqTrack > Tracks() {
        return m_tracks;
    }

    /**
     * Replaces every track with a single track holding one video; it always returns 0.
     */
    public int CreateSingleSeq( CSeqSrcVideo seqVideo ) {
        ClearAll();

        CMtSeqTrack t = new CMtSeqTrack();

        t.AddVideo( seqVideo );
        m_tracks.add( t );

        return 0;
    }

    /**
     * Only grows the list and never shrinks it: with 2 tracks, numTrk 5 appends 3 empty tracks,
     * and numTrk 1 changes nothing.
     */
    public boolean CreateTrack( int numTrk ) {

        int addCount = numTrk - m_tracks.size();

        if( addCount > 0 ) {

            for( int addIdx = 0; addIdx < addCount; addIdx++ ) {

                CMtSeqTrack track = new CMtSeqTrack();

                m_tracks.add( track );
            }

            if( m_tracks.size() != numTrk ) {
                return false;
            }
        }

        return true;
    }

    /**
     * An index past the end creates every missing track up to it; with 1 track, trackIdx 3 creates
     * tracks 1 to 3, leaving 1 and 2 empty.
     */
    public boolean       AddVideo    (CSeqSrcVideo seqVideo, int trackIdx) {

        boolean fSucceed = true;

        if( trackIdx >= m_tracks.size() ) {
            fSucceed = CreateTrack( trackIdx + 1 );
        }

        if( fSucceed ) {
            fSucceed = m_tracks.get( trackIdx ).AddVideo( seqVideo );
        }

        return fSucceed;
    }

    /**
     * Returns 0 when there are no tracks.
     */
    public long GetTimeLength_us() {

        long timeLen = 0;

        for( CMtSeqTrack track : m_tracks ) {

            long timeMax = track.GetTotalTimeRange_us().MaxTime();

            if( timeLen < timeMax ) {
                timeLen = timeMax;
            }
        }

        return timeLen;
    }

    /**
     * Tracks are cleared before being dropped, so a clone sharing these track objects also loses
     * their materials.
     */
    private void ClearAll() {

        for( CMtSeqTrack t : m_tracks ) {
            t.Clear();
        }
        m_tracks.clear();
    }

    @Override
    public CMtSeqData clone() {

        CMtSeqData  cloneObj = null;

        try{
            cloneObj = (CMtSeqData)super.clone();
            // The list is copied but its tracks are shared, so adding a track to one copy does not
            // show in the other, while changing a track's materials shows in both.
            cloneObj.m_tracks = (ArrayList< CMtSeqTrack >)m_tracks.clone();
        }
        catch(CloneNotSupportedException e) {
            e.printStackTrace();
            PecGenUtil.ASSERT( false );
        }
        return cloneObj;
    }

    /**
     * Returns null when no material on that track covers the time.
     */
    public SeqMtrlBase SeekMtrlByTime_us( int trkIdx, long time_us ) {

        PecGenUtil.ASSERT( trkIdx >= 0 && trkIdx < m_tracks.size() );

        return m_tracks.get( trkIdx ).SeekByTime_us( time_us );
    }
}
