/*
 * Holds one sequence track's material list and at most one CVInputPipeline, built from the track's
 * first video material, and forwards stepping, seeking, decoding and release calls to it. Ids come
 * from a static counter that no shown code resets, so every new track takes the next id.
 * StepPipeline, StepPipilineForSeekSync and SeekPipeline accept a null pipeline, while the other
 * forwarders require one.
 */
package roland.co.multitrkvideoseq;

import android.util.Size;
import android.view.SurfaceHolder;

import java.util.LinkedList;


class CMtVideoTrk {
    public  int m_trackId = -1;
    CMtInputInfoMgr m_inInfoMgr;
    LinkedList<SeqMtrlBase> m_mtrlList;

    CVInputPipeline m_pipeline;
    /**
     * Class-wide counter; each constructor call takes its value as the track id and then
     * increments it.
     */
    public static int gNextTrackId = 0;
    SeqMode m_mode;

    CMtVideoTrk(SeqMode mode)
    {
        m_mode = mode;
        m_trackId = gNextTrackId;
        gNextTrackId++;
    }

    /**
     * Returns the end of the last material's time range, or 0 when the list is empty; m_mtrlList
     * must already be set by CreatePipeline or UpdatePipelinesForChgData.
     */
    public long GetMaxTime_us()
    {
        long max_us = 0;
        if(m_mtrlList.size() > 0)
            return m_mtrlList.getLast().GetTimeRange_us().MaxTime();
        return max_us;
    }

    /**
     * Returns the pipeline only when time_us falls within its clip's frames at the given fps;
     * otherwise returns null.
     */
    public CVInputPipeline SeekPipeline(long time_us,double fps)
    {
        if(m_pipeline != null && m_pipeline.m_videoDataClone.IsInFrame(time_us,fps))
            return m_pipeline;
        return null;
    }
    public void updateSurfaceLocation()
    {
        m_pipeline.updateSurfaceLocation();
    }
    /**
     * Passes the first video material to the existing pipeline and returns true. It returns false
     * when the list has no video material. The list and manager are stored in both cases.
     */
    public boolean UpdatePipelinesForChgData(LinkedList<SeqMtrlBase> mtrlList,CMtInputInfoMgr inputInfoMgr)
    {
        CVInputPipeline pipeline = m_pipeline;
        for(SeqMtrlBase mtrl:mtrlList)
        {
            if(mtrl instanceof CSeqSrcVideo)
            {
                CSeqSrcVideo srcVideo = (CSeqSrcVideo)mtrl;
                pipeline.UpdatePipelinesForChgData(inputInfoMgr,srcVideo);

                m_mtrlList = mtrlList;
                m_inInfoMgr = inputInfoMgr;
                return true;
            }
        }
        m_mtrlList = mtrlList;
        m_inInfoMgr = inputInfoMgr;
        return false;
    }
    /**
     * If the first video material's pipeline fails, the search stops and false is returned, while
     * m_pipeline still holds the failed object; the list and manager are stored in both cases.
     */
    public boolean CreatePipeline(CMtOptionClip optClip,LinkedList<SeqMtrlBase> mtrlList,CMtInputInfoMgr inputInfoMgr,SurfaceHolder surfaceHolder,Size outReso)
    {
        // Only the first video material of the track is used.
        for(SeqMtrlBase mtrl:mtrlList)
        {
            if(mtrl instanceof CSeqSrcVideo)
            {
                CSeqSrcVideo srcVideo = (CSeqSrcVideo)mtrl;

                m_pipeline = new CVInputPipeline(m_trackId,m_mode);
                if (m_pipeline.CreatePipeline(optClip, inputInfoMgr, srcVideo, surfaceHolder,outReso))
                {
                    m_mtrlList = mtrlList;
                    m_inInfoMgr = inputInfoMgr;
                    return true;
                }
                break;
            }
        }
        m_mtrlList = mtrlList;
        m_inInfoMgr = inputInfoMgr;
        return false;
    }

    public boolean UpdateExtractor(boolean fForceUpdate,CMtInputInfo inputInfo,CSeqSrcVideo mtrl,long curTimeUs)
    {
        return m_pipeline.UpdateExtractor(fForceUpdate,inputInfo,mtrl,curTimeUs);
    }
    public void Release()
    {
        m_pipeline.Release();
    }

    public boolean StepPipilineForSeekSync(long outFrame,long inTime_us,long destTimeUs,TrackProcMap trkMap)
    {
        boolean fSts = true;
        if(m_pipeline != null) {
            fSts = m_pipeline.StepPipilineForSeekSync(outFrame,inTime_us,destTimeUs,trkMap);
        }
        return fSts;
    }
    public void LoopUntilDecodeDone(TrackProcMap trkProcMap,EncoderSurface encSrfc)
    {
        m_pipeline.LoopUntilDecodeDone(trkProcMap,encSrfc);
    }
    public boolean StepPipeline(long outputFrameCount,boolean fForceStep,TrackProcMap trkProqCntMap,EncoderSurface encoderSurface,boolean fAddNewData)
    {
        boolean fSts = false;
        if(m_pipeline != null) {
            fSts = m_pipeline.StepPipeline(outputFrameCount, fForceStep,trkProqCntMap,encoderSurface,fAddNewData);
        }
        return fSts;
    }
    /**
     * Returns 1 or 0 so the renderer can sum the tracks that still need a call.
     */
    public int CountTrkToCall()
    {
        if(m_pipeline.ChkNeedToCall())
            return 1;
        return 0;
    }

    public void ResetInputPts()
    {
         m_pipeline.ResetPts();
    }

    /**
     * Only records the seek time on the pipeline; no seeking happens here.
     */
    public void SeekTime_us(long seekTimeUs)
    {
        m_pipeline.m_seekTimeUs_plyMode = seekTimeUs;
    }
}
