/*
 * Mixes decoded 16-bit PCM from several per-track pipelines into one stream and sends it either to
 * a MediaCodec encoder feeding a MuxRender (renderer mode) or to an AudioTrack through
 * CAudioTrackMgr (player mode). The expected call order is the constructor, then CreatePipeline,
 * then repeated StepPipeline calls (renderer) or the background sound thread (player), and Release
 * last. MixAudio pulls one buffer from each eligible track, sums them into a pooled output buffer
 * and queues it on m_filledBuffers; FeedEncoder or FeedAudioTrack then consumes that queue and
 * returns buffers to m_emptyBuffers. The track named by m_curPtsTrack sets the timestamp of each
 * mix, and DrainEncoder rewrites encoder timestamps to remove AAC priming and keep them
 * increasing.
 */
package roland.co.multitrkvideoseq;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;

public class CMtAudioRdr {

    public static final boolean BACKGROUD_AUDIO_OUT = true;

    /**
     * Results of DrainEncoder: StepPipeline keeps draining while the result is not NONE, so NONE
     * means no more output is ready now, SHOULD_RETRY_IMMEDIATELY means a status or config buffer
     * was handled, and CONSUMED means a data buffer was taken.
     */
    public static final int DRAIN_STATE_NONE = 0;
    public static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
    public static final int DRAIN_STATE_CONSUMED = 2;
    /**
     * Tags every muxer call made here as the audio stream.
     */
    private static final SampleType SAMPLE_TYPE = SampleType.AUDIO;

    private MuxRender m_muxer;
    private MediaCodec m_encoder;

    private MediaFormat m_outputFormat;
    /**
     * Set once from INFO_OUTPUT_FORMAT_CHANGED; a second format change throws, and a data buffer
     * that arrives while it is still null also throws.
     */
    private MediaFormat mActualOutputFormat = null;

    /**
     * Once the encoder emits its end-of-stream buffer this stays true, DrainEncoder returns
     * DRAIN_STATE_NONE at once, and IsFinished reports completion.
     */
    private boolean mIsEncoderEOS = false;
    private boolean m_encoderStarted = false;

    /**
     * Counts the first AAC output buffers up to three; m_primingDelay keeps the timestamp of the
     * last counted one, which is then subtracted from every later timestamp.
     */
    private int m_frameCounter;
    private long m_primingDelay;
    private boolean m_addPrimingDelay;

    private SeqMode m_mode = SeqMode.ModeRenderer;
    private CAudioTrackMgr m_audioTrkMgr = null;
    /**
     * Id from CAudioTrackMgr, registered only in player mode; -1 makes Play, Stop and AudioTrack
     * writes do nothing.
     */
    private int m_audioTrkId = -1;
    private boolean m_audioTrkPlaing = false;

    private CStopWatch m_testTimer = new CStopWatch();
    /**
     * Encoded buffers reach the muxer only while this equals 1.
     */
    private int m_muxCount = 1;
    /**
     * Timestamp of the last sample written to the muxer; a later sample whose timestamp is not
     * greater is moved to this value plus 10 µs.
     */
    private long m_lastEncodePts = 0;

    /**
     * Refreshed by the run watcher after each AudioTrack write in FeedAudioTrack.
     */
    public static boolean m_isAudioUnderrun = false;

    private final MediaCodec.BufferInfo m_bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Both come from the output format and define the mix layout: every mixed buffer holds m_maxCh
     * interleaved 16-bit samples per frame.
     */
    public int m_sampleRate;
    public int m_maxCh;

    private long m_writtenPresentationTimeUs = 0;

    /**
     * Buffer pool: MixAudio takes an empty buffer (or allocates one) and adds the mix to
     * m_filledBuffers; the feed methods poll filled buffers and hand them back here.
     */
    public final Queue<CAudioBuffer> m_emptyBuffers = new ArrayDeque<CAudioBuffer>();
    public final Queue<CAudioBuffer> m_filledBuffers = new ArrayDeque<CAudioBuffer>();
    /**
     * Holds the tail of a mix that did not fit into one encoder input buffer; its
     * presentationTimeUs is the time of the first sample that has not been queued yet.
     */
    private final CAudioBuffer m_overflowBuffer = new CAudioBuffer();
    /**
     * When set and no track pipeline has undone work, FeedAudioTrack reports nothing to write;
     * UpdatePipelinesForChgData clears it.
     */
    public boolean m_fEndOfData = false;

    /**
     * One entry per sequence track, in the order of mtSeqData.Tracks(); UpdatePipelinesForChgData
     * and SetAudioTrackMgr_trkVol rely on that index order.
     */
    public ArrayList<CMtAudioTrk> m_trackAray = new ArrayList<CMtAudioTrk>();

    /**
     * m_trackId (not an index) of the track whose head buffer timestamp times each mix; -1 makes
     * MixAudio adopt the first track that has data.
     */
    private int m_curPtsTrack = -1;

    /**
     * Last gap between mix timestamps, starting at 21000 µs; half of it is the matching margin in
     * MixAudio, e.g. 21000 gives a window of ±10500 µs.
     */
    private long m_lastPtsDelta = 21000L;
    private long m_lastPts = 0;

    private boolean m_fMuteVideo = false;
    private boolean m_fMuteAudio = false;

