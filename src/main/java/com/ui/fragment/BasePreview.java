/*
 * An abstract preview fragment that lays out a numbered video template, builds a multi-track
 * sequence player that draws onto a SurfaceView, and ties the playback, seek, volume, mute and
 * zoom controls to it. initView inflates the template, sizes the fixed frame by aspect and
 * orientation, adds the surface, sets up the 0 to 1000 seek bar and the debug labels, and then
 * calls readyPlayer, which creates the audio track manager and the player and hands the sources to
 * SetVideoSource. The player listener posts progress back to the seek bar, the play icon and the
 * time labels on the UI thread. The proxy listener swaps in proxy videos as each one finishes
 * rendering and drives a progress dialog. initData must run before initView, because the layout,
 * the durations and the sources all read listVideo, template_no, template_index, movieNum and
 * aspect.
 */
package com.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ankushgrover.hourglass.Hourglass;
import com.app.BaseFragment;
import com.solritec.moviecombine.CConbineTemplate;
import com.solritec.moviecombine.CombineActivity;
import com.solritec.moviecombine.VideoController;
import com.solritec.moviecombine.f.R;
import com.ui.customview.ZoomLayout;
import com.utils.CommonUtils;
import com.utils.DialogUtil;
import com.utils.SharedPreUtil;
import com.utils.UiThreadExecutor;
import com.widget.FloatSeekBar;

import java.util.ArrayList;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import roland.co.multitrkvideoseq.CAudioTrackMgr;
import roland.co.multitrkvideoseq.CMtOptionClip;
import roland.co.multitrkvideoseq.CMultiTrkSeq;
import roland.co.multitrkvideoseq.CMultiTrkSeqUtilFor4xCam;
import roland.co.multitrkvideoseq.CProxyVideoMgr;
import roland.co.multitrkvideoseq.CStopWatch;
import roland.co.multitrkvideoseq.FillMode;
import roland.co.multitrkvideoseq.PecFileUtil;
import roland.co.multitrkvideoseq.PecGenUtil;
import roland.co.multitrkvideoseq.PlayerState;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**
 * Most view fields, such as seekBar, zoomLayout, topBoard, bottomBoard, tvStart, tvEnd and the
 * part checkboxes, are never assigned in this class, so they must already be set when initView
 * uses them.
 */
public abstract class BasePreview extends BaseFragment {
    /**
     * Playback position bar whose range initView sets to 0..1000. It is also the monitor that
     * onProgress and onDestroy synchronize on, so it must be non-null when either runs.
     */
    protected FloatSeekBar seekBar;
    protected boolean isChangeTime;
    FrameLayout m_containerPreview;
    TextView tvStart, tvEnd;
    RelativeLayout viewLock;
    Button icon_play;
    SeekBar seekBarSound;
    Hourglass timmer;
    protected int aspect;
    protected boolean initTimer;
    int countTime;
    float dest_seek;
    protected boolean isPortrait;
    protected boolean isShow = true;
    /**
     * Index in listVideo of the clip with the longest cut duration, chosen by initTimeEnd. That
     * clip's times are the ones shown in tvStart and tvEnd.
     */
    protected int long_index = 0;
    protected boolean fromTouch;
    protected boolean isPlay = false;
    private boolean fromRewFf = false;
    private int long_duration = 0;
    private int duration;
    protected int template_no, movieNum, template_index;
    private SurfaceView m_SurfaceView;
    private SurfaceHolder m_Holder = null;
    /**
     * Crop while keeping the aspect ratio. readyPlayer passes this mode to the player.
     */
    private final FillMode PlayerFillMode = FillMode.PRESERVE_ASPECT_CROP;
    /**
     * Default surface size. surfaceChanged overwrites both values with the real width and height.
     */
    private int m_surfaceWidth = 720;
    private int m_surfaceHeight = 720;
    private CConbineTemplate m_conTemplate = new CConbineTemplate();
    /**
     * True only between a seek-bar touch start that found the player Playing or Pause and the
     * matching touch stop.
     */
    private boolean m_fEblSeek = false;
    PlayerState m_savedPlayerState = PlayerState.NotReady;
    /**
     * Four yellow labels added to bottomBoard. Only index 0 is written, with one proxy mark per
     * playing file.
     */
    TextView[] m_debugText = null;
    /**
     * Cleared in onPause and set in onResume. onProgress posts UI updates only while this is true.
     */
    public boolean m_fEblUi = true;
    /**
     * Player state that the play button icon currently shows. onProgress compares it with the
     * player's real state and refreshes the icon when they differ, even if progress has not moved.
     */
    private PlayerState m_curUiState = PlayerState.NotReady;

