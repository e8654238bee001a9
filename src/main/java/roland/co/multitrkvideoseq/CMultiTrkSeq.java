/*
 * Wraps a multi-track sequence data object and drives a CMtSeqEngine either as an interactive
 * player or as a one-shot render to a file. Option setters store their value on this instance and
 * return it for chaining; the ones that matter to playback are also pushed into the live engine
 * when one exists. CreatePlayer builds a new engine on the calling thread and runs its LoopPlayer
 * on a dedicated single-thread executor, while start() builds and runs a render engine entirely on
 * a second single-thread executor. Both paths report progress, completion and failure to the
 * Listener, tagged with the stored user id. The sequence data and its lock object are handed to
 * every engine created here.
 */
package roland.co.multitrkvideoseq;

import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//---holds the CMtSeqData whose tracks hold the materials (CSeqSrcVideo, etc.)
//---is in charge of playing, rendering, etc..
//---has methods to render with the output options

public class CMultiTrkSeq {
    private static final String TAG = "CMultiTrkSeq";

    /**
     * One lock object for the instance's whole life: SetSeqData swaps the data but never this
     * object, so every engine built here and every caller of LockSeqData() synchronizes on the
     * same monitor.
     */
    private Object m_lockSeqData = new Object();
    private CMtSeqData m_seqData = null;
    private CMtSeqEngine m_playerEngine = null;
    /**
     * Null means the render size is derived in start() from the first clip's metadata; once
     * derived it is kept here, so later start() calls reuse it until autoOutSize() clears it.
     */
    private Size m_outputResolution = null;
    private String destPath; //---the destination File path
    /**
     * Passed back unchanged in every Listener callback so one listener can tell several instances
     * apart.
     */
    private int m_userId;
    private CMtOptionClip m_optionClip;
    private int bitrate = -1;
    private boolean mute = false;
    private Rotation rotation = Rotation.NORMAL;
    private FillMode m_fillMode = FillMode.PRESERVE_ASPECT_FIT;
    private FillModeCustomItem fillModeCustomItem;
    private int timeScale = 1;
    private boolean flipVertical = false;
    private boolean flipHorizontal = false;
    private long trimStartMs = 0;
    private long trimEndMs = -1;
    private Logger m_logger;
    private ExecutorService executorService;//---created lazily by getExecutorService()
    private ExecutorService executorForPlayer;//---created lazily by getExecutorServiceForPlayer()
    private Listener listener;

    /**
     * Kept even when no engine exists, so CreatePlayer uses the latest holder, and start() renders
     * through a surface-based engine instead of a file-path engine whenever it is non-null.
     */
    SurfaceHolder m_surfaceHolder = null;
    private CAudioTrackMgr m_audioTrkMgr = null;
    /**
     * Stored here and copied into each new engine by CreatePlayer, so the mode survives engine
     * re-creation.
     */
    private boolean m_autoSkipVideoFrame = false;
    private boolean m_fMuteVideo = false;
    private boolean m_fMuteAudio = false;


    /**
     * SetSeqData runs before any engine exists, so it only stores the data here.
     */
    public CMultiTrkSeq() {
        //---Creates this CSeqData Object
        SetSeqData(new CMtSeqData());
    }

    public CMultiTrkSeq(CMtSeqData seqData) {
        //---sets it
        SetSeqData(seqData);
    }

    //---has the Object for the Lock of multiple threads
    public Object LockSeqData() {
        return m_lockSeqData;
    }

    public CMtSeqData SeqData() {
        return m_seqData;
    }

    /**
     * The flags are kept on this instance so a later CreatePlayer applies them to its new engine;
     * a live engine is updated at once.
     */
    public void SetMutePart(boolean fMuteVideo, boolean fMuteAudio)
    {
        m_fMuteVideo = fMuteVideo;
        m_fMuteAudio = fMuteAudio;
        if (m_playerEngine != null) {
            m_playerEngine.SetMutePart(m_fMuteVideo, m_fMuteAudio);
        }
    }

    public boolean GetMuteVideoPart()
    {
        return m_fMuteVideo;
    }

    public boolean GetMuteAudioPart()
    {
        return m_fMuteAudio;
    }

