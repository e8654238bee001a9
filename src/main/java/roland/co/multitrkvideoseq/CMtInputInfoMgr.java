/*
 * Keeps one opened CMtInputInfo for each video material in a sequence, in track and material
 * order. UpdateList rebuilds the list, reusing entries whose path matches and releasing all that
 * are left over.
 */
package roland.co.multitrkvideoseq;

import java.util.ArrayList;
import java.util.Objects;

public class CMtInputInfoMgr {

    ArrayList<CMtInputInfo> m_infoList = new ArrayList<CMtInputInfo>();

    /**
     * Each matched entry is moved out of the old list, so two materials with the same path do not
     * share one entry: with an open a.mp4 and two a.mp4 clips, the first reuses it and the second
     * opens a new one.
     */
    public int UpdateList(CMtSeqData     seqData  ) {

        ArrayList<CMtInputInfo> infoList = new ArrayList<CMtInputInfo>();

        for( CMtSeqTrack  track : seqData.Tracks() ) {

            for( SeqMtrlBase seqMtrlBase : track.MtrlList() ) {

                if( seqMtrlBase instanceof  CSeqSrcVideo ) {

                    CSeqSrcVideo seqVideo = (CSeqSrcVideo)seqMtrlBase;
                    int idx = SeekListIdx( seqVideo );

                    if( idx >= 0 ) {
                        // Exists.
                        infoList.add( m_infoList.get( idx ) );
                        m_infoList.remove( idx );
                    }
                    else {
                        // New
                        CMtInputInfo newInfo = new CMtInputInfo();
                        // The fill mode is copied only when an entry is created; a reused entry
                        // keeps its earlier fill mode.
                        newInfo.m_fillMode = seqVideo.m_fillMode;
                        // The open runs as the assert's argument, and the entry is added even when
                        // opening fails.
                        PecGenUtil.ASSERT( newInfo.CreateVideo(seqVideo.m_path) );

                        infoList.add( newInfo );
                    }
                }
            }
        }

        // Only entries that were not moved into the new list remain here, so only unused files are
        // released.
        ReleaseList();

        m_infoList = infoList;

        return infoList.size();
    }

    public void ReleaseList() {

        for( CMtInputInfo info : m_infoList ) {
            info.Release();
        }

        m_infoList.clear();
    }

    public int ListSize() {

        return m_infoList.size();
    }

    public CMtInputInfo GetAt( int idx ) {

        PecGenUtil.ASSERT( idx >= 0 && idx < ListSize() );

        return m_infoList.get( idx );
    }

    public CMtInputInfo SeekList(CSeqSrcVideo seqVideo ) {

        int idx = SeekListIdx( seqVideo );

        if( idx >= 0 ) {
            return GetAt( idx );
        }

        return null;
    }

    private int SeekListIdx(CSeqSrcVideo seqVideo ) {

        for( int idx = 0; idx < m_infoList.size(); idx++ ) {

            // Linear search by path with Objects.equals, so two null paths also match.
            if (Objects.equals(m_infoList.get(idx).m_path, seqVideo.m_path)) {
                return idx;
            }
        }

        return -1;
    }
}