    //for ProxyProgressDialog.
    public final boolean DISABLE_PROXY_PROGRESS = true;
    /**
     * When true, ShowProxyProgressIfNeed and UpdateProxyProgressDlg both return at once.
     */
    public boolean m_fDisableProxyPrg = false;
    /**
     * Guards m_proxyMakingList and the dialog flags, which are touched from proxy callbacks and
     * from UI tasks.
     */
    private Object m_proxyPrgLock = new Object();
    /**
     * Set when some proxies are still rendering. It asks the next UpdateProxyProgressDlg to open
     * the dialog, and it also stops ShowProxyProgressIfNeed from running a second time.
     */
    protected boolean m_fShowProgressWhileMakeProxy = false;
    private boolean m_fShowingProgress = false;
    /**
     * Source paths of every entry in listVideo. Their rendered-proxy count decides when the dialog
     * closes.
     */
    private ArrayList<String> m_proxyMakingList = new ArrayList<String>();
    private CAudioTrackMgr m_audioTrkMgr;
    /**
     * Remaining proxy work measured when the dialog was requested. It is the base for the
     * percentage shown.
     */
    private double m_progressAtShowDlg;
    protected CMultiTrkSeq m_mtPlayer;
    /**
     * Net count of PauseMakeProxy requests. ChkPause waits while it is above zero.
     */
    private int m_proxyPauseCount = 0;
    private boolean m_fPausingProxy = false;
    /**
     * Stopwatch reading at the last posted dialog refresh. onProgRenderProxyVideo uses it to keep
     * refreshes at least 500 ms apart.
     */
    long m_proxyDlgElapseTime = 0;
    CStopWatch m_proxyDlgElapseTimer = new CStopWatch();

    /**
     * Static, so the mute choice outlives this fragment. initView applies it again to the next
     * player and to the checkboxes.
     */
    public static boolean m_fMuteVideo = false;
    public static boolean m_fMuteAudio = false;

    CheckBox plyVideoPart;
    CheckBox plyAudioPart;
    ImageView btnZoom;
    ZoomLayout zoomLayout;
    protected boolean isZoom;

    RelativeLayout topBoard, bottomBoard;

    private GuideView mGuideView;
    private GuideView.Builder builder;

    /**
     * Cloned copies of the caller's controllers, made by initData. handEventDone hands them back.
     */
    public ArrayList<VideoController> listVideo;

    /**
     * Number of surface destructions not yet matched by a new surface. surfaceCreated reattaches
     * the player only while this is positive.
     */
    public int m_surfaceDeleteCnt = 0;

    /**
     * Relative seek by FF_TIME. onRewFF reads the value as seconds and converts it to
     * milliseconds.
     */
    void onFf() {
        onRewFF(getResources().getInteger(R.integer.FF_TIME), 1);
    }

    /**
     * Relative seek by REW_TIME seconds, through the same path as onFf.
     */
    void onRew() {
        onRewFF(getResources().getInteger(R.integer.REW_TIME), 0);
    }

    /**
     * Hides or shows both boards together, so isShow always matches their visibility.
     */
    void showOrHideBoard() {
        if (isShow) {
            isShow = false;
            topBoard.setVisibility(View.GONE);
            bottomBoard.setVisibility(View.GONE);
        } else {
            isShow = true;
            topBoard.setVisibility(View.VISIBLE);
            bottomBoard.setVisibility(View.VISIBLE);
        }
    }

    void eventDone() {
        handEventDone();
    }

    /**
     * Toggles between 1x and 1.5x. 1.5x is the maximum zoom that initView sets, so zooming in goes
     * straight to the limit.
     */
    void zoom() {
        if (isZoom) {
            isZoom = false;
            btnZoom.setImageResource(R.drawable.ic_video_zoom_out3x);
            zoomLayout.getEngine().zoomTo(1, true);
        } else {
            isZoom = true;
            btnZoom.setImageResource(R.drawable.ic_video_zoom_in3x);
            zoomLayout.getEngine().zoomTo(1.5f, true);
        }

    }

    /**
     * Also records Pause as the shown state, so onProgress can tell whether the icon is out of
     * date.
     */
    private void ChangeToPlayIcon() {
        icon_play.setBackgroundResource(android.R.drawable.ic_media_play);
        m_curUiState = PlayerState.Pause;
    }

    private void ChangeToPauseIcon() {
        icon_play.setBackgroundResource(android.R.drawable.ic_media_pause);
        m_curUiState = PlayerState.Playing;
    }