    public void SetUserId(int id) {
        m_userId = id;
    }

    /**
     * Replacing the data does not replace the lock, so code holding LockSeqData() while reading
     * the old data stays consistent with the engine's view.
     */
    public void SetSeqData(CMtSeqData seqData) {
        m_seqData = seqData;
        if (m_playerEngine != null) {//---If the player engine is already created, it is given the new data too
            m_playerEngine.SetSeqData(m_seqData);
        }
    }

    public void NotifyUpdateSeqData() {
        if (m_playerEngine != null) {
            m_playerEngine.NotifyUpdateSeqData();
        }
    }

    public void SetDisplayHolder(SurfaceHolder holder) {
        m_surfaceHolder = holder;
        if (m_playerEngine != null) {
            m_playerEngine.SetDisplayHolder(holder);
        }
    }

    public void UpdateSurfaceLocation() {
        if (m_playerEngine != null) {
            m_playerEngine.SetUpdateSurfaceLocation();
        }
    }

    public void ReadyToPlay() {
        // There is no null check, so this must only be called after CreatePlayer.
        m_playerEngine.ReadyToPlay();
    }

    public CMultiTrkSeq RenderOutPath(String path) {
        this.destPath = path;//---the destination File path
        return this;
    }

    public void ExitPlayer() {
        if (m_playerEngine != null) {
            m_playerEngine.ExitPlayer();
        }
    }

    public void ExitPlayerWait() {
        if (m_playerEngine != null) {
            m_playerEngine.ExitPlayerWait();
        }
    }

    public CMultiTrkSeq audioTrack(CAudioTrackMgr audioTrkMgr) {
        m_audioTrkMgr = audioTrkMgr;
        return this;
    }

    public void SetAudioTracVol(int iTrk, float vol) {
        if (m_playerEngine != null) {
            m_playerEngine.SetAudioTracVol(iTrk, vol);
        }
    }

    public CMultiTrkSeq OptionClip(CMtOptionClip optionClip) {
        m_optionClip = optionClip;
        return this;
    }

    /**
     * The engine field is written directly, so the new size reaches a running player without
     * rebuilding it; start() skips its automatic sizing whenever this is non-null.
     */
    public CMultiTrkSeq size(int width, int height) {//---is a render option
        m_outputResolution = new Size(width, height);
        if (m_playerEngine != null) {
            m_playerEngine.m_outputResolution = m_outputResolution;
        }
        return this;
    }

    public CMultiTrkSeq autoOutSize() {//---is a render option
        m_outputResolution = null;
        if (m_playerEngine != null) {
            m_playerEngine.m_outputResolution = null;
        }
        return this;
    }

    public CMultiTrkSeq videoBitrate(int bitrate) {//---is a render option
        this.bitrate = bitrate;
        return this;
    }

    public CMultiTrkSeq mute(boolean mute) {//---is a render option
        this.mute = mute;
        return this;
    }

    public CMultiTrkSeq flipVertical(boolean value) {//---is a render option
        flipVertical = value;
        return this;
    }

    public CMultiTrkSeq flipHorizontal(boolean value) {
        flipHorizontal = value;//---is a render option
        return this;
    }

    public CMultiTrkSeq rotation(Rotation rotation) {//---is a render option
        this.rotation = rotation;
        return this;
    }

    public CMultiTrkSeq fillMode(FillMode fillMode) {//---is a render option
        m_fillMode = fillMode;
        return this;
    }

    /**
     * Choosing a custom item forces CUSTOM mode, and ReadyCommon also forces CUSTOM whenever an
     * item is set, even if fillMode() was called afterwards with another mode.
     */
    public CMultiTrkSeq customFillMode(FillModeCustomItem fillModeCustomItem) {
        this.fillModeCustomItem = fillModeCustomItem;
        this.m_fillMode = FillMode.CUSTOM;
        return this;
    }

    public CMultiTrkSeq listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Values below 2, including zero and negatives, are turned into 1 by ReadyCommon before a play
     * or render starts.
     */
    public CMultiTrkSeq timeScale(int value) {
        timeScale = value;
        return this;
    }

    public CMultiTrkSeq logger(Logger logger) {
        this.m_logger = logger;
        return this;
    }

