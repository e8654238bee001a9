/*
 * Drives one video track of the sequence: a MediaExtractor feeds compressed samples to a
 * MediaCodec decoder, and the decoder renders onto a DecoderSurface that draws into the shared
 * EncoderSurface. CreatePipeline must run first, because it builds the surface and decoder that
 * the other methods use. UpdateExtractor points the pipeline at a source and sets the timing
 * origin. StepPipeline then alternates decoder draining and extractor feeding during playback,
 * while StepPipilineForSeekSync and LoopUntilDecodeDone feed and discard frames during a seek.
 * TrackProcMap is shared state: it says which output frame each step belongs to and records when
 * extraction and decoding are done.
 */
package roland.co.multitrkvideoseq;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;

class CVInputPipeline{

    // Constants

    public static final int DECORD_FIRST_IN_FRAME = 0x01;
    public static final int DECORD_LAST_IN_FRAME  = 0x02;

    // Variables

    public int m_trackId = -1;
    public  MediaExtractor  m_extractor = null;
    private boolean         m_fUpdateExtractor = false; // next extracted sample becomes the timing origin
    public  MediaCodec      m_decoder   = null;
    /**
     * Tracks whether start() was called, so stop() runs only on a started codec before release().
     */
    private boolean         m_decoderStarted = false;
    private DecoderSurface  m_decoderSurface = null;
    private CStopWatch      m_testTimer = new CStopWatch();

    public int      m_trackIndex;
    /**
     * Set once an end-of-stream buffer has been queued; cleared by UpdateExtractor's flush or by
     * Release.
     */
    public boolean  m_isExtractorEOS = false;

    private int     m_timeScale = 1;
    public boolean  m_test;
    private final MediaCodec.BufferInfo m_bufferInfo = new MediaCodec.BufferInfo();

    public int      m_fps = -1;
    /**
     * Sequence time assigned to the first sample after an extractor switch; m_topPtsInMtrl holds
     * that sample's own time, and later samples are offset from both.
     */
    public long     m_topPtsInSeq = -1;
    public long     m_topPtsInMtrl = -1;
    public CSeqSrcVideo m_videoDataClone;

    private ByteBuffer m_dummyDecBuf = null;

    public long  m_seekTimeUs_plyMode = -1;
    private long m_pts_us = -1;

    private boolean m_fMuteVideo = false;
    private boolean m_fMuteAudio = false;
    private long    m_muteCounter = 0;

    /**
     * Stall detection in renderer mode: the last frame DrainDecoder was asked for and how often it
     * came back.
     */
    long            m_lastDecFrame = 0;
    long            m_sameDecFrameCnt = 0;

    public SeqMode m_mode;


    CVInputPipeline(int trackId, SeqMode mode){
        m_mode = mode;
        m_trackId = trackId;
    }

    void SetMutePart(boolean fVideoMute, boolean fAudioMute){
        // The counter resets only on a switch from unmuted to muted, so DrainExtractor still
        // decodes five more samples before it starts skipping.
        if ((fVideoMute == true)&&(this.m_fMuteVideo == false)){
            m_muteCounter = 0;
        }
        this.m_fMuteVideo = fVideoMute;
        this.m_fMuteAudio = fAudioMute;
    }

    public boolean ChkNeedToCall(){
        // True until DrainDecoder records a rendered frame's pts; ResetPts, CreatePipeline,
        // UpdatePipelinesForChgData and Release set it back to -1.
        return (m_pts_us == -1);
    }

    public long GetPts(){
        return m_pts_us;
    }

    public void ResetPts(){
        m_pts_us = -1;
    }

    public void updateSurfaceLocation(){
        if (m_decoderSurface != null){
            m_decoderSurface.updateSurfaceLocation();
        }
    }