    void eventPlayVideoPart() {
        Log.d("pec", "click eventPlayVideoPart");
        SetPlayPartProc(true);
    }

    void eventPlayAudioPart() {
        Log.d("pec", "click eventPlayAudioPart");
        SetPlayPartProc(false);
    }

    /**
     * Keeps at least one part playing. If both boxes end up unchecked, the other box is checked
     * again. revertVideo is true when the video box was clicked. Example: video on, audio off, and
     * the user unchecks video. Both flags are now false and revertVideo is true, so audio is
     * checked again, giving mute video = true and mute audio = false.
     */
    void SetPlayPartProc(boolean revertVideo) {
        boolean fPlayVideo = plyVideoPart.isChecked();
        boolean fPlayAudio = plyAudioPart.isChecked();
        if ( !fPlayVideo && !fPlayAudio ){
            if ( revertVideo ){
                fPlayAudio = true;
                plyAudioPart.setChecked(true);
            }else{
                fPlayVideo = true;
                plyVideoPart.setChecked(true);
            }
        }
        m_fMuteVideo = !fPlayVideo;
        m_fMuteAudio = !fPlayAudio;
        // Before readyPlayer has made a player, only the static flags change. initView applies
        // them once the player exists.
        if ( m_mtPlayer != null ) {
            m_mtPlayer.SetMutePart(m_fMuteVideo, m_fMuteAudio);
        }
    }