    /**
     * Volatile because the sound thread reads it while Release clears it from another thread.
     */
    private volatile boolean m_fSoundLoop = false;
    private Thread m_soundThread = null;

    long m_lastWriteTime_ms = 0;
    long m_lastPts_ms = 0;
    private CAudioRunWatcher m_runwatcher;

    /**
     * Reused copy target for AudioTrack writes, replaced only when a mix is longer than the array.
     */
    private short[] m_shortAray = null;

    /**
     * Reads sample rate and channel count from the output format; the run watcher gets the byte
     * rate of 16-bit PCM, e.g. 44100 Hz stereo gives 44100 × 2 × 2 = 176400 bytes per second.
     */
    CMtAudioRdr(MediaFormat outputFormat, MuxRender muxRender, SeqMode audSeMode
            , CAudioTrackMgr audioTrackMgr) {
        m_mode = audSeMode;
        m_audioTrkMgr = audioTrackMgr;

        m_outputFormat = outputFormat;
        m_muxer = muxRender;

        m_sampleRate = m_outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        Log.d("pec", "CMtAudioRdr.init m_outputFormat " + m_outputFormat);
        Log.d("pec", " m_sampleRate = " + m_sampleRate);
        m_maxCh = m_outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

        long bytesPerSec = m_sampleRate * m_maxCh * 2;
        m_runwatcher = new CAudioRunWatcher(bytesPerSec);

    }

    /**
     * Stores the mute flags and pushes them to every track that already has a pipeline.
     */
    void SetMutePart(boolean fMuteVideo, boolean fMuteAudio) {
        m_fMuteVideo = fMuteVideo;
        m_fMuteAudio = fMuteAudio;

        for (CMtAudioTrk aT : m_trackAray) {
            if (aT.m_pipeline != null)
                aT.m_pipeline.SetMutePart(m_fMuteVideo, m_fMuteAudio);
        }
    }

    /**
     * Finds the track by m_trackId and returns false if none matches. If the track timing the mix
     * loses its extractor, m_curPtsTrack is reset so the next mix picks another track rather than
     * waiting on one that will get no more data.
     */
    public boolean UpdateExtractor(int trackId, CMtInputInfo inputInfo, CSeqSrcVideo currentSrcVideo, long curPosition) {
        for (CMtAudioTrk aT : m_trackAray) {
            if (aT.m_trackId == trackId) {
                boolean fActive = ((inputInfo != null) && (inputInfo.m_extractor != null));
                if (m_curPtsTrack == trackId && !fActive) {
                    m_curPtsTrack = -1;
                    Log.d("pec", "Loose m_curPtsTrack " + trackId);
                }
                return aT.UpdateExtractor(inputInfo, currentSrcVideo, curPosition);
            }
        }
        return false;
    }

    /**
     * trkIdx is an index into m_trackAray, not an m_trackId. Nothing changes without an audio track
     * manager.
     */
    public void SetAudioTrackMgr_trkVol(int trkIdx, float chvol) {

        if ((m_audioTrkMgr != null) && (trkIdx >= 0) && (trkIdx < m_trackAray.size())) {
            m_trackAray.get(trkIdx).m_pipeline.m_chVolume = chvol;
        }
    }

    /**
     * Forwards the stop to every track.
     */
    public void OnPlayerStop() {
        for (CMtAudioTrk aT : m_trackAray) {
            aT.OnPlayerStop();
        }
    }

    /**
     * Runs each track's decode loop in turn, so a track starts only after the previous one
     * returns.
     */
    public void LoopUntilDecodeDone() {
        for (CMtAudioTrk aT : m_trackAray) {
            aT.LoopUntilDecodeDone();
        }
    }

    /**
     * Requires the new data to have as many tracks as were built, matched by index; clearing
     * m_fEndOfData lets feeding resume after the change.
     */
    public boolean UpdatePipelinesForChgData(CMtSeqData mtSeqData, CMtInputInfoMgr mtInfoMgr) {
        PecGenUtil.ASSERT(mtSeqData.Tracks().size() == m_trackAray.size());

        for (int i = 0; i < m_trackAray.size(); i++) {
            CMtAudioTrk aT = m_trackAray.get(i);
            CMtSeqTrack aTrk = mtSeqData.Tracks().get(i);

            aT.UpdatePipelinesForChgData(aTrk.MtrlList(), mtInfoMgr);
        }

        m_fEndOfData = false;

        return true;
    }

    /**
     * Starts playback only if a track is registered and not already playing, so repeated calls are
     * harmless.
     */
    public void PlayAudioTrkMgr() {
        if ((m_audioTrkId >= 0) && !m_audioTrkPlaing) {
            m_audioTrkMgr.Play(m_audioTrkId);
            m_audioTrkPlaing = true;

        }
    }

    public void StopAudioTrkMgr() {
        if ((m_audioTrkId >= 0) && m_audioTrkPlaing) {
            m_audioTrkMgr.Stop(m_audioTrkId);
            m_audioTrkPlaing = false;
        }
    }