    public boolean UpdatePipelinesForChgData(CMtInputInfoMgr inputInfoMgr, CSeqSrcVideo videoData){
        // Reuses the surface from CreatePipeline (m_decoderSurface must not be null) and keeps its
        // output resolution and surface holder; only input-side parameters change, and the decoder
        // is rebuilt for the new format.
        CMtInputInfo info = inputInfoMgr.SeekList(videoData);
        boolean result = false;
        if (info != null){
            m_videoDataClone = videoData.clone();
            m_fps = info.m_fps;
            // Rotations add modulo 360, e.g. material 270 plus clip 180 gives 450 % 360 = 90.
            m_decoderSurface.setRotation(Rotation.fromInt((info.m_rotate + videoData.m_rotate) %360));
            m_decoderSurface.setInputResolution(info.m_resolution);
            m_decoderSurface.setFillMode(info.m_fillMode);
            m_decoderSurface.setFillModeCustomItem(info.m_fillModeCtmItem);
            m_decoderSurface.setFlipHorizontal(info.m_fFlipHorizon);
            m_decoderSurface.setFlipVertical(info.m_fFlipVertical);
            m_decoderSurface.SetVertices(videoData.m_outVertices);
            m_decoderSurface.m_trans_x = videoData.m_srcOfst_x;
            m_decoderSurface.m_trans_y = videoData.m_srcOfst_y;
            m_decoderSurface.completeParams();

            // The old codec is stopped and released before a new one is created, so that two
            // decoders never target the same surface.
            if (m_decoder != null) {
                if (m_decoderStarted) {
                    m_decoder.stop();
                }
                m_decoder.release();
                m_decoder = null;
            }
            boolean fSuccess = true;
            try {
                m_decoder = MediaCodec.createDecoderByType(
                        info.m_videoFormat.getString(MediaFormat.KEY_MIME));
            } catch (IOException ioe) {
                fSuccess = false;
                PecGenUtil.ASSERT(false);
            }
            if (fSuccess) {
                m_decoder.configure(info.m_videoFormat, m_decoderSurface.getSurface(), null, 0);
                m_decoder.start();
                m_decoderStarted = true;
                result = true;
            }
        }
        m_pts_us = -1;
        return result;
    }

    public boolean CreatePipeline(CMtOptionClip clip, CMtInputInfoMgr inputInfoMgr, CSeqSrcVideo videoData, SurfaceHolder surfaceHolder, Size outReso) {
        // When no input info matches, nothing is released and the existing pipeline stays, but the
        // method still returns false.
        CMtInputInfo info = inputInfoMgr.SeekList(videoData);
        boolean result = false;
        if (info != null) {
            // Release first, so that calling this again replaces both the surface and the decoder.
            Release();
            m_videoDataClone = videoData.clone();
            m_fps = info.m_fps;

            m_decoderSurface =
                    new DecoderSurface(clip, videoData.m_srcScale_x, null);
            m_decoderSurface.setRotation(Rotation.fromInt((info.m_rotate + videoData.m_rotate) % 360));
            m_decoderSurface.setOutputResolution(outReso);
            m_decoderSurface.setInputResolution(info.m_resolution);
            m_decoderSurface.setFillMode(info.m_fillMode);
            m_decoderSurface.setFillModeCustomItem(info.m_fillModeCtmItem);
            m_decoderSurface.setFlipHorizontal(info.m_fFlipHorizon);
            m_decoderSurface.setFlipVertical(info.m_fFlipVertical);
            m_decoderSurface.SetVertices(videoData.m_outVertices);
            m_decoderSurface.m_trans_x = videoData.m_srcOfst_x;
            m_decoderSurface.m_trans_y = videoData.m_srcOfst_y;
            if (surfaceHolder != null) {
                m_decoderSurface.SetSurfaceHolder(surfaceHolder);
            }
            // completeParams runs after every setter, so the surface sees the full parameter set
            // before the decoder is bound to it.
            m_decoderSurface.completeParams();

            boolean fSuccess = true;
            try {
                m_decoder = MediaCodec.createDecoderByType(
                        info.m_videoFormat.getString(MediaFormat.KEY_MIME));
            } catch (IOException ioe) {
                fSuccess = false;
                PecGenUtil.ASSERT(false);
            }
            if (fSuccess) {
                Surface surface = m_decoderSurface.getSurface();
                MediaFormat format = info.m_videoFormat;
                Log.d("pec", "-------pnt a" + surface);
                Log.d("pec", "-------pnt b" + format);
                // Configuring with the surface makes the decoder render output buffers onto it;
                // DrainDecoder relies on this in releaseOutputBuffer(index, true).
                m_decoder.configure(info.m_videoFormat, surface, null, 0);
                Log.d("pec", "-----------------pnt 1");
                m_decoder.start();
                Log.d("pec", "-----------------pnt 2");
                m_decoderStarted = true;
                result = true;
            }
        }
        m_pts_us = -1;
        m_testTimer.Restart();
        return result;
    }