    public CMultiTrkSeq trim(long startMs, long endMs) {
        trimStartMs = startMs;
        trimEndMs = endMs;
        return this;
    }

    /**
     * This is created on first use, and again after shutdown in start() or cancel(), so a later
     * start() runs too.
     */
    private ExecutorService getExecutorService() {
        if (executorService == null || executorService.isShutdown()) {
//---If the executorService object does not exist or is shut down, it creates, 
            executorService = Executors.newSingleThreadExecutor();
        }
        return executorService;//---returns executorService instance
    }

    /**
     * This is created on first use, and again after CreatePlayer shut it down at a normal
     * LoopPlayer return, so a later CreatePlayer runs too.
     */
    private ExecutorService getExecutorServiceForPlayer() {
        if (executorForPlayer == null || executorForPlayer.isShutdown()) {//---If the executorForPlayer object does not exist or is shut down, it creates, 
            executorForPlayer = Executors.newSingleThreadExecutor();
        }
        return executorForPlayer;//---returns executorForPlayer instance
    }

    /**
     * With no engine yet the state is reported as NotReady instead of asking a null engine.
     */
    public PlayerState GetPlayerState() {
        if (m_playerEngine != null) {
            return m_playerEngine.GetPlayerState();
        }
        return PlayerState.NotReady;
    }

    public ArrayList<String> GetCurPlayingMtrlPath() {
        ArrayList<String> pathList = new ArrayList<String>();
        // Holds the shared lock so the track and material lists are not walked while another
        // holder of the same lock changes them; only video materials with a non-null path are
        // listed, in track order.
        synchronized (LockSeqData()) {
            for (CMtSeqTrack seqTrack : m_seqData.Tracks()) {
                for (SeqMtrlBase mtrlBase : seqTrack.MtrlList()) {
                    if (mtrlBase instanceof CSeqSrcVideo) {
                        CSeqSrcVideo srcVideo = (CSeqSrcVideo) mtrlBase;
                        if (srcVideo.m_path != null) {
                            pathList.add(srcVideo.m_path);
                        }
                    }
                }
            }
        }
        return pathList;
    }

    /**
     * Returns the state read after the request, so the caller sees whatever the engine reports
     * immediately, and NotReady when no player was created.
     */
    public PlayerState StartPlayer() {
        if (m_playerEngine != null) {
            m_playerEngine.StartPlayer();
        }
        return GetPlayerState();
    }

    public PlayerState PausePlayer() {
        if (m_playerEngine != null) {
            m_playerEngine.PausePlayer();
        }
        return GetPlayerState();
    }

    /**
     * Both seeks are silently ignored when CreatePlayer has not yet built an engine.
     */
    public void SeekByRate(double rate) {
        if (m_playerEngine != null) {
            m_playerEngine.SeekPlayerByRateWithNewPipiline(rate);
        }
    }

    public void SeekPlayerByDeltaTime(long timeMs)
    {
        if (m_playerEngine != null) {
            m_playerEngine.SeekPlayerByDeltaTimeWithNewPipiline(timeMs);
        }
    }

    /**
     * Returns false only for CUSTOM mode without an item; every other gap is filled with a
     * default, so callers must check the result before building an engine.
     */
    private boolean ReadyCommon() {
//---checks the options of this instance, and sets them to default values if possible      
        if (m_logger == null) {
            m_logger = new AndroidLogger();
        }
        if (m_fillMode == null) {
            m_fillMode = FillMode.PRESERVE_ASPECT_FIT;
        }
        // A custom fill mode without its item is reported through onFailed, and false tells the
        // caller not to create or run the engine.
        if (m_fillMode == FillMode.CUSTOM && fillModeCustomItem == null) {
            notifyListenerOfFailure(new IllegalAccessException("FillMode.CUSTOM must need fillModeCustomItem."));
            return false;
        }
        if (fillModeCustomItem != null) {
            m_fillMode = FillMode.CUSTOM;
        }
        // Example: timeScale(0) or timeScale(-3) leaves 1 here, while 2 and above pass through
        // unchanged.
        if (timeScale < 2) {
            timeScale = 1;
        }
        return true;
    }

