/*
 * Wraps one audio track of the sequence around a CAInputPipeline built from the first CSeqSrcVideo
 * in the track's material list. CreatePipeline must run before the other calls, because they use
 * m_pipeline directly. The stepping and adjusting calls check m_fEnableTrack, which is set only
 * when pipeline creation succeeds; LoopUntilDecodeDone, OnPlayerStop, UpdateExtractor,
 * ReleaseDecoderOutputBuffer and Release do not check it. Each instance takes its id from a static
 * counter.
 */
package roland.co.multitrkvideoseq;

import android.media.MediaFormat;

import java.util.Iterator;
import java.util.LinkedList;

class CMtAudioTrk {
    /**
     * Incremented on each construction, so ids stay unique as long as nothing resets it.
     */
    public static int gNextTrackId = 0;

    public int m_trackId = -1;          //-1はnon-id
    int m_audioTrkId = -1;

    public boolean m_fEnableTrack;
    public CAInputPipeline m_pipeline;
    LinkedList< SeqMtrlBase > m_mtrlList;
    CMtInputInfoMgr m_inInfoMgr;

    CMtAudioTrk(){
        m_trackId = gNextTrackId;
        gNextTrackId++;
    }

    public void LoopUntilDecodeDone(){      // decode完了まで待つ
        m_pipeline.LoopUntilDecodeDone();
    }
    public void OnPlayerStop(){
        m_pipeline.OnPlayerStop();
    }


    // ソースが変更になった場合、pipelineを更新する
    // return: 対象のビデオソースがあった場合は true
    public boolean UpdatePipelinesForChgData(LinkedList< SeqMtrlBase > mtrlList, CMtInputInfoMgr inInfoMgr){
        boolean fRes = false;
        Iterator< SeqMtrlBase> it = mtrlList.iterator();
        while (it.hasNext()) {
            SeqMtrlBase mtrl = it.next();
            // Only the first video source in the list is used; the loop stops there.
            if(mtrl instanceof CSeqSrcVideo){
                CSeqSrcVideo src = (CSeqSrcVideo)mtrl;
                m_pipeline.UpdatePipelinesForChgData(inInfoMgr, src);
                fRes = true;
                break;
            }
        }
        // The list and info manager are stored even when no video source was found.
        m_mtrlList = mtrlList;
        m_inInfoMgr = inInfoMgr;

        return fRes;
    }

    public void CreatePipeline(LinkedList< SeqMtrlBase > mtrlList, CMtInputInfoMgr inInfoMgr, SeqMode seqMode, MediaFormat outformat){
        m_fEnableTrack = false;     // pipeline作成に成功した場合のみ有効にする
        Iterator< SeqMtrlBase> it = mtrlList.iterator();
        while (it.hasNext()) {
            SeqMtrlBase mtrl = it.next();
            if(mtrl instanceof CSeqSrcVideo){
                // pipe作成
                CSeqSrcVideo src = (CSeqSrcVideo)mtrl;
                // The new pipeline stays in m_pipeline even if its creation fails; only the enable
                // flag records the failure.
                m_pipeline = new CAInputPipeline(m_trackId);
                if( m_pipeline.CreatePipeline(inInfoMgr, src, seqMode, outformat) ){
                    m_fEnableTrack = true;
                }
                break;
            }
        }
        m_mtrlList = mtrlList;
        m_inInfoMgr = inInfoMgr;
    }

    // extractorを更新する
    public boolean UpdateExtractor(CMtInputInfo inInfo, CSeqSrcVideo mtrl, long curPosition){
        return m_pipeline.UpdateExtractor(inInfo, mtrl, curPosition);
    }

    public boolean StepPipilineForSeekSync(long seekPosition){
        // A disabled track reports true, so it never holds up seek sync; StepPipeline reports
        // false for it instead.
        return m_fEnableTrack? m_pipeline.StepPipilineForSeekSync( seekPosition ) : true;
    }

    public void AdjustPipeline(){
        if(m_fEnableTrack){
            m_pipeline.AdjustPipeline(m_inInfoMgr);
        }
    }

    public boolean StepPipeline( long minOutpts, boolean videoCatchUp){
        return m_fEnableTrack? m_pipeline.StepPipeline( minOutpts, videoCatchUp ) : false;
    }


    public CAInputPipeline GetCurPipeline(){
        return m_pipeline;
    }

    public void ReleaseDecoderOutputBuffer() {
        // A non-negative index marks a decoder output buffer still held. It is released without
        // rendering, and the index is reset to -1 so it cannot be released twice.
        if( m_pipeline.m_releaseBufferIndex >= 0){
            m_pipeline.m_decoder.releaseOutputBuffer(m_pipeline.m_releaseBufferIndex, false);
            m_pipeline.m_releaseBufferIndex = -1;
        }
    }

    public void Release(){
        m_pipeline.Release();
    }
}