    private long CalcSeekTime(long baseTime){
        // Maps sequence time to material time, clamped at zero: base 7,000,000, begin 5,000,000
        // and in-point 1,000,000 give 3,000,000 us.
        return Math.max(0, baseTime - m_videoDataClone.m_begTime_us + m_videoDataClone.m_inTime_us);
    }

    public boolean UpdateExtractor(boolean fForceUpdate, CMtInputInfo info, CSeqSrcVideo videoData, long curTimeUs){
        // A null info leaves the extractor null, which DrainExtractor treats as no content for
        // this track.
        MediaExtractor extractor = null;
        if (info != null){
            extractor = info.m_extractor;
        }

        // Switches only when forced or when the extractor object changes; otherwise it returns
        // false and timing continues unbroken.
        if ((fForceUpdate)||(m_extractor != extractor)) {
            m_extractor = extractor;
            if (info != null){
                m_trackIndex = info.m_videoTrkIdx;
            }

            if (m_extractor != null) {
                m_extractor.selectTrack(m_trackIndex);
                m_videoDataClone = videoData.clone();
                // The current sequence time becomes the pts origin; m_fUpdateExtractor makes the
                // next extracted sample pick up the matching material time.
                m_topPtsInSeq = curTimeUs;
            }else{
                m_videoDataClone = null;
            }
            // A decoder that was given the end of stream takes new samples only after a flush.
            if (m_isExtractorEOS) {
                m_decoder.flush();
                m_isExtractorEOS = false;
            }
            m_fUpdateExtractor = true;
            m_dummyDecBuf = null;
            return true;
        }
        return false;
    }

    public void Release() {
        // The extractor reference is left as is; only the codec and surface are torn down here.
        if (m_decoder != null) {
            if (m_decoderStarted) {
                m_decoder.stop();
            }
            m_decoder.release();
            m_decoder = null;
        }
        if(m_decoderSurface != null){
            m_decoderSurface.release();
            m_decoderSurface = null;
        }
        m_decoderStarted = false;
        m_isExtractorEOS = false;
        m_pts_us = -1;
        m_dummyDecBuf = null;
    }

    // return : true when the extractor has reached the destination time
    public boolean StepPipilineForSeekSync(long outFrame, long inTime_us, long destTimeUs, TrackProcMap trackProcMap){
        // Drains the decoder until it stops asking to be called again, which means at most one
        // discarded frame per call, then feeds one sample. The destination counts as reached only
        // once every pending decode of this track is done, so callers keep stepping until decoding
        // catches up.
        int decodeStatus;
        do{
            decodeStatus = DrainDecoderForSeek(outFrame, trackProcMap);
        }while(decodeStatus == 1);
        boolean fReached = DrainExtractorForSeek(destTimeUs, inTime_us, outFrame, trackProcMap);
        if (fReached) {
            if (trackProcMap.CountUndoneDecodeProc(m_trackId) > 0) {
                Log.d("pec", "StepPipilineForSeekSync UNDONE DECODE");
                trackProcMap.debugDump();
                fReached = false;
            }
        }
        return fReached;
    }

    private void DebugPrn(String mes, boolean work){
    }
    public boolean StepPipeline(long outFrame, boolean maskDecoder, TrackProcMap trackProcMap, EncoderSurface eglSurface, boolean fPlayMode){
        // didWork is true if either stage did anything, letting the caller tell an idle step from
        // a productive one.
        boolean didWork = false;

        while(true) {
            // Drain code 1 (a format change or other info status) repeats at once; 0 or 2 ends
            // decoder draining for this step.
            int drain = DrainDecoder(eglSurface, trackProcMap);
            if (drain != 0) {
                didWork = true;
            }
            DebugPrn("StepPipeLine - Decorder", didWork);
            if (drain != 1) {
                break;
            }
        }
        for(;;){
            // Outside play mode only the decoder side runs; extractor feeding happens through the
            // seek path.
            if (!fPlayMode){
                break;
            }
            int drain = DrainExtractor(outFrame, maskDecoder, trackProcMap);
            if (drain != 0) {
                didWork = true;
                maskDecoder = false;
            }
            // Code 2 means a sample was queued, so another is tried until the extractor or decoder
            // cannot accept more.
            if (drain != 2) {
                break;
            }
        }
        DebugPrn("StepPipeLine - Out", didWork);
        return didWork;
    }

