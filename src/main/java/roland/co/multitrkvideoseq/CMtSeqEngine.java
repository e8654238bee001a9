package roland.co.multitrkvideoseq;

import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Size;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Runs a CMtSeqData through the video and audio readers: frame by frame each track's material and
 * extractor are set for the output time, and the readers are stepped. As a renderer
 * (RenderExport) it encodes into an mp4 through MuxRender; as a player (LoopPlayer on its own
 * thread, driven by the calls of CMultiTrkSeq) it paces the frames by a CStopWatch onto the display
 * surface and plays the sound through CAudioTrackMgr.
 */
public class CMtSeqEngine {
    private static final String TAG = "CMtSeqEngine";
    private static final int OUTPUT_FPS = 30;
    private static final int DEFAULT_SAMPLE_RATE = 44100;
    private static final int OUTPUT_CHANNELS = 2;
    private static final int AUDIO_BITRATE = 128000;
    private static final int SEEK_SYNC_MAX_STEP = 100000;

    public interface ProgressCallback {
        void onProgress(double progress);
    }

    public Size m_outputResolution = null;
    public CMtOptionClip m_optionClip = null;

    private final Object m_lockSeqData;
    private CMtSeqData m_seqData;
    private final Logger m_logger;
    private SurfaceHolder m_surfaceHolder;
    private final CAudioTrackMgr m_audioTrkMgr;
    private final String m_destPath;
    private SeqMode m_mode;

    private final CMtInputInfoMgr m_inputInfoMgr = new CMtInputInfoMgr();
    private CMtVideoRdr m_videoRdr = null;
    private CMtAudioRdr m_audioRdr = null;
    private MuxRender m_muxRender = null;
    private ProgressCallback m_progressCallback = null;

    private boolean m_fMuteVideo = false;
    private boolean m_fMuteAudio = false;
    private boolean m_autoSkipVideoFrame = false;
    private final Map<Integer, Float> m_trkVol = new HashMap<>();

    // player state, written by the callers' thread and read by the loop
    private volatile PlayerState m_state = PlayerState.NotReady;
    private volatile boolean m_fReady = false;
    private volatile boolean m_fWantPlay = false;
    private volatile boolean m_fExit = false;
    private volatile boolean m_fLoopRunning = false;
    private volatile boolean m_fRebuild = false;
    private volatile boolean m_fDataUpdated = false;
    private volatile boolean m_fSurfaceLocation = false;
    private final Object m_lockSeek = new Object();
    private long m_seekTo_us = -1;
    private final CStopWatch m_stopWatch = new CStopWatch();
    private long m_curFrame = 0;
    private double m_fps = OUTPUT_FPS;
    private long m_totalTime_us = 0;

    /**
     * Player: frames go to the holder's surface, the sound to audioTrkMgr.
     */
    public CMtSeqEngine(Object lockSeqData, CMtSeqData seqData, Logger logger, SurfaceHolder surfaceHolder, CAudioTrackMgr audioTrkMgr) {
        m_lockSeqData = lockSeqData;
        m_seqData = seqData;
        m_logger = logger;
        m_surfaceHolder = surfaceHolder;
        m_audioTrkMgr = audioTrkMgr;
        m_destPath = null;
        m_mode = SeqMode.ModePlyar;
    }

    /**
     * Renderer: RenderExport writes the mp4 to destPath.
     */
    public CMtSeqEngine(Object lockSeqData, CMtSeqData seqData, Logger logger, String destPath) {
        m_lockSeqData = lockSeqData;
        m_seqData = seqData;
        m_logger = logger;
        m_surfaceHolder = null;
        m_audioTrkMgr = null;
        m_destPath = destPath;
        m_mode = SeqMode.ModeRenderer;
    }

    public void setProgressCallback(ProgressCallback callback) {
        m_progressCallback = callback;
    }

    public PlayerState GetPlayerState() {
        return m_state;
    }

    public void SetSeqData(CMtSeqData seqData) {
        m_seqData = seqData;
        m_fRebuild = true;
    }

    public void NotifyUpdateSeqData() {
        m_fDataUpdated = true;
    }