    /**
     * The given manager and holder replace the stored ones before anything else, so the new engine
     * is built with them even if ReadyCommon later refuses to start.
     */
    public void CreatePlayer(CAudioTrackMgr audioTrckMgr, SurfaceHolder surfaceHolder) {
        m_audioTrkMgr = audioTrckMgr;
        m_surfaceHolder = surfaceHolder;
        ExitPlayer();
        if (m_playerEngine != null) {
            m_playerEngine.ExitPlayer();
            // The old engine gets a fixed 500 ms after the exit request before its reference is
            // dropped and a new one is built.
            PecGenUtil.Sleep(500);
            m_playerEngine = null;
        }
        if (!ReadyCommon()) {
            return;
        }
        // The engine is built here, so ReadyToPlay and the setters reach it at once; only its
        // loop runs on the player executor's thread.
        final CMtSeqEngine engine = new CMtSeqEngine(
                m_lockSeqData,
                m_seqData,
                m_logger,
                m_surfaceHolder,
                m_audioTrkMgr);
        // Assigned before the loop is queued, so setters called right after CreatePlayer returns
        // already reach this engine.
        m_playerEngine = engine;
        engine.SetMutePart(m_fMuteVideo, m_fMuteAudio);
        engine.m_optionClip = m_optionClip;
        engine.m_outputResolution = m_outputResolution;//---is a render option
        engine.SetAutoVideoSkipMode(m_autoSkipVideoFrame);
        // Progress from the engine is forwarded with this instance's user id; the listener field
        // is read at each call, so a listener set later still receives it.
        engine.setProgressCallback(new CMtSeqEngine.ProgressCallback() {
            @Override
            public void onProgress(double progress) {
                if (listener != null) {
                    listener.onProgress(m_userId, progress);
                }
            }
        });
        // The executor has a single thread, so a loop queued while an earlier LoopPlayer still
        // runs waits for it to return.
        getExecutorServiceForPlayer().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    engine.LoopPlayer();
                } catch (Exception e) {

                    // If releasing the pipeline itself throws, the original loop exception is the
                    // one reported, not the release error.
                    try {//---If an exception occurs, it releases the pipeline first
                        engine.ReleasePipeline();
                    } catch (Throwable releaseError) {
                        notifyListenerOfFailure(e);
                        releaseError.printStackTrace();
                        return;//---[Interrupt]
                    }

                    // MediaCodec.CodecException extends IllegalStateException, so it must be
                    // tested before the IllegalStateException branch or it would be logged with
                    // the generic state message.
                    if (e instanceof MediaCodec.CodecException) {
                        m_logger.error(TAG, "This devicel cannot codec with that setting. Check width, height, bitrate and video format.", e);
                        notifyListenerOfFailure(e);
                        return;//---[Interrupt]
                    }

                    if (e instanceof MediaCodec.CryptoException) {
                        m_logger.error(TAG, "ERROR Upon DRM error. ", e);
                        notifyListenerOfFailure(e);
                        return;//---[Interrupt]
                    }

                    if (e instanceof IllegalArgumentException) {
                        m_logger.error(TAG, "ERROR. if the surface has been released (or is invalid), "
                                + "or the format is unacceptable (e.g. missing a mandatory key), "
                                + "or the flags are not set properly ", e);
                        notifyListenerOfFailure(e);
                        return;//---[Interrupt]
                    }

                    if (e instanceof IllegalStateException) {
                        m_logger.error(TAG, "ERROR. if not in the Uninitialized state. ", e);
                        notifyListenerOfFailure(e);
                        return;//---[Interrupt]
                    }
                    // Every failure branch notifies onFailed and returns without shutting the
                    // executor down, so getExecutorServiceForPlayer reuses that same thread next
                    // time.
                    m_logger.error(TAG, "Unable to compose the engine", e);
                    notifyListenerOfFailure(e);
                    return;//---[Interrupt]
                }
                // Reached only when LoopPlayer returns normally; only then is onCompleted sent and
                // the player executor shut down.
                if (listener != null) {
                    listener.onCompleted(m_userId);
                }
                executorForPlayer.shutdown();
            }
        });
    }

    public void SetAutoVideoSkipMode(boolean fAuto)
    {
        m_autoSkipVideoFrame = fAuto;
        if (m_playerEngine != null) {
            m_playerEngine.SetAutoVideoSkipMode(m_autoSkipVideoFrame);
        }
    }

    public boolean GetAutoVideoSkipMode()
    {
        return m_autoSkipVideoFrame;
    }

    /**
     * Returns at once; the render, every check on the data and every listener call run on the
     * render executor's thread.
     */
    public CMultiTrkSeq start() {
        if (!ReadyCommon()) {
            return this;
        }
        getExecutorService().execute(new Runnable() {
            //---This returns executorService instance, then executes on its thread  
            @Override
            public void run() {
                // With no tracks, the listener is told of the failure.
                if (m_seqData.Tracks().size() <= 0) {
                    Log.d("pec", "ERROR: No data at all to start");
                    notifyListenerOfFailure(new IllegalStateException("No data at all to start"));
                    executorService.shutdown();
                    return;//---[Interrupt]
                }
                CMtSeqEngine mtSeqEngine;
                // A set display holder wins over the destination path, so the surface-based
                // constructor is used even when a path was also given.
                if (m_surfaceHolder != null) {
                    mtSeqEngine = new CMtSeqEngine(m_lockSeqData, m_seqData, m_logger, m_surfaceHolder, m_audioTrkMgr);
                    mtSeqEngine.m_optionClip = m_optionClip;
                } else {
                    // With neither a display holder nor a destination path there is nothing to
                    // render to. The listener is told of the failure.
                    if (destPath == null) {
                        PecGenUtil.ASSERT(false);
                        notifyListenerOfFailure(new IllegalStateException("No output to render to"));
                        executorService.shutdown();
                        return;
                    }
                    mtSeqEngine = new CMtSeqEngine(m_lockSeqData, m_seqData, m_logger, destPath);
                    mtSeqEngine.m_optionClip = m_optionClip;
                }
                mtSeqEngine.setProgressCallback(new CMtSeqEngine.ProgressCallback() {
                    @Override
                    public void onProgress(double progress) {
                        if (listener != null) {
                            listener.onProgress(m_userId, progress);
                        }
                    }
                });
                // Only the first material of the first track decides the output size and whether
                // the file is supported; the other tracks are not inspected here.
                CMtSeqTrack seqTrk = m_seqData.Tracks().get(0);
                if (seqTrk.MtrlList().size() == 0) {
                    Log.d("pec", "ERROR: No data in first track");
                    notifyListenerOfFailure(new IllegalStateException("No data in first track"));
                    executorService.shutdown();
                    return;
                }
                SeqMtrlBase mtrlBase = seqTrk.MtrlList().get(0);
                if (mtrlBase instanceof CSeqSrcVideo) {
                    CSeqSrcVideo seqVideo = (CSeqSrcVideo) mtrlBase;
                    String path = seqVideo.m_path;
                    // A metadata read failure gives rotation 0 and no size, so the size check
                    // decides whether the clip is usable.
                    Integer deg = getVideoRotation(path);
                    Size size = getVideoResolution(path);
                    // A null size (missing or unreadable width or height) or a null rotation (missing
                    // rotation metadata) both end in the "File type unsupported" failure below.
                    if (size != null && deg != null) {
                        // The derived size is written into the field, not a local, so it persists
                        // for later renders on this instance.
                        if (m_outputResolution == null) {
                            if (m_fillMode == FillMode.CUSTOM) {
                                m_outputResolution = size;
                            } else {
                                //---a quarter turn swaps width and height of the output
                                Rotation resultRotation = Rotation.fromInt(rotation.getRotation() + deg);
                                if (resultRotation == Rotation.ROTATION_90 || resultRotation == Rotation.ROTATION_270) {
                                    m_outputResolution = new Size(size.getHeight(), size.getWidth());
                                } else {
                                    m_outputResolution = size;
                                }
                            }
                        }
                        // RenderExport runs synchronously on this thread; onCompleted is sent only
                        // after it returns without throwing.
                        try {
                            mtSeqEngine.RenderExport(
                                    destPath,
                                    m_outputResolution,
                                    m_optionClip);
                        } catch (Exception e) {
                            // A codec error gets the extra device hint and then the generic
                            // message as well; all exceptions are reported through onFailed.
                            if (e instanceof MediaCodec.CodecException) {
                                m_logger.error(TAG, "This devicel cannot codec with that setting. Check width, height, bitrate and video format.", e);
                            }
                            m_logger.error(TAG, "Unable to compose the engine", e);
                            notifyListenerOfFailure(e);
                            executorService.shutdown();
                            return;//[Interrupt]
                        }
                        if (listener != null) {
                            listener.onCompleted(m_userId);
                        }
                        executorService.shutdown();
                        return;//[Interrupt]
                    }
                    notifyListenerOfFailure(new UnsupportedOperationException("File type unsupported, path: " + path));
                    executorService.shutdown();
                    return;//[Interrupt]
                }
                // Reached when the first material is not a CSeqSrcVideo, so a sequence starting
                // with any other material type is refused.
                Log.d("pec", "ERROR: Illegal data in first track");
                notifyListenerOfFailure(new IllegalStateException("Illegal data in first track"));
                executorService.shutdown();
            }
        });

        return this;
    }

    /**
     * Without a listener, failures are dropped here; the start() paths also write their own debug
     * log line or logger error for some of them.
     */
    private void notifyListenerOfFailure(Exception e) {
        if (listener != null) {
            listener.onFailed(m_userId, e);
        }
    }

    /**
     * Interrupts a running render and drops any queued one; with no executor yet, one is created
     * and shut down at once, and no listener callback is made here.
     */
    public void cancel() {
        getExecutorService().shutdownNow();
    }

    /**
     * Returns null when the rotation tag is absent and 0 when reading fails, so only a missing tag
     * makes start() refuse the clip.
     */
    private Integer getVideoRotation(String videoFilePath) {
        Integer result = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoFilePath);
            String orientation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (orientation != null) {
                // A non-numeric tag throws NumberFormatException, an IllegalArgumentException, and
                // so yields 0 through the first catch.
                result = Integer.valueOf(orientation);
            }
        } catch (IllegalArgumentException e) {
            m_logger.error(MediaMetadataRetriever.class.getSimpleName(), "getVideoRotation IllegalArgumentException", e);
            // The return inside each catch still runs the finally block, so the retriever is
            // released on every path.
            return 0;
        } catch (RuntimeException e) {
            m_logger.error(MediaMetadataRetriever.class.getSimpleName(), "getVideoRotation RuntimeException", e);
            return 0;
        } catch (Exception e) {
            m_logger.error(MediaMetadataRetriever.class.getSimpleName(), "getVideoRotation Exception", e);
            return 0;
        } finally {
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    m_logger.error(TAG, "Failed to release mediaMetadataRetriever.", e);
                }
            }
        }
        return result;
    }

    private int calcBitRate(int width, int height) {
        // Example: 1280x720 gives 921600 x 7.5 = 6912000; the product is computed in double and
        // then truncated to int.
        final int bitrate = (int) (width * 7.5 * height);
        m_logger.debug(TAG, "bitrate=" + bitrate);
        return bitrate;
    }

    /**
     * Gives null when either dimension tag is missing or reading fails, which start() turns into
     * an unsupported-file failure.
     */
    private Size getVideoResolution(String videoFilePath) {
        Size result = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoFilePath);
            String widthString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Both tags must be present; a file with only one of them is treated the same as one
            // with neither.
            if (widthString != null && heightString != null) {
                int width = Integer.valueOf(widthString);
                int height = Integer.valueOf(heightString);
                result = new Size(width, height);
            }
        } catch (RuntimeException e) {
            // A file that cannot be read, or a non-numeric size tag, gives no size.
            m_logger.error(MediaMetadataRetriever.class.getSimpleName(), "getVideoResolution RuntimeException", e);
        } finally {
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    m_logger.error(TAG, "Failed to release mediaMetadataRetriever.", e);
                }
            }
        }
        return result;
    }

    /**
     * Callbacks come from executor threads, not the thread that called start() or CreatePlayer, so
     * implementations must hand UI work back to their own thread.
     */
    public interface Listener {
        void onProgress(int userId, double progress);

        void onCompleted(int userId);

        void onCanceled();

        void onFailed(int userId, Exception exception);
    }
}
