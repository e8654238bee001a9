/*
 * Renders several video tracks into one EGL surface and, in renderer mode, encodes that surface
 * with a MediaCodec encoder whose output goes to a muxer. CreatePipeline builds the encoder and
 * its surface, then one CMtVideoTrk per sequence track, and registers the kept tracks in the
 * shared TrackProcMap. The caller runs StepPipeline once per output frame. Each step drains ready
 * encoder output, may schedule a skip frame, steps every track, and reports whether that frame
 * finished. DrainEncoder ends the stream once data has ended and no track work remains. A pts map
 * with its own lock records real frame times and predicts times for frames that have none.
 */
package roland.co.multitrkvideoseq;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class CMtVideoRdr {
    private MuxRender m_pMuxRender = null;
    private MediaCodec m_encoder = null;
    private boolean m_encoderStarted = false;
    private EncoderSurface m_encoderSurface = null;
    private SurfaceHolder m_surfaceHolder = null;
    /**
     * Set once from INFO_OUTPUT_FORMAT_CHANGED and cleared by Release; a data buffer that arrives
     * while it is still null makes DrainEncoder throw.
     */
    private MediaFormat m_actualOutputFormat; // Used for muxing.
    /**
     * Becomes true when the encoder emits its end-of-stream buffer; from then on DrainEncoder
     * returns at once and IsFinished reports true.
     */
    private boolean m_isEncoderEOS = false;
    /**
     * Refilled by every dequeueOutputBuffer call, so its contents are valid only until the next
     * drain.
     */
    private final MediaCodec.BufferInfo m_bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Counts output frames whose extractor work was done in StepPipeline; reset by CreatePipeline
     * and UpdatePipelinesForChgData.
     */
    public long m_totalInputFrameCount = 0;

    /**
     * DrainEncoder results: NONE stops the drain loop in StepPipeline, while the other two make it
     * call again at once.
     */
    public static final int DRAIN_STATE_NONE = 0;
    public static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
    public static final int DRAIN_STATE_CONSUMED = 2;
    private SeqMode m_mode = SeqMode.ModeRenderer;
    /**
     * Presentation time of the last encoded buffer handed to the muxer, read through
     * GetWrittenPresentationTimeUs.
     */
    private long m_writtenPresentationTimeUs;

    /**
     * Maps frame ids to real pts; every access locks on this map, not on m_trackProcMap.
     */
    private CPtsMap m_ptsMap = new CPtsMap();
    private CAudioTrackMgr m_audioTrkMgr = null;

    public int m_outputFps;
    private MediaFormat m_outputFormat; //作成するMp4ファイルの設定を指定する。
    private Size m_outputReso;

    /**
     * Only used in player mode when an audio manager exists, where it lets StepPipeline mark
     * frames as skipped during audio underruns.
     */
    private boolean m_autoSkipVideoFrame = true;




    /**
     * A track is added only if its CreatePipeline succeeded, so the list can be shorter than the
     * sequence's track list.
     */
    public ArrayList<CMtVideoTrk> m_trackAray = new ArrayList<>();
    /**
     * Per-frame processing state shared by all tracks; StepPipeline and OnPlayerStop synchronize
     * on it.
     */
    public TrackProcMap m_trackProcMap = new TrackProcMap();
    /**
     * When true, StepPipeline adds no new frame times, and DrainEncoder signals end of input once
     * no track work is left.
     */
    public boolean m_fEndOfData = false;
    private boolean m_fMuteVideo = false;
    private boolean m_fMuteAudio = false;
    private int m_lastUndoneCnt = 0;
    private int m_sameCntNum = 0;
    /**
     * Makes sure signalEndOfInputStream is sent only once per encoder; Release clears it.
     */
    private boolean m_fCallSignalEndOfInputStream = false;
    /**
     * Only stores its arguments; no codec exists until CreatePipeline. A null holder makes the
     * encoder's own input surface the render target.
     */
    CMtVideoRdr(SeqMode mode, SurfaceHolder hldr, MuxRender pMuxRender, MediaFormat outputFormat, Size outReso, CAudioTrackMgr trkMgr)
    {
        m_mode = mode;
        m_surfaceHolder = hldr;
        m_outputFormat = outputFormat;
        m_pMuxRender = pMuxRender;
        m_outputReso = outReso;
        m_audioTrkMgr = trkMgr;
    }

    /**
     * The video flag also makes StepPipeline turn off all content of every track for each frame
     * that finishes.
     */
    void SetMutePart(boolean fVideo,boolean fAudio)
    {
        m_fMuteVideo = fVideo;
        m_fMuteAudio = fAudio;
        for(CMtVideoTrk trk: m_trackAray)
        {
            if(trk.m_pipeline != null)
                trk.m_pipeline.SetMutePart(fVideo,fAudio);
        }
    }

    /**
     * Under the proc map lock, dumps the map only when some processing is still undone as playback
     * stops.
     */
    public void OnPlayerStop()
    {
        synchronized (m_trackProcMap) {
            int undoneCnt = m_trackProcMap.CountUndoneProc();
            if(0 < undoneCnt)
            {
                m_trackProcMap.debugDump();
            }
        }
    }
    public void updateSurfaceLocation() {
        for(int i = 0; i < m_trackAray.size(); i++) {
            m_trackAray.get(i).updateSurfaceLocation();
        }
    }

    /**
     * Keeps the encoder and pipelines and passes the i-th data track's materials to the i-th
     * existing track, so both lists must line up by index; the shared map and counters are then
     * reset so stepping starts over.
     */
    public boolean UpdatePipelinesForChgData(CMtSeqData data,CMtInputInfoMgr inputInfoMgr)
    {
        PecGenUtil.ASSERT(data.Tracks().size() == m_trackAray.size()); //現時点では　data換えてもトラック数は同じ。
        for(int i = 0; i < m_trackAray.size(); i++)
        {
            CMtVideoTrk trk = m_trackAray.get(i);
            CMtSeqTrack trackData = data.Tracks().get(i);
            LinkedList<SeqMtrlBase> mtrlList = trackData.MtrlList();
            trk.UpdatePipelinesForChgData(mtrlList,inputInfoMgr);
        }
        m_trackProcMap.ResetVProc();
        m_totalInputFrameCount = 0;
        m_fEndOfData = false;
        return true;
    }


    /**
     * Release runs first so any earlier encoder, surface and tracks are freed. If
     * createEncoderByType throws IOException, sts stays false and no encoder surface is made, yet
     * the tracks are still built and false is returned.
     */
    public boolean CreatePipeline(CMtOptionClip optClip,CMtSeqData data,CMtInputInfoMgr inputInfoMgr)
    {
        Release();
        PecGenUtil.ASSERT(0 < inputInfoMgr.ListSize());

        boolean sts = false;
        try {
            m_encoder = MediaCodec.createEncoderByType(m_outputFormat.getString(MediaFormat.KEY_MIME));
            // If the format has no frame rate, m_outputFps keeps its earlier value, which starts
            // as 0.
            if (m_outputFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                m_outputFps = m_outputFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                Log.d("pec", "frameRate " + String.valueOf(m_outputFps));

            }
            sts = true;
        }
        catch(IOException e)
        {
        }

        if(sts) {
            Log.d("pec", "---before configure " + m_outputFormat);
            m_encoder.configure(m_outputFormat, null /* surface */, null /* crypto */, MediaCodec.CONFIGURE_FLAG_ENCODE);
            Log.d("pec", "---after configure ");
            // With a holder, frames are drawn to the holder's display surface; without one,
            // createInputSurface is called between configure and start, as MediaCodec requires.
            if (m_surfaceHolder != null) {
                Surface srfc = m_surfaceHolder.getSurface();
                if (srfc != null)
                    m_encoderSurface = new EncoderSurface(srfc);
                else
                    PecGenUtil.ASSERT(false);
            } else {
                m_encoderSurface = new EncoderSurface(m_encoder.createInputSurface());
            }
            // The EGL surface is made current before any track pipeline is created.
            m_encoderSurface.makeCurrent();
            // The encoder is started only in renderer mode; m_encoderStarted tells Release whether
            // stop must be called before release.
            if(m_mode == SeqMode.ModeRenderer) {
                m_encoder.start();
                m_encoderStarted = true;
            }
        }


        for(CMtSeqTrack trackData:data.Tracks())
        {
            CMtVideoTrk trk = new CMtVideoTrk(m_mode);

            // A track whose pipeline fails is dropped without notice, and the proc map is built
            // only from kept tracks.
            if (trk.CreatePipeline(optClip, trackData.MtrlList(), inputInfoMgr, m_surfaceHolder,m_outputReso)) {
                m_trackAray.add(trk);
            }
        }
        m_trackProcMap.Create(m_trackAray);

        m_totalInputFrameCount = 0;
        m_fEndOfData = false;
        return sts;
    }

    /**
     * Releases the tracks, stops the encoder if it was started, releases it, then releases the
     * surface. The EOS, format and end-of-input flags are cleared so the next CreatePipeline
     * starts fresh, but the proc map and frame counter are not reset here.
     */
    public void Release()
    {
        for(CMtVideoTrk trk:m_trackAray)
        {
            trk.Release();
        }
        m_trackAray.clear();


        if (m_encoder != null) {
            if (m_encoderStarted)
                m_encoder.stop();
            m_encoder.release();
            m_encoder = null;
        }
        if (m_encoderSurface != null) {
            m_encoderSurface.release();
            m_encoderSurface = null;
        }
        m_encoderStarted = false;
        m_isEncoderEOS = false;
        m_actualOutputFormat = null;
        m_fCallSignalEndOfInputStream = false;
    }

    boolean IsFinished()
    {
        return m_isEncoderEOS;
    }
    long GetWrittenPresentationTimeUs()
    {
        return m_writtenPresentationTimeUs;
    }

    /**
     * Number of tracks whose pipeline still needs a call; StepPipeline resets all input pts when
     * this is zero.
     */
    private int CountTrkToCall()
    {
        int cnt = 0;
        for(CMtVideoTrk trk:m_trackAray)
        {
            cnt += trk.CountTrkToCall();
        }
        return cnt;
    }

    private void ResetInputPts()
    {
        for(CMtVideoTrk trk:m_trackAray)
        {
            trk.ResetInputPts();
        }
    }

    public void SetAutoVideoSkipMode(boolean mode)
    {
        m_autoSkipVideoFrame = mode;
    }
    public boolean GetAutoVideoSkipMode()
    {
        return m_autoSkipVideoFrame;
    }

    /**
     * Runs each track's decode loop in list order with the shared map and encoder surface, then
     * calls ResetVProc on the map.
     */
    public void LoopUntilDecodeDone()
    {
        for(CMtVideoTrk trk:m_trackAray)
        {
            trk.LoopUntilDecodeDone(m_trackProcMap,m_encoderSurface);
        }
        m_trackProcMap.ResetVProc();
    }

    /**
     * The shared map is reset only when the track's seek step succeeded.
     */
    public boolean StepPipilineForSeekTrackSync(CMtVideoTrk trk,long outFrame,long inTime_us,long destTimeUs)
    {
        boolean fRet = trk.StepPipilineForSeekSync(outFrame, inTime_us,destTimeUs, m_trackProcMap);
        if(fRet)
            m_trackProcMap.ResetVProc();
        return fRet;
    }


    /**
     * The whole step runs under the proc map lock. fAddNewData decides whether this call adds a
     * new frame time; the result is true when ChkDoneExtractor reports outputFrameCount as done.
     */
    boolean StepPipeline(long outputFrameCount,boolean fForceStep,boolean fAddNewData)
    {
        synchronized (m_trackProcMap) {
            boolean fEndOfFrame = false;

            // Ready encoder output is written to the muxer before new frames are drawn, looping
            // until DrainEncoder returns NONE.
            if (m_mode == SeqMode.ModeRenderer) {
                while (DrainEncoder() != DRAIN_STATE_NONE) {};
            }


            boolean fNewTrackProc = false;
            // A frame is never skipped when outputFrameCount is a multiple of 30. For example,
            // frame 60 is kept, while frame 61 is skipped when the average underrun delta is 4 or
            // more and the step is not forced.
            if((m_mode == SeqMode.ModePlyar) && (m_audioTrkMgr != null) && m_autoSkipVideoFrame)
            {
                if((outputFrameCount % 30) <= 0)
                {
                    // Every 30th frame is never skipped.
                }
                else
                {
                    // Skip this frame when audio keeps underrunning.
                    if(  4 <= m_audioTrkMgr.RemeasureAvgUnderrunCountDelta() && !fForceStep
                            && ((outputFrameCount % 30) > 0)) {
                        fNewTrackProc = true;
                    }
                }
            }

            if(fNewTrackProc)
                m_trackProcMap.AddSkipFrame(outputFrameCount);
            m_trackProcMap.ModifyTopFrameError();
            // No new time is added once m_fEndOfData is set, even when the caller asks for one.
            if(fAddNewData && !m_fEndOfData) {
                m_trackProcMap.AddNewTime(outputFrameCount, m_trackProcMap.m_stdFps, m_trackAray);
            }
            for (CMtVideoTrk trk : m_trackAray) {
                trk.StepPipeline(outputFrameCount, fForceStep, m_trackProcMap, m_encoderSurface, fAddNewData);
            }

            if(0 < m_trackProcMap.m_tracks.size() && 0 < m_trackProcMap.m_tracks.get(0).m_list.size())
                m_trackProcMap.debugDump();

            if (CountTrkToCall() == 0) {
                ResetInputPts();
            }

            fEndOfFrame = m_trackProcMap.ChkDoneExtractor(outputFrameCount);
            // Each finished frame adds one to the counter; with video muted, every track's content
            // is then turned off in the map.
            if(fEndOfFrame) {
                m_totalInputFrameCount++;
                if(m_fMuteVideo)
                {
                    for (CMtVideoTrk trk : m_trackAray)
                    {
                        m_trackProcMap.SetAllContentOff(trk.m_trackId);
                    }
                }
            }

            return fEndOfFrame;
        }
    }

    private int CountUndoneTrackPipeline()
    {
        return m_trackProcMap.CountUndoneProc();
    }

    /**
     * Never blocks (timeout 0). It returns NONE after EOS or when no output is ready. It returns
     * RETRY after a format change, a codec-config buffer or another info code. It returns CONSUMED
     * after one data buffer is written.
     */
    private int DrainEncoder() {
        if (m_isEncoderEOS)
            return DRAIN_STATE_NONE;
        if(m_fEndOfData)
        {
            Log.d( "pec", "VIDEO ------------m_fEndOfData : m_isEncoderEOS = " + String.valueOf(m_isEncoderEOS));
            // End of input is sent only when data has ended and no track processing is left
            // undone.
            if(CountUndoneTrackPipeline() == 0 && !m_fCallSignalEndOfInputStream)
            {
                Log.d( "pec", "VIDEO ------------signalEndOfInputStream -0");
                m_encoder.signalEndOfInputStream();
                m_fCallSignalEndOfInputStream = true;
                Log.d( "pec", "VIDEO ------------signalEndOfInputStream -1");
            }
        }
        boolean sts = false;

        final int res = m_encoder.dequeueOutputBuffer(m_bufferInfo, 0);
        if (res < 0) {
            // The muxer receives the real encoder format here and is told it is set; a second
            // change throws.
            if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Should happen before receiving buffers, and should only happen once.
                if (m_actualOutputFormat != null) {
                    throw new RuntimeException("Video output format changed twice.");
                }
                m_actualOutputFormat = m_encoder.getOutputFormat();
                if (null != m_pMuxRender) {
                    m_pMuxRender.setOutputFormat(SampleType.VIDEO, m_actualOutputFormat);
                    m_pMuxRender.onSetOutputFormat();
                }

                sts = true;

            } else if (res != MediaCodec.INFO_TRY_AGAIN_LATER) {
                sts = true;
            }
        }
        else {
            if (m_actualOutputFormat == null) {
                throw new RuntimeException("Could not determine actual output format.");
            }

            if ((m_bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.d("pec", "DrainEncoder ---- BUFFER_FLAG_END_OF_STREAM");
                m_isEncoderEOS = true;
                // The end-of-stream buffer keeps its flags but gets size, offset and pts zeroed,
                // so the written pts stored below becomes 0.
                m_bufferInfo.set(0, 0, 0, m_bufferInfo.flags);
            }

            // Codec-config buffers are released without being written as samples.
            if ((m_bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                m_encoder.releaseOutputBuffer(res, false);
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            }
            if (null != m_pMuxRender)
                m_pMuxRender.writeSampleData(SampleType.VIDEO, m_encoder.getOutputBuffer(res), m_bufferInfo);
            m_writtenPresentationTimeUs = m_bufferInfo.presentationTimeUs;

            Log.d("pec", "VIDEO Encoder PTS = " + String.valueOf(m_writtenPresentationTimeUs));

            m_encoder.releaseOutputBuffer(res, false);
            return DRAIN_STATE_CONSUMED;
        }
        return sts ? DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY : DRAIN_STATE_NONE;
    }


    private void DebugPrn(String str,boolean fCaller)
    {
    }

    /**
     * When frameId has no stored pts, frames frameId down to frameId-4 are tried for a real pts;
     * the first one found is stored under its own frame. Returns false when none of the five has
     * one.
     */
    public boolean UpdateFramePts(long frameId)
    {
        synchronized (m_ptsMap) {
            if (m_ptsMap.GetPts_us(frameId) < 0) {
                long realPts = -1;
                long idx = 0;
                for (idx = 0; idx < 5; idx++) {
                    realPts = m_trackProcMap.GetRealPts_us(frameId - idx);
                    if (0 <= realPts) {
                        frameId -= idx;
                        break;
                    }
                }
                if (0 <= realPts) {
                    m_ptsMap.Add(new CFramePts(frameId, realPts));
                } else {
                    return false;
                }
            }
            return true;
        }
    }
    /**
     * Walks down from frameId to 0, one map lookup per frame, stopping at the first stored pts.
     * For example, if frame 98 holds 3,266,000 us, frame 105 returns that value plus the time of 7
     * frames at the map's standard fps. With no stored pts, the result is the time of frameId
     * frames from zero.
     */
    public long GetPredictPts(long frameId)
    {
        synchronized (m_ptsMap) {
            long rsltUs = 0;

            long realPts_us = 0;
            long fndPts_frmId = -1;
            long frmIdx = frameId;
            // Search backwards for the nearest frame with a known pts.
            while (0 <= frmIdx) {
                realPts_us = m_ptsMap.GetPts_us(frmIdx);
                if (0 <= realPts_us) {
                    fndPts_frmId = frmIdx;
                    break;
                }
                frmIdx--;
            }
            double fps = m_trackProcMap.m_stdFps;
            if (0 <= fndPts_frmId) {
                if (fndPts_frmId != frameId) {
                    rsltUs = realPts_us + PecGrafUtil.CalcFrame_to_timeUs(frameId - fndPts_frmId, fps);
                    Log.d("pec", "GetPredictPts B " + rsltUs);
                } else {
                    rsltUs = realPts_us;
                    Log.d("pec", "GetPredictPts A " + rsltUs);
                }
            } else {
                rsltUs = PecGrafUtil.CalcFrame_to_timeUs(frameId, fps);
                Log.d("pec", "GetPredictPts C " + rsltUs);
            }
            return rsltUs;
        }
    }

    public long GetCurOutFrame(){
        return m_trackProcMap.m_curOutFrame;
    }
}