    public void SetDisplayHolder(SurfaceHolder holder) {
        m_surfaceHolder = holder;
        m_fRebuild = true;
    }

    public void SetUpdateSurfaceLocation() {
        m_fSurfaceLocation = true;
    }

    public void SetMutePart(boolean fMuteVideo, boolean fMuteAudio) {
        m_fMuteVideo = fMuteVideo;
        m_fMuteAudio = fMuteAudio;
        CMtVideoRdr videoRdr = m_videoRdr;
        CMtAudioRdr audioRdr = m_audioRdr;
        if (videoRdr != null) {
            videoRdr.SetMutePart(fMuteVideo, fMuteAudio);
        }
        if (audioRdr != null) {
            audioRdr.SetMutePart(fMuteVideo, fMuteAudio);
        }
    }

    /**
     * iTrk is the track's index; the volume replaces the clip's own volume rate on that track.
     */
    public void SetAudioTracVol(int iTrk, float vol) {
        synchronized (m_trkVol) {
            m_trkVol.put(iTrk, vol);
        }
        CMtAudioRdr audioRdr = m_audioRdr;
        if (audioRdr != null) {
            audioRdr.SetAudioTrackMgr_trkVol(iTrk, vol);
        }
    }

    public void SetAutoVideoSkipMode(boolean fAuto) {
        m_autoSkipVideoFrame = fAuto;
        CMtVideoRdr videoRdr = m_videoRdr;
        if (videoRdr != null) {
            videoRdr.SetAutoVideoSkipMode(fAuto);
        }
    }

    /**
     * Lets LoopPlayer build its pipeline from the data set by then; the player then stands in
     * Pause.
     */
    public void ReadyToPlay() {
        m_fReady = true;
    }

    public void StartPlayer() {
        if (m_state != PlayerState.ExitSeq) {
            m_fWantPlay = true;
        }
    }

    public void PausePlayer() {
        m_fWantPlay = false;
    }

    /**
     * rate 0..1 of the whole sequence.
     */
    public void SeekPlayerByRateWithNewPipiline(double rate) {
        long len_us = GetTimeLength_us();
        rate = Math.max(0.0, Math.min(1.0, rate));
        synchronized (m_lockSeek) {
            m_seekTo_us = (long) (len_us * rate);
        }
    }

    /**
     * Moves the play position by deltaMs milliseconds, forwards or back, inside the sequence.
     */
    public void SeekPlayerByDeltaTimeWithNewPipiline(long deltaMs) {
        long len_us = GetTimeLength_us();
        synchronized (m_lockSeek) {
            long base = (m_seekTo_us >= 0) ? m_seekTo_us : PecGrafUtil.CalcFrame_to_timeUs(m_curFrame, m_fps);
            m_seekTo_us = Math.max(0, Math.min(len_us, base + deltaMs * 1000));
        }
    }

    public void ExitPlayer() {
        m_fExit = true;
        m_fWantPlay = false;
        m_state = PlayerState.ExitSeq;
    }

    /**
     * ExitPlayer, then waits up to 3 seconds for a running LoopPlayer to end.
     */
    public void ExitPlayerWait() {
        ExitPlayer();
        CStopWatch watch = new CStopWatch();
        watch.Start();
        while (m_fLoopRunning && watch.CurTime_ms() < 3000) {
            PecGenUtil.Sleep(10);
        }
    }

    private long GetTimeLength_us() {
        synchronized (m_lockSeqData) {
            return m_seqData.GetTimeLength_us();
        }
    }

    //--------------------------------------------------------------------------------------------
    // pipeline
    //--------------------------------------------------------------------------------------------