    // return ; 0:failed or nothing to do 2:more
    private int DrainExtractor(long outframe, boolean maskDeocder, TrackProcMap trackProcMap) {
        // Reports no content when there is no source, so TrackProcMap can finish the frame without
        // this track.
        if (m_extractor == null) {
            trackProcMap.SetContent(m_trackId, outframe, false);
            return 0;
        }
        if(!trackProcMap.ChkNeedCallExtractor(m_trackId, outframe)){
            Log.d("pec", "DrainExtractor VIDEO no content "+m_trackId);
            return 0;
        }

        // The track is selected on every call, and a sample from any other track stops feeding.
        m_extractor.selectTrack(m_trackIndex);
        int trackIndex = m_extractor.getSampleTrackIndex();
        if ((trackIndex >= 0)&&(trackIndex != m_trackIndex)){
            Log.d("pec", "----------NO MATCH in VIDEO "+m_trackId);
            return 0;
        }
        // While muted, post-increment lets old counter values 0 to 4 through, so five samples are
        // decoded; from the sixth on, samples are skipped and marked done without a key frame.
        if ((m_fMuteVideo)&&(m_muteCounter++ > 4)){
            m_extractor.advance();
            trackProcMap.SetDoneExtractor(m_trackId, outframe, false, m_extractor.getSampleTime());
            return 0;
        }

        int inputIndex = m_decoder.dequeueInputBuffer(0);
        if (inputIndex < 0) {
            // With no free input buffer after end of stream, the track is marked as having no
            // content so the frame is not held up.
            if (m_isExtractorEOS) {
                trackProcMap.SetContent(m_trackId, outframe, false);
            }
            Log.d("pec", "DrainExtractor VIDEO DRAIN_STATE_NONE " + m_trackId);
            return 0;
        }

        // A negative track index means the extractor has no samples left. The buffer goes back
        // once as the end of stream, so the decoder gives out the frames it still holds.
        if (trackIndex < 0) {
            Log.d("pec","Video Extractor DrainExtractor END END "+m_trackId+"curFrame = "+outframe);
            // The end-of-stream flag is queued only once; later calls just mark the frame as
            // having no content.
            if (!m_isExtractorEOS) {
                m_decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            m_isExtractorEOS = true;
            trackProcMap.SetContent(m_trackId, outframe, false);
            return 0;
        }

        ByteBuffer inputBuffer = m_decoder.getInputBuffer(inputIndex);
        inputBuffer.rewind();
        int sampleSize = m_extractor.readSampleData(inputBuffer, 0);
        int flags = m_extractor.getSampleFlags();

        // Sync samples are passed on as codec key frames and reported to TrackProcMap.
        boolean fEssentialFrame = (flags & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;

        long curTimeUs = m_extractor.getSampleTime() / m_timeScale;

        long resultTime = 0;
        // Pts = origin + (sample time − first sample time): with origin 5,000,000 and a first
        // sample at 2,000,000, a sample at 2,033,333 gets 5,033,333.
        if (m_fUpdateExtractor){
            m_topPtsInMtrl = curTimeUs;
            resultTime = m_topPtsInSeq;
            m_fUpdateExtractor = false;
        }else{
            resultTime = m_topPtsInSeq + (curTimeUs - m_topPtsInMtrl);
        }
        m_decoder.queueInputBuffer(inputIndex, 0, sampleSize, resultTime, fEssentialFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        Log.d("pec", "Video: Extractor "+m_trackId+" > frame=" + outframe
                +" keyframe = "+ fEssentialFrame);
        if (fEssentialFrame){
            Log.d("pec", "KEY FRAME -------------"+outframe +" time "+resultTime/1000);
        }

        trackProcMap.SetDoneExtractor(m_trackId, outframe, fEssentialFrame, resultTime);
        // Advance only after queuing, so a sample is never lost when no input buffer was free.
        m_extractor.advance();
        return 2;
    }

    private boolean DrainExtractorForSeek(long destTimeUs, long inTimeUs, long outframe, TrackProcMap trackProcMap) {
        // A negative sample time means end of stream and counts as reached.
        m_extractor.selectTrack(m_trackIndex);
        long curTimeUs = m_extractor.getSampleTime();
        if (curTimeUs < 0){
            // curTimeUs(-1) means EOS. caution!!
            Log.d("pec", "----DrainExtractorForSeek : VIDEO Time is minus "+m_trackId+ " "+curTimeUs);
            return true;
        }else{
            Log.d("pec", "----DrainExtractorForSeek : VIDEO "+m_trackId+" time " + curTimeUs);
        }
        // Samples at or past the destination count as reached; no more are fed.
        long duration = destTimeUs - curTimeUs;
        if (duration <= 0){
            return true;
        }
        PecGenUtil.ASSERT(trackProcMap.m_stdFps > 0);

        // Tags the sample with the output frame lying the remaining duration's worth of frames, at
        // the standard fps, before outframe.
        long frame = outframe - PecGrafUtil.CalcTimeUs_to_frame(duration, trackProcMap.m_stdFps);

        int trackIndex = m_extractor.getSampleTrackIndex();
        if ((trackIndex >= 0)&&(trackIndex != m_trackIndex)){
            Log.d("pec", "----------NO MATCH in VIDEO");
            return false;
        }
        int inputIndex = m_decoder.dequeueInputBuffer(0);
        if (inputIndex < 0) {
            Log.d("pec", "DrainExtractorForSeek Video: result " + inputIndex);
            return false;
        }
        if (trackIndex < 0){
            return true;
        }

        ByteBuffer inputBuffer = m_decoder.getInputBuffer(inputIndex);
        inputBuffer.rewind();
        int sampleSize = m_extractor.readSampleData(inputBuffer, 0);
        int flags = m_extractor.getSampleFlags();
        boolean fKeyFrame = (flags & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
        // The sample at the destination gets inTimeUs; earlier ones shift back: in 4,000,000,
        // destination 1,000,000 and sample 900,000 give 3,900,000.
        long outTime = inTimeUs - destTimeUs + m_extractor.getSampleTime();
        m_decoder.queueInputBuffer(inputIndex, 0, sampleSize, outTime, fKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);

        trackProcMap.AddDoneExtractor(m_trackId, frame, fKeyFrame, outTime);
        // Marking the frame as skipped stops DrainDecoder from rendering or swapping it.
        trackProcMap.AddSkipFrame(frame);
        m_extractor.advance();
        // Reached depends on the next sample's time: true once it is at or past the destination.
        curTimeUs = m_extractor.getSampleTime();

        Log.d("pec", "DrainExtractorForSeek Video: OK "+m_trackId+ " time " +curTimeUs+" / "+destTimeUs+" pts_us = "+outTime);
        boolean result = true;
        if (destTimeUs <= curTimeUs){
            Log.d("pec", "DrainDecoderForSeek RETURN ----->TRUE");
            result = true;
        }
        if (destTimeUs > curTimeUs)
            result = false;

        return result;
    }

    // return : 0:nothing to do 1:call again 2:frame consumed
    private int DrainDecoderForSeek(long limit, TrackProcMap trackProcMap){
        // Return 0 when TrackProcMap has no pending decode frame for the seek or the codec has no
        // output yet; 1 for a format change or other info status; 2 after one decoded buffer is
        // dropped and its frame marked done.
        Long curDecFrame = trackProcMap.UpdateDoneAndGetNextDecodeFrameForTrkSeek(m_trackId);
        if (curDecFrame == null){
            Log.d("pec","DrainDecoderForSeek return 0 ");
            return 0;
        }

        final int decodeStatus = m_decoder.dequeueOutputBuffer(m_bufferInfo, 0);
        if (decodeStatus < 0) {
            switch (decodeStatus) {
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    Log.d("pec","DrainDecoderForSeek return A ");
                    return 0;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    Log.d("pec","DrainDecoderForSeek return B ");
                    return 1;
                default:
                    Log.d("pec","DrainDecoderForSeek return C ");
                    return 1;
            }
        }

        // frames decoded while seeking are discarded without rendering
        m_decoder.releaseOutputBuffer(decodeStatus, false);
        Log.d("pec", " DrainDecoderForSeek release "+m_trackId + " pts "+m_bufferInfo.presentationTimeUs);
        trackProcMap.SetDoneDecoder(m_trackId, curDecFrame);
        return 2;
    }
    /**
     * Spins until no decode of this track is pending, giving up once the stop watch shows more
     * than 2000 ms so a stuck codec cannot block forever.
     */
    public void LoopUntilDecodeDone(TrackProcMap trackProcMap, EncoderSurface outputSurface){
        CStopWatch timer = new CStopWatch();
        timer.Start();
        while(true){
            if (trackProcMap.CountUndoneDecodeProc(m_trackId) > 0) {
                while (true) {
                    int status = DrainDecoderForSeek(0, trackProcMap);
                    if (status != 1) {
                        break;
                    }
                }
                Log.d("pec", "Looping in LoopUntilDecodeDone");
                if (timer.CurTime_ms() > 2000){
                    break;
                }
            }else{
                break;
            }
        }
    }

    // return : 0:nothing to do 1:call again 2:frame consumed
    private int DrainDecoder(EncoderSurface eglSurface, TrackProcMap trackProcMap){
        // Return codes match DrainDecoderForSeek, but here output is rendered and, on a frame's
        // last decode, sent to the encoder surface.
        Long curDecFrame = trackProcMap.UpdateDoneAndGetNextDecodeFrame(m_trackId);
        if (curDecFrame == null){
            return 0;
        }

        if (m_mode == SeqMode.ModeRenderer){
            // The counter rises by two per repeated request, so the sixth repeat exceeds 10, and
            // TrackProcMap is told to abort that frame.
            if (m_lastDecFrame == curDecFrame){
                m_sameDecFrameCnt++;
                Log.d("pec","----------->>>>frame - " + curDecFrame+" cnt = " + m_sameDecFrameCnt);
                m_sameDecFrameCnt++;
                if (m_sameDecFrameCnt > 10){
                    trackProcMap.AbortToProcess(curDecFrame);
                    m_sameDecFrameCnt = 0;
                    m_lastDecFrame = 0;
                    return 0;
                }
            }else{
                m_lastDecFrame = curDecFrame;
                m_sameDecFrameCnt = 0;
            }
        }

        // A pending frame may still not need this track's decoder; the codec is then left
        // untouched.
        if (!trackProcMap.ChkNeedCallDecoder(m_trackId, curDecFrame)){
            return 0;
        }

        final int decodeStatus = m_decoder.dequeueOutputBuffer(m_bufferInfo, 0);
        if (decodeStatus < 0) {
            if (decodeStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return 0;
            }
            return 1;
        }

        // Empty buffers are released unrendered and, without a SetDoneDecoder call, still return
        // 2.
        boolean doRender = m_bufferInfo.size > 0;
        boolean skipFrame = trackProcMap.IsSkipFrame(curDecFrame);
        // Skipped frames are released without rendering, so there is no image for awaitNewImage to
        // wait for.
        m_decoder.releaseOutputBuffer(decodeStatus, doRender && !skipFrame);
        if (doRender) {

            if (skipFrame){
                Log.d("pec", "SKI_______P!");
            }
        boolean fFrameHead = false;
        boolean fFrameTail = false;
        int flags = trackProcMap.SetDoneDecoder(m_trackId, curDecFrame);
        if ((flags & DECORD_FIRST_IN_FRAME) != 0)
            fFrameHead = true;
        if ((flags & DECORD_LAST_IN_FRAME) != 0)
            fFrameTail = true;
        if (!skipFrame){
            // awaitNewImage must come before drawImage so the surface draws the buffer just
            // released, not a stale one.
            m_decoderSurface.awaitNewImage();
            m_decoderSurface.drawImage(fFrameHead, fFrameTail);
        }

        m_pts_us = m_bufferInfo.presentationTimeUs;
        if (fFrameTail){
            // MediaCodec gives microseconds and the EGL presentation time wants nanoseconds, hence
            // × 1000.
            eglSurface.setPresentationTime(m_bufferInfo.presentationTimeUs * 1000);
            trackProcMap.m_curOutFrame = curDecFrame;
            trackProcMap.m_outFrameCount++;
            if (!skipFrame){
                // Only the last decode of a frame swaps buffers, so all tracks composite into one
                // output image first.
                eglSurface.swapBuffers();
            }
        }
        Log.d("pec","DrainDecoder doRender "+m_trackId+" :  curDecFrame = "+curDecFrame+ " skip = "+skipFrame);
        }
        return 2;
    }

}