    /**
     * Builds the encoder, the player-mode AudioTrack, one CMtAudioTrk per sequence track and, in
     * player mode, the sound thread, in that order. Returns false only when the encoder cannot be
     * created; the tracks are still built in that case.
     */
    public boolean CreatePipeline(CMtSeqData mtSeqData, CMtInputInfoMgr mtInfoMgr) {
        boolean rval = true;

        // Resets timestamp state so a rebuilt pipeline starts its timestamps from zero.
        m_lastPts = 0;
        m_lastEncodePts = 0;

        // encoder for mux (write)
        try {
            m_encoder = MediaCodec.createEncoderByType(m_outputFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException isx) {
            rval = false;
        }

        if (rval) {

            Log.d("pec", "CreatePipeline m_outputFormat " + m_outputFormat);
            m_encoder.configure(m_outputFormat, null, null
                    , MediaCodec.CONFIGURE_FLAG_ENCODE);
            Log.d("pec", "CreatePipeline m_outputFormat  OUT " + m_outputFormat);

            // The encoder is configured in both modes but started only for rendering;
            // m_encoderStarted lets Release stop only a started codec.
            if (m_mode == SeqMode.ModeRenderer) {
                m_encoder.start();
                m_encoderStarted = true;
            }
        }

        if (m_mode == SeqMode.ModePlyar) {
            if (m_audioTrkMgr != null) {
                // 16-bit PCM matches the short samples MixAudio produces.
                m_audioTrkId = m_audioTrkMgr.AddAudioTrack_musicStream(m_sampleRate, m_maxCh, AudioFormat.ENCODING_PCM_16BIT);
                m_audioTrkMgr.m_testId = m_audioTrkId;

            }
        }

        for (CMtSeqTrack aTrk : mtSeqData.Tracks()) {
            CMtAudioTrk aT = new CMtAudioTrk();
            aT.CreatePipeline(aTrk.MtrlList(), mtInfoMgr, m_mode, m_outputFormat);

            m_trackAray.add(aT);
        }
        m_testTimer.Restart();

        if (m_mode == SeqMode.ModePlyar) {
            m_fSoundLoop = true;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Loops until Release clears m_fSoundLoop; when FeedAudioTrack has nothing to
                    // write it sleeps 10 ms so the loop does not spin.
                    while (m_fSoundLoop) {
                        if (!FeedAudioTrack())
                            PecGenUtil.Sleep(10);
                    }
                }
            });
            // Highest priority so blocking AudioTrack writes are served promptly and underruns are
            // less likely.
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
            m_soundThread = thread;
        }

        return rval;
    }

    /**
     * The encoder is stopped only if it was started, which happens only in renderer mode. Clearing
     * m_fSoundLoop ends the player thread after its current pass, which is awaited before the
     * tracks are released.
     */
    public void Release() {
        m_fSoundLoop = false;
        if (m_soundThread != null) {
            try {
                m_soundThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join consumed, so callers can still see it.
                Thread.currentThread().interrupt();
            }
            m_soundThread = null;
        }

        // Tracks are released only after the sound thread has ended, so the thread no longer reads
        // their pipelines.
        for (CMtAudioTrk aT : m_trackAray) {
            aT.Release();
        }
        m_trackAray.clear();
        if (m_encoder != null) {
            if (m_encoderStarted) {
                m_encoder.stop();
                m_encoderStarted = false;
            }
            m_encoder.release();
            m_encoder = null;
        }
        m_encoderStarted = false;
    }

    /**
     * Sum of pending work over all track pipelines; zero means every pipeline has finished. Each
     * track must have a pipeline here.
     */
    private int CountUndoneTrackPipeline() {
        int rval = 0;

        for (CMtAudioTrk aT : m_trackAray) {
            rval += aT.m_pipeline.CountUndoneProc();
        }

        return rval;
    }

    /**
     * After a seek the old timing track may no longer lead, so m_curPtsTrack is reset and the next
     * mix picks one again.
     */
    public boolean StepPipilineForSeekTrackSync(CMtAudioTrk aTrk, long seekto_us) {
        boolean rval = aTrk.StepPipilineForSeekSync(seekto_us);
        m_curPtsTrack = -1;
        return rval;
    }

    /**
     * Forwards the adjustment to every track.
     */
    public void AdjustPipeline() {

        for (CMtAudioTrk aT : m_trackAray) {
            aT.AdjustPipeline();
        }
    }

    /**
     * In renderer mode, first drains all ready encoder output without waiting, which frees encoder
     * buffers, then feeds mixes until FeedEncoder returns false. Every track is then stepped (no
     * early exit); the result is true if any track stepped.
     */
    public boolean StepPipeline(long chkTime, boolean fWait) {
        if (m_mode == SeqMode.ModeRenderer) {
            while (DrainEncoder(0) != DRAIN_STATE_NONE) {
                DebugPrn("StepPipeLine - drainEncoder", false);
            }

            while (FeedEncoder(0)) ;
        }

        boolean fStepped = false;
        for (CMtAudioTrk aT : m_trackAray) {
            if (aT.StepPipeline(chkTime, fWait))
                fStepped = true;
        }

        return fStepped;
    }

    /**
     * Produces at most one mixed buffer per call and returns true only if it queued one. It waits
     * (returns false) while any track that may still yield data near the chosen timestamp has none
     * yet.
     */
    private boolean MixAudio(CAInputPipeline[] aInAray) {

        ArrayList<CAInputPipeline> enableTrkArray = new ArrayList<CAInputPipeline>();
        boolean rval = false;

        // In player mode, head buffers whose timestamps the track's judge rejects are discarded
        // until one is accepted or the queue is empty.
        if (m_mode == SeqMode.ModePlyar) {
            for (CAInputPipeline trkPipe : aInAray) {   // drop buffers whose PTS may not be output
                if (trkPipe != null) {
                    while (true) {
                        if (trkPipe.m_audioBuf.m_filledBuffers.size() <= 0)
                            break;
                        CAudioBuffer trkBuf = trkPipe.m_audioBuf.m_filledBuffers.peek();
                        if (trkBuf == null)
                            break;
                        if (trkPipe.m_audioPtsJudge.IsEnableAudioOutPts(trkBuf.presentationTimeUs))
                            break;

                        Log.d("pec", "MixAudio----del: trk " + trkPipe.m_trackId + " pts " + trkBuf.presentationTimeUs);
                        trkPipe.m_audioBuf.m_filledBuffers.poll();
                    }
                }
            }
        }

        Log.d("pec", "m_curPtsTrack = " + m_curPtsTrack);
        // First pass: read the head timestamp of the timing track and of the first track that has
        // data, and bail out if a track with no queued data still has undone work or an extractor,
        // because mixing now would leave it silent for this span.
        long refTrackPts = -1;
        long firstTrackPts = -1;
        int firstTrackId = -1;

        int dataTrCnt = 0;
        for (CAInputPipeline trkPipe : aInAray) {

            if (trkPipe != null) {
                Log.d("pec", "AUDIO BUFFER SIZE = " + trkPipe.m_audioBuf.m_filledBuffers.size() + " " + trkPipe.m_trackId + " (" + m_curPtsTrack + ")");

                if (trkPipe.m_audioBuf.m_filledBuffers.size() > 0) {
                    CAudioBuffer trkBuf = trkPipe.m_audioBuf.m_filledBuffers.peek();
                    if (trkBuf != null) {

                        if (m_curPtsTrack == trkPipe.m_trackId)
                            refTrackPts = trkBuf.presentationTimeUs;
                        if (dataTrCnt == 0) {
                            firstTrackId = trkPipe.m_trackId;
                            firstTrackPts = trkBuf.presentationTimeUs;
                        }

                        dataTrCnt++;
                    }
                } else {
                    if (trkPipe.m_trackId == m_curPtsTrack) { // cur Track with no data
                        if (trkPipe.CountUndoneProc() > 0)
                            return false;
                        if (trkPipe.m_extractor != null)
                            return false;
                    } else {  // other Track with no data
                        if ((trkPipe.CountUndoneProc() > 0) || (trkPipe.m_extractor != null)) {
                            Log.d("pec", "MixAudio------in 0-C ");
                            return false;
                        }
                    }
                }
            }
        }

        // No track has queued data, so there is nothing to mix.
        if (dataTrCnt == 0) {
            Log.d("pec", "MixAudio------in No Data ");
            return false;
        }

        Log.d("pec", "MixAudio dataTrCnt = " + dataTrCnt);

        // The timing track's head timestamp wins; otherwise the first track with data is used and
        // becomes the timing track.
        long presentationTimeUs = (refTrackPts != -1) ? refTrackPts : firstTrackPts;
        if (refTrackPts == -1)
            m_curPtsTrack = firstTrackId; // fall back to the first track with data

        // In renderer mode timestamps must increase: with m_lastPts 100000 and delta 21000, a new
        // 90000 becomes 121000; a new 121333 instead records delta 21333.
        if (m_mode == SeqMode.ModeRenderer) {

            if (presentationTimeUs < m_lastPts) {
                presentationTimeUs = m_lastPts + m_lastPtsDelta;
                Log.d("pec", "ERROR in MixAudio : Illegal PTS");
            } else
                m_lastPtsDelta = presentationTimeUs - m_lastPts;

            m_lastPts = presentationTimeUs;

            Log.d("pec", " m_curPtsTrack = " + m_curPtsTrack + " m_lastPtsDelta = " + m_lastPtsDelta);
        }

        // Second pass uses a window of ± half the last delta, e.g. timestamp 121000 with delta
        // 21000 gives 110500..131500. Tracks whose head is at most 131500 join the mix; an empty
        // track with undone work inside the window makes the mix wait.
        long ptsmargin = m_lastPtsDelta / 2;
        long ptsmin = presentationTimeUs - ptsmargin;
        long ptsmax = presentationTimeUs + ptsmargin;

        boolean fMutiTrReady = true;
        for (CAInputPipeline trkPipe : aInAray) {

            if (trkPipe != null) {
                if (trkPipe.m_audioBuf.m_filledBuffers.size() > 0) {
                    CAudioBuffer trkBuf = trkPipe.m_audioBuf.m_filledBuffers.peek();
                    if (trkBuf != null) {
                        if (trkBuf.presentationTimeUs <= ptsmax) {
                            enableTrkArray.add(trkPipe);
                        }
                    }
                } else {
                    if (trkPipe.ChkUndoneProc(ptsmin, ptsmax)) {
                        fMutiTrReady = false;
                        break;
                    }
                }
            }
        }

        if (!fMutiTrReady) {
            Log.d("pec", "MixAudio Waiting ....");
            // Nothing has been consumed yet, so the same heads are tried again on the next call.
            return rval;
        }

        CAInputPipeline[] aMxInAray = new CAInputPipeline[enableTrkArray.size()];
        for (int i = 0; i < enableTrkArray.size(); i++)
            aMxInAray[i] = enableTrkArray.get(i);

        //////////// Mixing ///////////////////

        CAudioBuffer[] bufMixArray = new CAudioBuffer[aMxInAray.length];

        int[] bufMaxChAray = new int[aMxInAray.length];
        double[] bufZOHAray = new double[aMxInAray.length];
        double[] chvolAray = new double[aMxInAray.length];
        int[] bufPosAray = new int[aMxInAray.length];

        int dataPop = 0;
        int dataSize = 0;

        // Pops one buffer from each joining track. Position is saved and the buffer rewound so
        // mixing reads from the start; the saved position is put back after mixing.
        for (int i = 0; i < aMxInAray.length; i++) {
            CAInputPipeline aTrk = aMxInAray[i];

            if (aTrk != null) {
                CAudioBuffer trkBuf = aTrk.m_audioBuf.m_filledBuffers.poll();

                if (trkBuf != null) {
                    // The decoder buffer index is kept so ReleaseDecoderOutputBuffer can return it
                    // after the mix has been queued to the encoder. One still held from an earlier
                    // mix that was not queued yet is returned first; its samples were copied.
                    if (m_mode == SeqMode.ModeRenderer && aTrk.m_releaseBufferIndex >= 0)
                        aTrk.m_decoder.releaseOutputBuffer(aTrk.m_releaseBufferIndex, false);
                    aTrk.m_releaseBufferIndex = trkBuf.bufferIndex;
                    if (trkBuf.data != null) {

                        Log.d("pec", "MixAudio " + aTrk.m_trackId + " datasize = " + trkBuf.data.limit() + " tr m_maxCh = " + aTrk.m_maxCh);
                        dataPop++;

                        // The output length in shorts comes from the first popped buffer: equal
                        // channels keep its limit, mono 1024 into stereo gives 1024 × 2 = 2048,
                        // and stereo 4096 into mono gives 4096 / 2 = 2048.
                        if (dataPop == 1) {   // dataSize set 1st
                            if (aTrk.m_maxCh == m_maxCh)
                                dataSize = trkBuf.data.limit();
                            else if (aTrk.m_maxCh < m_maxCh) // upmix
                                dataSize = trkBuf.data.limit() * m_maxCh;
                            else   // downmix
                                dataSize = trkBuf.data.limit() / (aTrk.m_maxCh);
                        }
                        bufPosAray[i] = trkBuf.data.position();
                        trkBuf.data.rewind();

                        bufMixArray[i] = trkBuf;
                    } else {
                        bufMixArray[i] = null;
                    }

                    // Volume and channel count are recorded even when the buffer has no data; such
                    // a buffer is skipped in the mixing loop.
                    chvolAray[i] = aTrk.m_chVolume;
                    bufMaxChAray[i] = aTrk.m_maxCh;
                    Log.d("pec", "---MixAudio tr = " + aTrk.m_trackId + " m_chVolume " + aTrk.m_chVolume);
                }
            } else {
                bufMixArray[i] = null;
            }
        }

        // Reuses a pooled buffer when its capacity is enough, otherwise allocates dataSize × 2
        // bytes, i.e. dataSize shorts.
        CAudioBuffer outbuf = m_emptyBuffers.poll();
        if (outbuf == null) {
            outbuf = new CAudioBuffer();
        }
        if ((outbuf.data != null) && (outbuf.data.capacity() < dataSize))
            outbuf.data = null;
        if (outbuf.data == null) {
            outbuf = new CAudioBuffer();
            outbuf.data = ByteBuffer.allocateDirect(dataSize * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        }

        // The limit marks the end of this mix, so a larger pooled buffer gives no stale samples.
        outbuf.data.clear().limit(dataSize);
        Log.d("pec", "MixAudio outbuf capa--->  " + outbuf.data.capacity() + " dataSize " + dataSize);
        PecGenUtil.ASSERT(outbuf.data.capacity() >= dataSize);
        outbuf.presentationTimeUs = presentationTimeUs;

        //// mixing
        Log.d("pec", "m_maxCh = " + m_maxCh);
        for (int i = 0; i < bufMixArray.length; i++)
            Log.d("pec", " bufMaxChAray[" + i + "] = " + bufMaxChAray[i]);

        // Each output sample sums every track's sample times its volume as a double, then clamps
        // to 16 bits: two tracks at 30000 with volume 1.0 give 60000, written as 32767. A track
        // that runs out early adds nothing further.
        for (int frms = 0; frms < dataSize; frms++) {

            double outData = 0;
            for (int i = 0; i < bufMixArray.length; i++) {
                CAudioBuffer trkBuf = bufMixArray[i];

                if (trkBuf != null) {
                    if (bufMaxChAray[i] == m_maxCh) {
                        if (trkBuf.data.remaining() > 0) {
                            double dval = trkBuf.data.get();
                            outData += dval * chvolAray[i];
                        }
                    } else {
                        // Upmix holds one source sample for a whole output frame: it reads a new
                        // sample only when frms is a multiple of m_maxCh, so mono s0 fills both
                        // stereo slots 0 and 1. bufZOHAray keeps the held value already scaled by
                        // volume.
                        if (bufMaxChAray[i] < m_maxCh) { //upMix
                            if ((frms % m_maxCh) == 0) {
                                if (trkBuf.data.remaining() > 0) {
                                    double dval = trkBuf.data.get();
                                    bufZOHAray[i] = dval * chvolAray[i];
                                }
                            }
                            outData += (bufZOHAray[i]);
                        } else { //downMix
                            if (trkBuf.data.remaining() > 0) {
                                double zohVal = trkBuf.data.get();
                                outData += (zohVal * chvolAray[i]);
                            } else {
                                Log.d("pec", "MIX AUDIO Error ");
                            }

                            if (trkBuf.data.remaining() > 0) // skip the next sample
                                trkBuf.data.get();

                        }
                    }
                }
            }

            if (outData < -32768) {
                outbuf.data.put((short) -32768);
            } else if (outData > 32767) {
                outbuf.data.put((short) 32767);
            } else {
                outbuf.data.put((short) outData);
            }
        }

        //// update
        for (int i = 0; i < aMxInAray.length; i++) {

            CAudioBuffer trkBuf = bufMixArray[i];
            if (trkBuf != null) {
                trkBuf.data.position(bufPosAray[i]);
            }
        }

        // The mix is queued for FeedAudioTrack or FeedEncoder; the popped track buffers themselves
        // are not returned to any pool here.
        m_filledBuffers.add(outbuf);

        rval = true;

        Log.d("pec", "MixAudio------OUT " + outbuf.presentationTimeUs);
        return rval;
    }

    /**
     * Player-mode feed: mixes one block from the enabled tracks' current pipelines, then writes
     * one queued mix to the AudioTrack. Returns false when all data is finished, nothing is
     * queued, or an end-of-stream marker is met, which makes the sound thread sleep.
     */
    public boolean FeedAudioTrack() {
        boolean rval = true;

        CAInputPipeline[] aInArray = new CAInputPipeline[m_trackAray.size()];

        if (m_fEndOfData) {
            int undoneCnt = CountUndoneTrackPipeline();
            if (undoneCnt == 0)
                return false;
        }

        for (int i = 0; i < aInArray.length; i++) {
            CMtAudioTrk aT = m_trackAray.get(i);
            aInArray[i] = (aT.m_fEnableTrack) ? aT.GetCurPipeline() : null;
        }
        MixAudio(aInArray);

        boolean hasOverflow = m_overflowBuffer.data != null && m_overflowBuffer.data.hasRemaining();
        if (hasOverflow) {
            Log.d("pec", "=-=============================== hasOverflow");
        }

        if (m_filledBuffers.isEmpty() && !hasOverflow) {
            return false;
        }

        CAudioBuffer inbuf = null;

        synchronized (m_filledBuffers) {
            inbuf = m_filledBuffers.poll();
        }
        // An end-of-stream marker ends feeding without writing anything.
        if (inbuf.bufferIndex == CAudioChBuf.BUFFER_INDEX_END_OF_STREAM) {
            return false;
        }

        if (inbuf != null) {

            if (m_audioTrkId >= 0) {
                ShortBuffer inputBuffer = inbuf.data;

                // Copies the whole mix from index 0 into the reusable array, since the manager
                // takes a short array and a count.
                int inputLimit = inputBuffer.limit();
                if ((m_shortAray != null) && (m_shortAray.length < inputLimit))
                    m_shortAray = null;
                if (m_shortAray == null)
                    m_shortAray = new short[inputLimit];

                inputBuffer.rewind();
                inputBuffer = inputBuffer.get(m_shortAray, 0, inputLimit);

                int dataSize = inputBuffer.limit();
                // A blocking write paces the sound thread to playback speed.
                m_audioTrkMgr.Write(m_audioTrkId, m_shortAray, dataSize, AudioTrack.WRITE_BLOCKING);

                // The watcher works in bytes, so the short count is doubled.
                m_isAudioUnderrun = m_runwatcher.IsUnderRun(dataSize * 2);
                int delta = m_audioTrkMgr.RemeasureAvgUnderrunCountDelta();
                if (delta > 0)
                    Log.d("pec", "---------------UNDERRUN  " + m_isAudioUnderrun + " val = " + delta);
                m_emptyBuffers.add(inbuf);
            }
        }

        return rval;
    }

    /**
     * Renderer-mode feed: mixes one block, takes an encoder input buffer (false if none within
     * timeoutUs), and queues either leftover overflow or the next mix. Overflow goes first so
     * samples reach the encoder in order; returning true makes StepPipeline call again.
     */
    public boolean FeedEncoder(long timeoutUs) {

        boolean rval = true;

        CAInputPipeline[] aInArray = new CAInputPipeline[m_trackAray.size()];

        if (m_fEndOfData) {
            int undoneCnt = CountUndoneTrackPipeline();

            if (undoneCnt == 0) {
                Log.d("pec", "-------before m_encoder.signalEndOfInputStream()");
                if (m_encoder == null) {
                    Log.d("pec", " m_encoder is NULL!!!!");
                }
                Log.d("pec", "-------after m_encoder.signalEndOfInputStream()");
            }
        }

        for (int i = 0; i < aInArray.length; i++) {
            CMtAudioTrk aT = m_trackAray.get(i);
            aInArray[i] = (aT.m_fEnableTrack) ? aT.GetCurPipeline() : null;
        }
        MixAudio(aInArray);

        boolean hasOverflow = m_overflowBuffer.data != null && m_overflowBuffer.data.hasRemaining();
        if (m_filledBuffers.isEmpty() && !hasOverflow) {
            return false;
        }

        CAudioBuffer inbuf = null;

        int inputBufferIndex = m_encoder.dequeueInputBuffer(timeoutUs);
        if (inputBufferIndex < 0) {
            return false;
        }
        // Viewed as shorts, so queued sizes are position × 2 bytes.
        ShortBuffer inputBuffer = m_encoder.getInputBuffer(inputBufferIndex).asShortBuffer();

        if (hasOverflow) {
            long presentationTimeUs = drainOverflow(inputBuffer);
            Log.d("pec", "audio PTS  (overflow) ----------------> " + String.valueOf(presentationTimeUs));
            m_encoder.queueInputBuffer(inputBufferIndex, 0, inputBuffer.position() * 2, presentationTimeUs, 0);
        } else {
            inbuf = m_filledBuffers.poll();
            // The end-of-stream marker becomes an empty input buffer carrying the end-of-stream
            // flag.
            if (inbuf.bufferIndex == CAudioChBuf.BUFFER_INDEX_END_OF_STREAM) {
                m_encoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                Log.d("pec", "Audio m_encoder.queueInputBuffer  BUFFER_FLAG_END_OF_STREAM");
                return false;
            } else {
                // Remix the data and fill the output
                long presentationTimeUs = remixAndMaybeFillOverflow(inbuf, inputBuffer);

                m_encoder.queueInputBuffer(inputBufferIndex, 0, inputBuffer.position() * 2, presentationTimeUs, 0);
                Log.d("pec", "Audio FeedEncoder = " + String.valueOf(presentationTimeUs));
            }

            // After the mix is queued, each track returns the decoder output buffer it still holds
            // from MixAudio.
            if (inbuf != null) {

                for (CMtAudioTrk aT : m_trackAray) {
                    aT.ReleaseDecoderOutputBuffer();

                }
                m_emptyBuffers.add(inbuf);
            }
        }
        return rval;
    }

    /**
     * Converts an interleaved short count to microseconds: 2048 shorts at 44100 Hz stereo give
     * 2048 × 1000000 / 44100 = 46439, then / 2 = 23219 µs.
     */
    private static long sampleCountToDurationUs(int sampleCount, int sampleRate, int maxCh) {
        return (sampleCount * 1000000L / sampleRate) / maxCh;
    }

    /**
     * Drains the leftover data in {@link #m_overflowBuffer} into the {@code output} buffer and
     * returns the corresponding presentation time.
     *
     * @param output ShortBuffer (of the sink) to which the overflow should be drained. The method
     *               will write as much as it can.
     * @return The corresponding presentation time for the first sample.
     */
    private long drainOverflow(ShortBuffer output) {
        ShortBuffer overflowBuffer = m_overflowBuffer.data;
        int overflowLimit = overflowBuffer.limit();
        int overflowSize = overflowBuffer.remaining();

        Log.d("pec", "overflowLimit=" + String.valueOf(overflowLimit) + " overflowSize=" + String.valueOf(overflowSize) + " position=" + String.valueOf(overflowBuffer.position()));

        // Samples before the current position were already queued, so their duration is added to
        // the stored timestamp.
        long presentationTimeUs = m_overflowBuffer.presentationTimeUs + sampleCountToDurationUs(overflowBuffer.position(), m_sampleRate, m_maxCh);

        output.clear();
        // Temporarily reduce the overflow buffer's limit, counted from its position,
        // so that we don't write beyond the output buffer's capacity.
        overflowBuffer.limit(Math.min(overflowLimit, overflowBuffer.position() + output.capacity()));
        // Copies from the position to the reduced limit and advances the position past what was
        // sent.
        output.put(overflowBuffer);

        // If all leftover samples fit, a zero limit makes hasRemaining false so the next feed
        // takes a new mix; otherwise the limit is restored and the rest waits, e.g. 3000 left with
        // capacity 2048 leaves 952.
        if (overflowSize <= output.capacity()) {
            // Overflow completely drained.
            overflowBuffer.clear().limit(0);
        } else {
            overflowBuffer.limit(overflowLimit);

        }
        return presentationTimeUs;
    }

    /**
     * Copies the data of {@code aBuf} into {@code output}. Data that does not fit into
     * {@code output} is kept in the overflow buffer.
     *
     * @param aBuf           buffer (from the source) to be written.
     * @param output         ShortBuffer (of the sink) into which the data should be drained.
     * @return The presentation time of {@code aBuf}.
     */
    private long remixAndMaybeFillOverflow(CAudioBuffer aBuf, ShortBuffer output) {
        ShortBuffer input = aBuf.data;
        ShortBuffer overflowBuffer = m_overflowBuffer.data;

        long lastOverflowWrittenCount = 0;

        output.clear();

        input.rewind();
        int inputLimit = input.limit();

        // After clear, the output's remaining count equals its capacity.
        if (input.remaining() > output.remaining()) {
            // If there isn't enough room left in the output buffer, fill it, and keep the rest
            // in the overflow buffer.
            input.limit(output.capacity());
            output.put(input);
            input.limit(inputLimit);

            // Duration of the part sent now is the offset of the leftover: 4096 stereo shorts at
            // 44100 Hz into a 2048-short buffer put the leftover at the buffer's timestamp plus
            // 23219 µs.
            lastOverflowWrittenCount = sampleCountToDurationUs(input.position(), m_sampleRate, m_maxCh);

            // The overflow buffer is made, or made larger, when the rest does not fit.
            if (overflowBuffer == null || overflowBuffer.capacity() < input.remaining())
                overflowBuffer = m_overflowBuffer.data = ShortBuffer.allocate(input.capacity());
            // Any earlier overflow content is overwritten; FeedEncoder calls this only when no
            // overflow remains.
            overflowBuffer.clear();
            overflowBuffer.put(input);
            // Flip leaves position 0 and limit at the copied count, the layout drainOverflow
            // expects.
            overflowBuffer.flip();
            // This indicates that the overflow buffer includes the current buffer
            // partially, so we set its PTS.
            m_overflowBuffer.presentationTimeUs = aBuf.presentationTimeUs + lastOverflowWrittenCount;

        } else {
            output.put(input);
        }

        return aBuf.presentationTimeUs;
    }


    /**
     * Takes at most one encoder output buffer and returns a DRAIN_STATE value; handles format
     * changes, codec config and end of stream, and writes data buffers to the muxer with adjusted
     * timestamps.
     */
    private int DrainEncoder(long timeoutUs) {
        if (mIsEncoderEOS) {
            return DRAIN_STATE_NONE;
        }

        int result = m_encoder.dequeueOutputBuffer(m_bufferInfo, timeoutUs);

        switch (result) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                // Should happen before receiving buffers, and should only happen once.
                if (mActualOutputFormat != null) {
                    throw new RuntimeException("Audio output format changed twice.");
                }
                mActualOutputFormat = m_encoder.getOutputFormat();
                // Only AAC output gets its priming frames skipped.
                m_addPrimingDelay = MediaFormat.MIMETYPE_AUDIO_AAC.equals(mActualOutputFormat.getString(MediaFormat.KEY_MIME));
                if (m_muxer != null)
                    m_muxer.setOutputFormat(SAMPLE_TYPE, mActualOutputFormat);
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
        }
        if (result < 0) {
            // Any other negative status is treated as a retry.
            return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }

        if (mActualOutputFormat == null) {
            Log.d("pec", "ERROR Could not determine actual output format.");
            throw new RuntimeException("Could not determine actual output format.");
        }

        if ((m_bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            Log.d("pec", "Audio remixAndMaybeFillOverflow  BUFFER_FLAG_END_OF_STREAM");

            mIsEncoderEOS = true;
            // The end-of-stream buffer is cut to zero size at time 0, so it carries no samples.
            m_bufferInfo.set(0, 0, 0, m_bufferInfo.flags);
        }
        if ((m_bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // Simply ignore codec config buffers.
            m_encoder.releaseOutputBuffer(result, false);
            return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }

        Log.d("pec", "audio PTS DrainEncoder : " + String.valueOf(m_bufferInfo.presentationTimeUs));

        // With AAC, outputs at 0, 23219 and 46439 µs are counted; the third sets m_primingDelay to
        // 46439 and is written at 0, which is then moved to 10 because it is not greater than
        // m_lastEncodePts 0. The next output at 69658 is written at 23219.
        if (m_frameCounter < 3 && m_addPrimingDelay) {
            // Skip AAC priming frames
            m_frameCounter++;
            m_primingDelay = m_bufferInfo.presentationTimeUs;
        }
        if (m_muxCount == 1
                && (m_frameCounter == 3 || !m_addPrimingDelay)) {

            if (!mIsEncoderEOS) {
                long savePts = m_bufferInfo.presentationTimeUs;
                m_bufferInfo.presentationTimeUs -= m_primingDelay;

                if (m_bufferInfo.presentationTimeUs <= m_lastEncodePts) {
                    m_bufferInfo.presentationTimeUs = m_lastEncodePts + 10;
                }

                Log.d("pec", "DrainEncoder Modify PTS " + savePts + " ->" + m_bufferInfo.presentationTimeUs);
                if (m_bufferInfo.presentationTimeUs < 0)
                    m_bufferInfo.presentationTimeUs = 0;
            }

            // m_lastEncodePts advances only when a sample is actually written.
            if (m_mode == SeqMode.ModeRenderer) {
                if (m_muxer != null) {

                    m_lastEncodePts = m_bufferInfo.presentationTimeUs;

                    ByteBuffer outputBuffer = m_encoder.getOutputBuffer(result);
                    m_muxer.writeSampleData(SAMPLE_TYPE, outputBuffer, m_bufferInfo);
                }
            }

        }
        Log.d("pec", "DrainEncoder(audio)---->OK");
        // Each data buffer goes back to the codec, whether or not it was written.
        m_encoder.releaseOutputBuffer(result, false);
        return DRAIN_STATE_CONSUMED;
    }

    /**
     * True once DrainEncoder has seen the encoder's end-of-stream buffer.
     */
    public boolean IsFinished() {
        return mIsEncoderEOS;
    }

    /**
     * Has an empty body, so its calls have no effect.
     */
    void DebugPrn(String msg, boolean flag) {
    }
}