    /**
     * Only the Pause and Playing states toggle. Any other state leaves the player and the icon
     * unchanged. m_mtPlayer must already exist.
     */
    void eventPlay() {
        PlayerState state = m_mtPlayer.GetPlayerState();
        if ( state == PlayerState.Pause ) {
            m_mtPlayer.StartPlayer();
            isPlay = true;
            ChangeToPauseIcon();
        } else if ( state == PlayerState.Playing ) {
            m_mtPlayer.PausePlayer();
            isPlay = false;
            ChangeToPlayIcon();
        }
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        super.initView(inflater);
        DialogUtil.getInstance().dismissDialog();
        zoomLayout.getEngine().setOverPinchable(true);
        zoomLayout.getEngine().setOverScrollHorizontal(true);
        zoomLayout.getEngine().setOverScrollVertical(true);
        zoomLayout.getEngine().setMaxZoom(1.5f, 1);
        zoomLayout.getEngine().setMinZoom(1.0f, 1);
        View view;
        // The layout name is "template_" plus template_no padded to three digits, so template_no 7
        // gives "template_007". getIdentifier returns 0 when no such layout exists.
        int layoutId = getResources().getIdentifier("template_"
                + String.format("%03d", template_no), "layout", mContext.getPackageName());
        view = getLayoutInflater().inflate(layoutId, null);

        viewLock = view.findViewById(R.id.view_lock);
        viewLock.setVisibility(View.GONE);
        fixed_FL = view.findViewById(R.id.fixed_FL);
        logo = view.findViewById(R.id.logo_app);
        fixed_FL.setBackgroundColor(getResources().getColor(R.color.black));
        fixed_FL.setAspect(aspect);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) fixed_FL.getLayoutParams();
        // In landscape with an aspect other than 16:9, the frame fills the height and its width
        // follows the aspect. Otherwise it fills the width.
        if (!isPortrait && aspect != getResources().getInteger(R.integer.ASPECT_16_9)) {
            param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            param.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        fixed_FL.setLayoutParams(param);
        fixed_FL.invalidate();

        m_SurfaceView = new SurfaceView(getContext());
        m_Holder = m_SurfaceView.getHolder();
        // The callback is registered before the view is added, so the first surfaceCreated is not
        // missed.
        m_Holder.addCallback(m_Callback);
        m_containerPreview.addView(m_SurfaceView);
        // Assumes the first child of fixed_FL is a ConstraintLayout. The cast throws otherwise.
        ConstraintLayout layout = (ConstraintLayout) fixed_FL.getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof FrameLayout) {
                VideoController controller = listVideo.get(i);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            }
        }

        isPlay = false;
        initTimeEnd();
        // With a max of 1000, progress divided by max gives a rate from 0 to 1 in steps of 0.001.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                Log.d("pec", "onProgressChanged 0-----" + String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                m_fEblSeek = false;
                if (m_mtPlayer != null) {
                    if (seekBar == seekBar) {
                        PlayerState state = m_mtPlayer.GetPlayerState();
                        if (state == PlayerState.Playing || state == PlayerState.Pause) {
                            m_savedPlayerState = state;
                            m_fEblSeek = true;
                            Log.d("pec", "OnStartSeekBar >>>>>>");
                        }
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (m_fEblSeek) {
                    if (BasePreview.this.seekBar == seekBar) {
                        if (!m_fEblSeek) return;
                        if (m_mtPlayer != null) {
                            {
                                Log.d("pec", "onProgressChanged 1-----" + String.valueOf(BasePreview.this.seekBar.getProgress()));
                                m_mtPlayer.SeekByRate((double) BasePreview.this.seekBar.getProgress() / (double) BasePreview.this.seekBar.getMax());
                            }
                        }
                    }
                    Log.d("pec", "<<<<<< OnStopSeekBar");
                    // Disarms seeking, so the next drag must pass the state check again.
                    m_fEblSeek = false;
                }
            }
        });
        checkLogo();
        {
            // Four debug labels stacked vertically inside bottomBoard.
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            bottomBoard.addView(linearLayout);
            m_debugText = new TextView[4];
            for (int i = 0; i < m_debugText.length; i++) {
                m_debugText[i] = new TextView(mContext);
                m_debugText[i].setTextColor(Color.YELLOW);
                m_debugText[i].setText("");
                linearLayout.addView(m_debugText[i],
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        // After the player exists, the static mute flags are sent to it and mirrored on the
        // checkboxes. A new preview therefore opens with the last part selection.
        readyPlayer();
        if (m_mtPlayer != null) {
            m_mtPlayer.SetMutePart(m_fMuteVideo, m_fMuteAudio);
            plyVideoPart.setChecked( !m_fMuteVideo );
            plyAudioPart.setChecked( !m_fMuteAudio );
        }
    }

    /**
     * Scans the first movieNum clips, which must not exceed listVideo's size, for the longest cut.
     * Because the comparison is strict, a tie keeps the earlier index. For durations 3000, 5000
     * and 5000, long_index becomes 1. If no duration is above zero, long_index keeps its previous
     * value.
     */
    protected void initTimeEnd() {
        long_duration = 0;
        for (int i = 0; i < movieNum; i++) {
            int duration = listVideo.get(i).getCutMilliSecDuration(template_index);
            if (long_duration < duration) {
                long_duration = duration;
                long_index = i;
            }
        }
        tvEnd.setText(listVideo.get(long_index).getCutRemainTime(0f, template_index));
        tvStart.setText(listVideo.get(long_index).getCutPreviewTime(0f, template_index));
    }

    @Override
    public void onDestroy() {
        synchronized (seekBar) {
            super.onDestroy();
            if (timmer != null)
                timmer.stopTimer();
            ((CombineActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            if (m_mtPlayer != null)
                m_mtPlayer.ExitPlayer();
            if (m_audioTrkMgr != null)
                m_audioTrkMgr.OnTerminate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("pec", "onPause -pec-----");
        m_fEblUi = false;

        if (m_mtPlayer != null) {
            m_mtPlayer.PausePlayer();
            PecGenUtil.Sleep(200);
        }
    }

    // 音量条显示，可调整
    protected void initialiseSeekBarSound() {

        int maxVolume = m_audioTrkMgr.GetMaxTotalVol();
        int curVolume = m_audioTrkMgr.GetCurTotalVol();
        Log.d("pec", "VOLUME INIT ---------" + String.valueOf(curVolume));
        Log.d("pec", "maxVolume ----------- " + String.valueOf(maxVolume));
        seekBarSound.setMax(maxVolume);
        seekBarSound.setProgress(curVolume);
        seekBarSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("pec", "VOLUME-----> " + String.valueOf(progress));
                m_audioTrkMgr.SetTotalVol(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    // Hides the number labels and overlay rows of a template frame
    private void templateNumInvisible(FrameLayout frame) {
        // TextViews become INVISIBLE and keep their space, while LinearLayouts become GONE and
        // give theirs up.
        frame.setBackground(null);
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child instanceof TextView) {
                child.setVisibility(View.INVISIBLE);
            } else if (child instanceof LinearLayout) {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing before the player exists. The delta is given in seconds and passed to the
     * player in milliseconds.
     */
    public void onRewFF(int second, int checkRewFF) {
        if (m_mtPlayer != null) {
            // ---msec
            m_mtPlayer.SeekPlayerByDeltaTime( second * 1000 );
        }
    }

    private void allPreviewPause() {
        isPlay = false;
    }

    /**
     * The output size is the template render size divided by the proxy scale, using integer
     * division. For example, 1920x1080 with a scale of 2 gives 960x540. A bitmap watermark clip is
     * attached at the bottom right only when CommonUtils.isUpgradedWithGMP() is false; otherwise
     * null is passed. The player is created with the audio manager and the holder, then given its
     * listener and sources, and only then made ready.
     */
    private void readyPlayer() {
        int proxyScale = CProxyVideoMgr.theProxyScale;
        Size szRender = m_conTemplate.GetRenderSize(aspect);
        Size szOut = new Size(szRender.getWidth() / proxyScale, szRender.getHeight() / proxyScale);
        Log.d("pec", "outSize = " + szOut);
        CMtOptionClip optionClip = CommonUtils.isUpgradedWithGMP() ? null :
                new CMtOptionClip();
        if (optionClip != null) {
            optionClip.m_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_roland_b);
            optionClip.m_bmpPosition = CMtOptionClip.Position.BtmRight;
        }
        m_audioTrkMgr = new CAudioTrackMgr(getContext());
        m_mtPlayer = new CMultiTrkSeq().OptionClip(optionClip);
        m_mtPlayer.fillMode(PlayerFillMode);
        m_mtPlayer.size(szOut.getWidth(), szOut.getHeight());
        m_mtPlayer.CreatePlayer(m_audioTrkMgr, m_Holder);
        m_mtPlayer.listener(m_playerListener);
        SetVideoSource(m_mtPlayer);
        m_mtPlayer.ReadyToPlay();
        if (CombineActivity.UseProxyOnPlay()) {
            DebugDispPlayingTargetFiles();
            ShowProxyProgressIfNeed();
        }
    }

    /**
     * Builds one character per playing file, "*" for a proxy file and "-" for any other. For
     * example, "*-*-" means the first and third files are proxies. The assert holds the file count
     * to at most the four labels.
     */
    private void DebugDispPlayingTargetFiles() {
        Log.d("pec", "DebugDispPlayingTargetFiles ------>IN");
        if (m_debugText != null && m_mtPlayer != null) {
            ArrayList<String> fileList = m_mtPlayer.GetCurPlayingMtrlPath();
            if (fileList != null) {
                PecGenUtil.ASSERT(fileList.size() <= m_debugText.length);
                CProxyVideoMgr pxyVideoMgr = CProxyVideoMgr.GetInstance();
                String marks = "";
                for (int iF = 0; iF < fileList.size(); iF++) {
                    String path = fileList.get(iF);
                    if (pxyVideoMgr.IsProxyFile(mContext, path)) {
                        marks += "*";
                    } else {
                        marks += "-";
                    }
                }
                m_debugText[0].setText(marks);
            }
        }
        Log.d("pec", "DebugDispPlayingTargetFiles ------>OUT");
    }

    /**
     * Requests nest. Each call with true must be matched by one with false, or ChkPause keeps
     * waiting.
     */
    public void PauseMakeProxy(boolean fPause) {
        Log.d("pec", "PauseMakeProxy-----------" + fPause);
        if (fPause) {
            m_proxyPauseCount++;
        } else {
            m_proxyPauseCount--;
        }
    }

    /**
     * Blocks the calling thread, polling every 100 ms while any pause request is open.
     * m_fPausingProxy is true while it waits.
     */
    private void ChkPause() {
        if (m_proxyPauseCount > 0) {
            while (m_proxyPauseCount > 0) {
                // pausing
                Log.d("pec", " ChkPause() Proxy Pausing....");
                m_fPausingProxy = true;
                PecGenUtil.Sleep(100);
            }
            Log.d("pec", " ChkPause() Proxy GOOOOOOO");
        }
        m_fPausingProxy = false;
    }

    /**
     * Resets the pause count, then returns if the dialog is disabled or already requested. The
     * dialog is not shown here. When not every source has a rendered proxy, this only records the
     * starting remaining work and sets the flag that UpdateProxyProgressDlg acts on.
     */
    private void ShowProxyProgressIfNeed() {
        m_proxyPauseCount = 0;
        if (m_fDisableProxyPrg) return;
        if (m_fShowProgressWhileMakeProxy) return;
        synchronized (m_proxyPrgLock) {
            CProxyVideoMgr _proxyVideoMgr = CProxyVideoMgr.GetInstance();
            m_proxyMakingList.clear();
            // Every entry in listVideo is counted here, not only the sources that SetVideoSource
            // passed to the player.
            for (VideoController video : listVideo) {
                String path = PecFileUtil.GetPathFromUri(mContext, video.getUri());
                m_proxyMakingList.add(path);
            }
            int nRenderedVideo = _proxyVideoMgr.CountRenderedVideo(m_proxyMakingList);
            if (nRenderedVideo != m_proxyMakingList.size()) {
                m_fDisableProxyPrg = false;
                m_progressAtShowDlg = _proxyVideoMgr.GetRemainProgress(m_proxyMakingList);
                m_fShowProgressWhileMakeProxy = true;
                m_fShowingProgress = false;
            }
        }
    }

    /**
     * Opens the dialog on the first call after a request. Later calls either close it, once every
     * listed path is rendered, or update its percentage.
     */
    private void UpdateProxyProgressDlg() {
        if (m_fDisableProxyPrg) return;
        synchronized (m_proxyPrgLock) {
            CProxyVideoMgr _proxyVideoMgr = CProxyVideoMgr.GetInstance();
            final DialogUtil instance = DialogUtil.getInstance();
            if (m_fShowProgressWhileMakeProxy && !m_fShowingProgress) {
                instance.showProgess2(mContext, getString(R.string.PROCESSING));
                m_fShowingProgress = true;
                Log.d("pec", "show Progress");
            }
            if (m_fShowingProgress) {
                int nRenderedVideo = _proxyVideoMgr.CountRenderedVideo(m_proxyMakingList);
                if (nRenderedVideo == m_proxyMakingList.size()) {
                    instance.dismissDialog();
                    m_fShowingProgress = false;
                    m_fShowProgressWhileMakeProxy = false;
                    // Pausing the stopwatch makes the next onProgRenderProxyVideo restart it and
                    // reset its baseline instead of refreshing.
                    m_proxyDlgElapseTimer.Pause();
                    Log.d("pec", "dismissDialog");
                    OnCloseProxyProgressDialog();
                } else {
                    // update progress
                    double remain = CProxyVideoMgr.GetInstance().GetRemainProgress(m_proxyMakingList);
                    // The percentage done is taken from the initial remaining work. For an initial
                    // value of 8.0 and 2.0 remaining, the result is 100 - 25 = 75.
                    int update = 100 - (int) (remain / m_progressAtShowDlg * 100);
                    DialogUtil.getInstance().updateProgress(update);
                    Log.d("pec", "updateProgress " + String.valueOf(update));
                }
            }
        }
    }

    /**
     * Empty hook that subclasses can override. It runs right after the proxy dialog is dismissed.
     */
    void OnCloseProxyProgressDialog() {
    }

    /**
     * Passes no more sources than the template has video rectangles. For example, 4 videos on a
     * 3-rectangle template pass 3.
     */
    protected void SetVideoSource(CMultiTrkSeq _mtPlayer) {
        int rectNum = m_conTemplate.GetVideoNumOnTemplate(aspect, template_index);
        int videoSrcNum = Math.min(listVideo.size(), rectNum);
        boolean fUseProxyVideo = CombineActivity.UseProxyOnPlay();
        CMultiTrkSeqUtilFor4xCam.SetVideoSourceToSeq(mContext, _mtPlayer, listVideo, videoSrcNum, template_index, fUseProxyVideo, m_proxyListener, aspect);
    }

    private final CProxyVideoMgr.Listener m_proxyListener = new CProxyVideoMgr.Listener() {
        @Override
        public void onBeginRenderProxyVideo(CProxyVideoMgr.PxyVideo info) {
            Log.d("pec", "onBeginRenderProxyVideo");
        }

        @Override
        public void onDoneRenderProxyVideo(final CProxyVideoMgr.PxyVideo info) {
            Log.d("pec", "onDoneRenderProxyVideo　-----> Ready!!!");
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (info.m_player != null) {
                        CMultiTrkSeqUtilFor4xCam.ReplaceToProxyVideo(info);
                        UiThreadExecutor.runTask("", new Runnable() {
                            @Override
                            public void run() {
                                DebugDispPlayingTargetFiles();
                                UpdateProxyProgressDlg();
                            }
                        }, 0L);
                        info.m_player = null;
                    }
                }
            });
            Log.d("pec", "onDoneRenderProxyVideo　-----> Ready -> Done");
        }

        @Override
        public void onProgRenderProxyVideo(CProxyVideoMgr.PxyVideo video, float progress) {
            Log.d("pec", "onProgRenderProxyVideo: " + String.valueOf(progress));

            // A paused timer is restarted without updating; otherwise update once 500 ms have passed since the last update
            boolean fUpdate = false;
            if (m_proxyDlgElapseTimer.IsPausing()) {
                fUpdate = false;
                m_proxyDlgElapseTime = m_proxyDlgElapseTimer.CurTime_ms();
                m_proxyDlgElapseTimer.Restart();
            } else {
                if (m_proxyDlgElapseTimer.CurTime_ms() >= m_proxyDlgElapseTime + 500) {
                    fUpdate = true;
                }
            }
            if (!fUpdate) {
                return;
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UiThreadExecutor.runTask("", new Runnable() {
                        @Override
                        public void run() {
                            UpdateProxyProgressDlg();
                        }
                    }, 0L);
                }
            });
            // The baseline moves only when a refresh was actually posted.
            m_proxyDlgElapseTime = m_proxyDlgElapseTimer.CurTime_ms();
        }
    };

    private final CMultiTrkSeq.Listener m_playerListener = new CMultiTrkSeq.Listener() {

        @Override
        public void onProgress(int _trackNo, double rate) {
            PlayerState seqState = m_mtPlayer.GetPlayerState();
            if (seekBar != null) {
                synchronized (seekBar) {
                    final int newProg = (int) ((double) seekBar.getMax() * rate);
                    if (seekBar.getProgress() != newProg || m_curUiState != seqState) {
                        Activity activity = getActivity();
                        if (activity != null && m_fEblUi) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (seekBar != null) {
                                        seekBar.setProgress(newProg);
                                        if (seqState == PlayerState.Playing) {
                                            ChangeToPauseIcon();
                                        } else {
                                            ChangeToPlayIcon();
                                        }
                                    }
                                    if (tvStart != null)
                                        tvStart.setText(listVideo.get(long_index).getCutPreviewTime((float) (rate * 100f), template_index));
                                    if (tvEnd != null)
                                        tvEnd.setText(listVideo.get(long_index).getCutRemainTime((float) (rate * 100f), template_index));
                                }
                            });
                        }
                    }
                }
            }
        }

        @Override
        public void onCompleted(int _trackNo) {
            Log.d("pec", "onCompleted()");
        }

        @Override
        public void onFailed(int _trackNo, final Exception error) {
            Log.e("pec", "onFailed() onProgress　" + error.getMessage());
            if (error instanceof MediaCodec.CodecException) {
                Log.e("pec", "PEC ERR! This devicel cannot codec with that setting. Check width, height, bitrate and video format.", error);
            } else if (error instanceof MediaCodec.CryptoException) {
                Log.e("pec", "ERROR Upon DRM error. ", error);
            } else if (error instanceof IllegalArgumentException) {
                Log.e("pec", "ERROR. if the surface has been released (or is invalid), or the format is unacceptable (e.g. missing a mandatory key), or the flags are not set properly ", error);
            } else if (error instanceof IllegalStateException) {
                Log.e("pec", "ERROR. if not in the Uninitialized state. ", error);
            }
            final Handler mainLooperHandler = new Handler(mContext.getMainLooper());
            mainLooperHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.SEQERR_SHORT_OF_MEM)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    builder.show();
                }
            });
        }

        @Override
        public void onCanceled() {
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        Log.d("pec", "onResume -pec-----");
        m_fEblUi = true;
    }

    /**
     * Empty hook for subclasses, called on every surfaceCreated, including the first.
     */
    protected void onCreateSurface() {
    }

    /**
     * Once initialiseSeekBarSound has set its listener, a change here also sets the total volume
     * through SetTotalVol.
     */
    public void updateVolume(int volume) {
        if (seekBarSound != null) {
            seekBarSound.setProgress(volume);
        }
    }

    /**
     * Hands the edited copies back to the activity, then leaves the preview. mContext must be a
     * CombineActivity.
     */
    protected void handEventDone() {
        ((CombineActivity) mContext).refreshData(listVideo);
        getFragmentManager().popBackStack();
    }

    public void handleConfigurationChanged() {
        zoomLayout.getEngine().zoomTo(1f, true);
    }

    /**
     * Unlike initView, this ignores the aspect: portrait always fills the width and landscape
     * always fills the height. Any exception, for example when fixed_FL is still null, is printed
     * instead of thrown.
     */
    public void setAspect(boolean isPortrait) {
        try {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) fixed_FL.getLayoutParams();
            if (isPortrait) {
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                param.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            fixed_FL.setLayoutParams(param);
            fixed_FL.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final SurfaceHolder.Callback m_Callback = new SurfaceHolder.Callback() {

        // On the first creation the count is 0, so the player keeps the holder it got in
        // CreatePlayer. After a destruction the count is 1, so the new holder is attached and the
        // count drops back to 0.
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d("pec", "surfaceCreated -pec-----");
            if (m_mtPlayer != null && m_surfaceDeleteCnt > 0) {
                BasePreview.this.m_Holder = holder;
                m_mtPlayer.SetDisplayHolder(BasePreview.this.m_Holder);
                --m_surfaceDeleteCnt;
            }
            onCreateSurface();
        }

        // Stores the new size and lets the player recompute where it draws.
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d("pec", "surfaceChanged -pec-----");
            m_surfaceHeight = height;
            m_surfaceWidth = width;
            if (m_mtPlayer != null)
                m_mtPlayer.UpdateSurfaceLocation();
        }

        // Detaches the player from the lost surface and counts the loss, so surfaceCreated knows
        // it must reattach.
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d("pec", "surfaceDestroyed -pec-----");
            if (m_mtPlayer != null) {
                m_mtPlayer.SetDisplayHolder(null);
                ++m_surfaceDeleteCnt;
            }
        }
    };

    public BasePreview() {
        super();
    }


    private void initPreview() {

    }

    /**
     * Each controller is cloned, so changes made in the preview stay off the caller's list until
     * handEventDone passes them back. A CloneNotSupportedException from any element reaches the
     * caller. This must run before initView.
     */
    public void initData(ArrayList<VideoController> listVideo, int template_index, int template_no, int movieNum, int aspect, boolean isPortrait) throws CloneNotSupportedException {
        this.listVideo = new ArrayList<>();
        for (int i = 0; i < listVideo.size(); i++) {
            VideoController video = (VideoController) listVideo.get(i).clone();
            this.listVideo.add(video);
        }
        this.template_no = template_no;
        this.template_index = template_index;
        this.movieNum = movieNum;
        this.aspect = aspect;
        this.isPortrait = isPortrait;
    }

    /**
     * The guide appears only once, because the preference flag is written right after it is shown.
     */
    protected void ShowCaseViewIfNeed() {
        if (!SharedPreUtil.getBoolean("seen_coach_mark_prevpage")) {
            showCaseView();
            SharedPreUtil.putBoolean("seen_coach_mark_prevpage", true);
        }
    }

    /**
     * A two-step guide. The first step targets the video checkbox. When it is dismissed, the
     * builder is retargeted to the audio checkbox and shown again. Dismissing the audio step
     * returns, which ends the guide. Any other view id rebuilds and shows the guide with the
     * builder's current settings.
     */
    public void showCaseView() {
        builder = new GuideView.Builder(mContext)
                .setContentText(getString(R.string.COACH_MARK_VIDEO_PREVIEW))
                .setGravity(Gravity.center)
                .setDismissType(DismissType.outside)
                .setTargetView(plyVideoPart)
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        switch (view.getId()) {
                            case R.id.VideoCb:
                                builder.setContentText(getString(R.string.COACH_MARK_AUDIO_PREVIEW)).build();
                                builder.setGravity(Gravity.center).build();
                                builder.setDismissType(DismissType.outside).build();
                                builder.setTargetView(plyAudioPart).build();
                                break;
                            case R.id.AudioCB:
                                return;
                        }
                        mGuideView = builder.build();
                        mGuideView.show();
                    }
                });
        mGuideView = builder.build();
        mGuideView.show();
    }

    /**
     * Runs one command on a MediaPlayer at urgent audio priority, after waiting on a shared
     * barrier so that every thread waiting on it is released together. If the wait is interrupted
     * or the barrier breaks, the command still runs. START is skipped when the player is already
     * playing, PAUSE is skipped when it is not playing, and STOP stops, resets and releases the
     * player.
     */
    private class SyncedCommandService implements Runnable {
        private final CyclicBarrier mCommandBarrier;
        private MediaPlayer mMediaPlayer;
        private MP_COMMAND mCommand;

        public SyncedCommandService(CyclicBarrier barrier, MediaPlayer player, MP_COMMAND command) {
            mCommandBarrier = barrier;
            mMediaPlayer = player;
            mCommand = command;
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            try {
                mCommandBarrier.await();
            } catch (InterruptedException | BrokenBarrierException e) {
                e.printStackTrace();
            }
            switch (mCommand) {
                case START:
                    if (mMediaPlayer.isPlaying()) {
                        return;
                    }
                    mMediaPlayer.start();
                    break;
                case STOP:
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    break;
                case PAUSE:
                    if (!mMediaPlayer.isPlaying()) {
                        return;
                    }
                    mMediaPlayer.pause();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * run acts only on START, STOP and PAUSE. SEEK and RESET fall to the default case and do
     * nothing.
     */
    public enum MP_COMMAND {
        START,
        STOP,
        PAUSE,
        SEEK,
        RESET
    }

}