    private static MediaFormat CreateVideoFormat(Size size) {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, size.getWidth(), size.getHeight());
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (size.getWidth() * 7.5 * size.getHeight()));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, OUTPUT_FPS);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        return format;
    }

    /**
     * AAC stereo at the sample rate of the first clip with sound, 44100 Hz when none has any.
     */
    private MediaFormat CreateAudioFormat() {
        int sampleRate = DEFAULT_SAMPLE_RATE;
        for (int i = 0; i < m_inputInfoMgr.ListSize(); i++) {
            CMtInputInfo info = m_inputInfoMgr.GetAt(i);
            if (info.m_fHasAudio && info.m_audioFormat != null && info.m_audioFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                sampleRate = info.m_audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                break;
            }
        }
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, OUTPUT_CHANNELS);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BITRATE);
        return format;
    }

    /**
     * Reads the inputs of the data and builds both readers. Call with m_lockSeqData held.
     */
    private void BuildPipeline(SurfaceHolder holder) {
        ReleaseReaders();
        if (m_inputInfoMgr.UpdateList(m_seqData) <= 0) {
            throw new IllegalArgumentException("No video in the sequence data.");
        }
        for (int i = 0; i < m_inputInfoMgr.ListSize(); i++) {
            if (m_inputInfoMgr.GetAt(i).m_extractor == null) {
                throw new IllegalArgumentException("A video of the sequence cannot be read.");
            }
        }
        Size outReso = m_outputResolution;
        if (outReso == null) {
            Size in = m_inputInfoMgr.GetAt(0).m_resolution;
            outReso = new Size(in.getWidth(), in.getHeight());
        }
        MediaFormat audioFormat = CreateAudioFormat();
        m_videoRdr = new CMtVideoRdr(m_mode, holder, m_muxRender, CreateVideoFormat(outReso), outReso, m_audioTrkMgr);
        m_videoRdr.SetAutoVideoSkipMode(m_autoSkipVideoFrame);
        if (!m_videoRdr.CreatePipeline(m_optionClip, m_seqData, m_inputInfoMgr)) {
            throw new IllegalStateException("The video encoder could not be created.");
        }
        m_audioRdr = new CMtAudioRdr(audioFormat, m_muxRender, m_mode, m_audioTrkMgr);
        if (!m_audioRdr.CreatePipeline(m_seqData, m_inputInfoMgr)) {
            throw new IllegalStateException("The audio encoder could not be created.");
        }
        m_videoRdr.SetMutePart(m_fMuteVideo, m_fMuteAudio);
        m_audioRdr.SetMutePart(m_fMuteVideo, m_fMuteAudio);

        double fps = m_videoRdr.m_trackProcMap.m_stdFps;
        m_fps = (fps > 0) ? fps : OUTPUT_FPS;
        m_totalTime_us = m_seqData.GetTimeLength_us();
    }

    private void ReleaseReaders() {
        if (m_audioRdr != null) {
            m_audioRdr.StopAudioTrkMgr();
            m_audioRdr.Release();
            m_audioRdr = null;
            if (m_audioTrkMgr != null) {
                m_audioTrkMgr.ClearAllTrack();
            }
        }
        if (m_videoRdr != null) {
            m_videoRdr.Release();
            m_videoRdr = null;
        }
    }

    /**
     * Frees readers, inputs and, when rendering, the muxer.
     */
    public void ReleasePipeline() {
        ReleaseReaders();
        m_inputInfoMgr.ReleaseList();
        if (m_muxRender != null) {
            MuxRender muxRender = m_muxRender;
            m_muxRender = null;
            muxRender.release();
        }
    }

    /**
     * First CSeqSrcVideo of the list that holds time_us, or null.
     */
    static CSeqSrcVideo SeekMtrl(LinkedList<SeqMtrlBase> mtrlList, long time_us) {
        if (mtrlList != null) {
            for (SeqMtrlBase mtrl : mtrlList) {
                if (mtrl instanceof CSeqSrcVideo && mtrl.IsInTime(time_us)) {
                    return (CSeqSrcVideo) mtrl;
                }
            }
        }
        return null;
    }

    /**
     * The material's own time for the sequence time: its in-point plus the time since it began.
     * E.g. in-point 2,000,000, begin 1,000,000, time 1,500,000 gives 2,500,000.
     */
    static long MtrlTime_us(CSeqSrcVideo mtrl, long time_us) {
        return mtrl.m_inTime_us + (time_us - mtrl.m_begTime_us);
    }

    private CMtInputInfo InfoOf(CSeqSrcVideo mtrl) {
        return (mtrl != null) ? m_inputInfoMgr.SeekList(mtrl) : null;
    }

    private float TrackVolume(int iTrk, CSeqSrcVideo mtrl) {
        synchronized (m_trkVol) {
            Float vol = m_trkVol.get(iTrk);
            return (vol != null) ? vol : mtrl.m_volRate;
        }
    }

    /**
     * Puts on each track the material and extractor for time_us. A track whose material changes
     * gets the new extractor seeked to the clip's point (once per input); with fForce every track
     * is set again. Returns the inputs seeked.
     */
    private Set<CMtInputInfo> UpdateExtractors(long time_us, boolean fForce) {
        Set<CMtInputInfo> seeked = new HashSet<>();
        for (CMtVideoTrk trk : m_videoRdr.m_trackAray) {
            CSeqSrcVideo mtrl = SeekMtrl(trk.m_mtrlList, time_us);
            CMtInputInfo info = InfoOf(mtrl);
            MediaExtractor extractor = (info != null) ? info.m_extractor : null;
            if (fForce || trk.m_pipeline.m_extractor != extractor) {
                if (extractor != null && seeked.add(info)) {
                    extractor.seekTo(MtrlTime_us(mtrl, time_us), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }
                trk.UpdateExtractor(fForce, info, mtrl, time_us);
            }
        }
        for (int i = 0; i < m_audioRdr.m_trackAray.size(); i++) {
            CMtAudioTrk aT = m_audioRdr.m_trackAray.get(i);
            if (!aT.m_fEnableTrack) {
                continue;
            }
            CSeqSrcVideo mtrl = SeekMtrl(aT.m_mtrlList, time_us);
            CMtInputInfo info = InfoOf(mtrl);
            MediaExtractor extractor = (info != null) ? info.m_extractor : null;
            if (fForce || aT.m_pipeline.m_extractor != extractor) {
                if (extractor != null && seeked.add(info)) {
                    extractor.seekTo(MtrlTime_us(mtrl, time_us), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }
                if (fForce) {
                    m_audioRdr.UpdateExtractor(aT.m_trackId, null, null, time_us);
                }
                m_audioRdr.UpdateExtractor(aT.m_trackId, info, mtrl, time_us);
                if (mtrl != null) {
                    aT.m_pipeline.m_chVolume = TrackVolume(i, mtrl);
                }
            }
        }
        return seeked;
    }

    /**
     * Sets every track to time_us: extractors seeked to the sync sample before it, then samples
     * decoded and dropped until each track reaches its point.
     */
    private void SeekInternal(long time_us) {
        m_curFrame = PecGrafUtil.CalcTimeUs_to_frame(time_us, m_fps);
        long frameTime_us = PecGrafUtil.CalcFrame_to_timeUs(m_curFrame, m_fps);
        UpdateExtractors(frameTime_us, true);
        for (int step = 0; step < SEEK_SYNC_MAX_STEP; step++) {
            boolean fDone = true;
            for (CMtVideoTrk trk : m_videoRdr.m_trackAray) {
                CSeqSrcVideo mtrl = SeekMtrl(trk.m_mtrlList, frameTime_us);
                if (mtrl != null && trk.m_pipeline.m_extractor != null
                        && !m_videoRdr.StepPipilineForSeekTrackSync(trk, m_curFrame, frameTime_us, MtrlTime_us(mtrl, frameTime_us))) {
                    fDone = false;
                }
            }
            for (CMtAudioTrk aT : m_audioRdr.m_trackAray) {
                CSeqSrcVideo mtrl = SeekMtrl(aT.m_mtrlList, frameTime_us);
                if (aT.m_fEnableTrack && mtrl != null && aT.m_pipeline.m_extractor != null
                        && !m_audioRdr.StepPipilineForSeekTrackSync(aT, MtrlTime_us(mtrl, frameTime_us))) {
                    fDone = false;
                }
            }
            if (fDone) {
                break;
            }
        }
        m_videoRdr.LoopUntilDecodeDone();
        for (CMtAudioTrk aT : m_audioRdr.m_trackAray) {
            if (aT.m_fEnableTrack) {
                aT.LoopUntilDecodeDone();
            }
        }
    }

    /**
     * Steps both readers until the frame's samples are all taken by the extractors.
     */
    private void StepFrame(long frame, long time_us) {
        UpdateExtractors(time_us, false);
        for (int i = 0; !m_videoRdr.StepPipeline(frame, false, true); i++) {
            m_audioRdr.StepPipeline(time_us, true);
            if (m_fExit) {
                return;
            }
            if (i > 0 && i % 100 == 0) {
                PecGenUtil.Sleep(1);
            }
        }
        m_audioRdr.StepPipeline(time_us, true);
    }

    private void NotifyProgress(long time_us) {
        if (m_progressCallback != null && m_totalTime_us > 0) {
            m_progressCallback.onProgress(Math.min(1.0, (double) time_us / m_totalTime_us));
        }
    }

    //--------------------------------------------------------------------------------------------
    // renderer
    //--------------------------------------------------------------------------------------------

    /**
     * Encodes the whole sequence at size into an mp4 at destPath, reporting progress per frame.
     * Throws on a source or codec failure; the pipeline is released either way.
     */
    public void RenderExport(String destPath, Size size, CMtOptionClip optionClip) throws IOException {
        m_outputResolution = size;
        m_optionClip = optionClip;
        m_mode = SeqMode.ModeRenderer;
        String path = (destPath != null) ? destPath : m_destPath;
        m_muxRender = new MuxRender(new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4), SampleType.VIDEO, SampleType.AUDIO);
        try {
            synchronized (m_lockSeqData) {
                BuildPipeline(null);
            }
            SeekInternal(0);
            long frame = m_curFrame;
            long time_us = 0;
            for (; ; frame++) {
                time_us = PecGrafUtil.CalcFrame_to_timeUs(frame, m_fps);
                if (time_us >= m_totalTime_us) {
                    break;
                }
                StepFrame(frame, time_us);
                NotifyProgress(time_us);
            }
            FinishRender(frame, time_us);
            NotifyProgress(m_totalTime_us);
        } finally {
            ReleasePipeline();
        }
    }

    /**
     * End of data on both readers: the audio tracks let go of their extractors, and once their
     * decoded sound is mixed an end-of-stream buffer goes to the audio encoder. Steps until both
     * encoders have given their end of stream.
     */
    private void FinishRender(long frame, long time_us) {
        m_videoRdr.m_fEndOfData = true;
        m_audioRdr.m_fEndOfData = true;
        for (CMtAudioTrk aT : m_audioRdr.m_trackAray) {
            if (aT.m_fEnableTrack) {
                m_audioRdr.UpdateExtractor(aT.m_trackId, null, null, time_us);
            }
        }
        boolean fAudioEos = false;
        CStopWatch idle = new CStopWatch();
        idle.Start();
        while (!m_videoRdr.IsFinished() || !m_audioRdr.IsFinished()) {
            m_videoRdr.StepPipeline(frame, false, false);
            m_audioRdr.StepPipeline(time_us, false);
            if (!fAudioEos && IsAudioDrained()) {
                CAudioBuffer eos = new CAudioBuffer();
                eos.bufferIndex = CAudioChBuf.BUFFER_INDEX_END_OF_STREAM;
                eos.presentationTimeUs = time_us;
                synchronized (m_audioRdr.m_filledBuffers) {
                    m_audioRdr.m_filledBuffers.add(eos);
                }
                fAudioEos = true;
            }
            if (idle.CurTime_ms() > 30000) {
                throw new IllegalStateException("The encoders did not finish.");
            }
            PecGenUtil.Sleep(1);
        }
    }

    private boolean IsAudioDrained() {
        for (CMtAudioTrk aT : m_audioRdr.m_trackAray) {
            if (aT.m_fEnableTrack && (aT.m_pipeline.CountUndoneProc() > 0 || !aT.m_pipeline.m_audioBuf.m_filledBuffers.isEmpty())) {
                return false;
            }
        }
        return true;
    }

    //--------------------------------------------------------------------------------------------
    // player
    //--------------------------------------------------------------------------------------------

    /**
     * The player's loop; returns after ExitPlayer, having released the pipeline. It waits for
     * ReadyToPlay and a display holder, builds the pipeline (state Pause), then follows the calls:
     * play paced by the stop watch, pause, seeks, data and surface changes. At the end of the
     * sequence it pauses, and the next start plays from the beginning.
     */
    public void LoopPlayer() {
        m_fLoopRunning = true;
        try {
            Loop();
            m_state = PlayerState.ExitSeq;
            ReleasePipeline();
        } finally {
            m_fLoopRunning = false;
        }
    }

    private void Loop() {
        boolean fAtEnd = false;
        while (!m_fExit) {
            SurfaceHolder holder = m_surfaceHolder;
            if (!m_fReady || holder == null || holder.getSurface() == null) {
                if (m_videoRdr != null) {
                    ReleaseReaders();
                }
                PecGenUtil.Sleep(10);
                continue;
            }
            long seekTo_us;
            synchronized (m_lockSeek) {
                seekTo_us = m_seekTo_us;
                m_seekTo_us = -1;
            }
            if (seekTo_us >= 0 || m_videoRdr == null || m_fRebuild) {
                m_fRebuild = false;
                m_fDataUpdated = false;
                Rebuild(holder, (seekTo_us >= 0) ? seekTo_us : PecGrafUtil.CalcFrame_to_timeUs(m_curFrame, m_fps));
                fAtEnd = false;
            }
            if (m_fDataUpdated) {
                m_fDataUpdated = false;
                synchronized (m_lockSeqData) {
                    m_inputInfoMgr.UpdateList(m_seqData);
                    m_videoRdr.UpdatePipelinesForChgData(m_seqData, m_inputInfoMgr);
                    m_audioRdr.UpdatePipelinesForChgData(m_seqData, m_inputInfoMgr);
                    m_totalTime_us = m_seqData.GetTimeLength_us();
                }
                SeekInternal(PecGrafUtil.CalcFrame_to_timeUs(m_curFrame, m_fps));
            }
            if (m_fSurfaceLocation) {
                m_fSurfaceLocation = false;
                m_videoRdr.updateSurfaceLocation();
            }

            if (!m_fWantPlay) {
                if (m_state == PlayerState.Playing) {
                    m_state = PlayerState.Pause;
                    m_stopWatch.Pause();
                    m_audioRdr.StopAudioTrkMgr();
                    m_audioRdr.OnPlayerStop();
                    m_videoRdr.OnPlayerStop();
                    NotifyProgress(PecGrafUtil.CalcFrame_to_timeUs(m_curFrame, m_fps));
                }
                PecGenUtil.Sleep(10);
                continue;
            }
            if (m_state != PlayerState.Playing) {
                if (fAtEnd) {
                    fAtEnd = false;
                    synchronized (m_lockSeek) {
                        m_seekTo_us = 0;
                    }
                    continue;
                }
                m_state = PlayerState.Playing;
                m_stopWatch.Reset();
                m_stopWatch.Start();
                m_stopWatch.SetTime_us(PecGrafUtil.CalcFrame_to_timeUs(m_curFrame, m_fps));
                m_audioRdr.PlayAudioTrkMgr();
            }

            long time_us = PecGrafUtil.CalcFrame_to_timeUs(m_curFrame, m_fps);
            if (time_us >= m_totalTime_us) {
                fAtEnd = true;
                m_fWantPlay = false;
                NotifyProgress(m_totalTime_us);
                continue;
            }
            StepFrame(m_curFrame, time_us);
            m_curFrame++;
            NotifyProgress(time_us);
            m_stopWatch.WaitTill_us(PecGrafUtil.CalcFrame_to_timeUs(m_curFrame, m_fps));
        }
    }

    /**
     * A new pipeline on holder, set to time_us; a playing player goes on from there.
     */
    private void Rebuild(SurfaceHolder holder, long time_us) {
        synchronized (m_lockSeqData) {
            BuildPipeline(holder);
        }
        SeekInternal(Math.min(time_us, m_totalTime_us));
        long cur_us = PecGrafUtil.CalcFrame_to_timeUs(m_curFrame, m_fps);
        if (m_state == PlayerState.NotReady) {
            m_state = PlayerState.Pause;
        }
        if (m_state == PlayerState.Playing) {
            m_stopWatch.SetTime_us(cur_us);
            m_audioRdr.PlayAudioTrkMgr();
        }
        NotifyProgress(cur_us);
    }
}
