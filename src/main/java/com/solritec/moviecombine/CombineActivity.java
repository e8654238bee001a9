/*
 * Runs the combine screen: a ViewPager of template pages takes clips in numbered slots, a
 * segmented control picks the aspect, and buttons open trim, position, volume and preview
 * fragments or start a render. Clip state lives in video_list, which getIntentData fills with
 * clone() results of VideoRecordActivity's shared list and updateTemplate rebuilds from paths sent
 * by broadcast. template_index, aspect and isPortrait travel with that list into each fragment.
 * convertStart sets up a CMultiTrkSeq render whose callbacks post dialogs through handler, and
 * registerDatabase then records the output file in MediaStore.
 */
package com.solritec.moviecombine;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.BaseActivity;
import com.app.Constant;
import com.facebook.appevents.AppEventsLogger;
import com.listener.FragmentListener;
import com.listener.SelectListener;
import com.model.GoMixerProConnect;
import com.rc.controllers.activity.RCActivity;
import com.solritec.moviecombine.f.R;
import com.service.BillingService;
import com.ui.activity.GalaryVideoActivity;
import com.ui.activity.VideoRecordActivity;
import com.ui.fragment.CustomMessageEvent;
import com.ui.fragment.EditPositionFragment;
import com.ui.fragment.EditVolumeFragment;
import com.ui.fragment.PreviewFragment;
import com.ui.fragment.TrimVideoFragment;
import com.utils.CommonUtils;
import com.utils.DialogUtil;
import com.utils.FileUtils;
import com.utils.SharedPreUtil;
import com.utils.UiThreadExecutor;
import com.widget.DialogConfirmCtm;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import roland.co.multitrkvideoseq.CMtOptionClip;
import roland.co.multitrkvideoseq.CMultiTrkSeq;
import roland.co.multitrkvideoseq.CMultiTrkSeqUtilFor4xCam;
import roland.co.multitrkvideoseq.CProxyVideoMgr;
import roland.co.multitrkvideoseq.FillMode;
import roland.co.multitrkvideoseq.PecFileUtil;
import roland.co.multitrkvideoseq.PecGrafUtil;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

import static android.content.ContentValues.TAG;

public class CombineActivity extends BaseActivity
    implements TemplateFragment.TemplateFragmentListener, FragmentListener, SelectListener
{
    /**
     * Static, so the choice is shared by every instance; it defaults to true and getIntentData
     * overwrites it from the "fUseProxyPreview" preference. When true, a proxy video is requested
     * for each clip as clips are loaded.
     */
    static boolean m_fUseProxy = true;

    public static boolean UseProxyOnPlay()
    {
        return m_fUseProxy;
    }

    /**
     * Builds a new TrimVideoFragment on each call, handing it the clip list, the template position
     * and number, the slot count of the shown template, the aspect and the orientation. The field
     * keeps the fragment so volume keys can update it. If initData throws
     * CloneNotSupportedException, the trace is printed and the fragment is never put on screen.
     */
    void trimVideo() {
        logFBEditEvent("open_trimming");
        trimVideoFragment = new TrimVideoFragment();
        try {
            trimVideoFragment.setFragmentListener(this);
            trimVideoFragment.initData(video_list, template_index(), template_no(), getCurrentFragment().getMovieNum(), aspect, isPortrait);
            replaceFragmentScreen(trimVideoFragment);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern as trimVideo, but configured through setters and without the slot count of the
     * shown template.
     */
    void editPosition() {
        logFBEditEvent("open_position");
        editPositionFragment = new EditPositionFragment();
        try {
            editPositionFragment.setFragmentListener(this);
            editPositionFragment.setListVideo(video_list);
            editPositionFragment.setTemplate_index(template_index());
            editPositionFragment.setAspect(aspect, isPortrait);
            editPositionFragment.setTemplate_no(template_no());
            replaceFragmentScreen(editPositionFragment);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a PreviewFragment with the same arguments as trimVideo; the field lets
     * onConfigurationChanged pass later orientation changes to it.
     */
    void startPreview() {
        logFBEditEvent("open_preview");
        previewFragment = new PreviewFragment();
        try {
            previewFragment.setFragmentListener(this);
            previewFragment.initData(video_list, template_index(), template_no(), getCurrentFragment().getMovieNum(), aspect, isPortrait);
            replaceFragmentScreen(previewFragment);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an EditVolumeFragment with the trimVideo arguments; the field lets onKeyDown forward
     * the new stream volume to it.
     */
    void editVolume() {
        logFBEditEvent("open_volume");
        editVolumeFragment = new EditVolumeFragment();
        try {
            editVolumeFragment.setFragmentListener(this);
            editVolumeFragment.initData(video_list, template_index(),  template_no(), getCurrentFragment().getMovieNum(), aspect, isPortrait);
            replaceFragmentScreen(editVolumeFragment);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    void startCovert() {
        convertStart();
    }

    /**
     * Pager position of the shown template, set by both page-change callbacks; per-clip settings
     * such as cut start, angle and matrix are looked up by this index.
     */
    int template_index = 0;
    /**
     * 0 when the square button is checked, 1 for the ratio button and 2 for any other button, as
     * set by the checked-change handler in initEvent.
     */
    int aspect = 0;

    RadioButton square;
    RadioButton portrait;
    RadioButton ratio;
    SegmentedGroup segmentedGroup;
    TemplateFragmentPagerAdapter adapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Becomes true once clips are loaded by fill or updateTemplate; onBackPressed only returns the
     * template and aspect when it is set.
     */
    boolean isFileSelected = false;
    TextView menuPreview;
    TextView menuStart;
    TextView tvTrimming;
    TextView tvVolume;
    TextView tvPosition;
    private Toolbar toolbar;
    PreviewFragment previewFragment;
    EditVolumeFragment editVolumeFragment;
    EditPositionFragment editPositionFragment;
    TrimVideoFragment trimVideoFragment;
    AudioManager audioManager;
    int curVolume;
    int maxVolume;
    TextView tvTitle;
    DialogConfirmCtm m_dialogConfirm;
    /**
     * Clip controllers in slot order: entry j fills slot j + 1 of a template page.
     */
    private ArrayList<VideoController> video_list = new ArrayList<>();
    /**
     * File paths of the chosen clips, taken from the intent extra or from the
     * "receive_video_combine" broadcast; updateTemplate rebuilds video_list from it.
     */
    ArrayList<String> listPathVideo = new ArrayList<>();
    boolean isPortrait;
    boolean fragmentIsShow;
    /**
     * Held false while initView checks a radio button itself, so the checked-change handler does
     * not call resetToggle on every clip for that change.
     */
    private boolean m_eblReset = true;

    private AppEventsLogger logger;

    private String outputDir = "";
    /**
     * Non-null while a render is running: convertStart does nothing when it is set, and the
     * completion and failure callbacks clear it so a new render can start.
     */
    protected CMultiTrkSeq m_mtRender;
    /**
     * Request code for the purchase screen; onActivityResult closes this screen when that screen
     * answers with result code 20.
     */
    public static final int REQUEST_CODE_PURCHASE = 1000;

    /**
     * Sets up the audio manager, the template pager with its tabs and the page listener, then
     * loads clips, shows the coach marks once, and restores stored cut starts.
     */
    @Override
    protected void initView()
    {
        super.initView();
        logger = AppEventsLogger.newLogger(this);
        // Makes the first onPageScrolled call sync the aspect radio buttons and the adapter with
        // aspect, once.
        isInit = true;
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Clears the cancel flag on the shared compressor controller so an earlier cancel does not
        // carry into this screen.
        com.vincent.videocompressor.VideoController.getInstance().setCancel(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Keeps up to ten pages on each side of the current one alive, so template pages keep
        // their slot images while the user swipes.
        viewPager.setOffscreenPageLimit(10);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag, position is the left page in view, so template_index and the
                // button state follow the swipe before a page is selected.
                template_index = position;
                updateBtnState();
                // The radio button matching aspect is checked with m_eblReset lowered around each
                // setChecked call, so the handler in initEvent updates thumbnails without
                // resetting clip toggles.
                if (isInit) {
                    if (aspect == 0) {
                        Log.d("pec", "--Push aspect ---- 0");
                        m_eblReset = false;
                        square.setChecked(true);
                        m_eblReset = true;
                        Log.d("pec", "--Push aspect ---- 1");
                    } else if (aspect == 1) {
                        Log.d("pec", "--Push aspect ---- 0");
                        m_eblReset = false;
                        ratio.setChecked(true);
                        m_eblReset = true;
                        Log.d("pec", "--Push aspect ---- 1");
                    } else {
                        Log.d("pec", "--Push ratio ---- 0");
                        m_eblReset = false;
                        portrait.setChecked(true);
                        m_eblReset = true;
                        Log.d("pec", "--Push ratio ---- 1");
                    }
                    adapter.setAspect(aspect, isPortrait);
                    isInit = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                logFBEditEvent("change_template");
                // The adapter's current fragment must follow the selection, since
                // getCurrentFragment, template_no and updateBtnState all read it.
                adapter.setmCurrentFragment(position);
                template_index = position;
                updateBtnState();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter is built with the aspect read by getIntentData, and the pager opens on the
        // template index from the intent.
        adapter = new TemplateFragmentPagerAdapter(fragmentManager, aspect);
        adapter.setmCurrentFragment(template_index);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(template_index);
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Thumbnails are loaded only when paths arrived with the intent; otherwise the slots stay
        // empty until the broadcast delivers paths.
        if (listPathVideo.size() > 0) {
            fill();
        }
        // The coach marks run once: the flag is stored as soon as they start, so closing the
        // screen midway does not show them again.
        if (!SharedPreUtil.getBoolean("seen_coach_mark_combine")) {
            showCaseView();
            SharedPreUtil.putBoolean("seen_coach_mark_combine", true);
        }
        // For each clip whose cut start in the current template is 0, the int stored under its
        // file path is multiplied by 4 and set as the cut start for indices 0 through 9. Example:
        // a stored 250 gives 1000 ms for all ten; a missing key gives 0, which leaves the cut
        // start at 0.
        for(int i =0; i < video_list.size(); i++){
            if(video_list.get(i).getCutStartMilliSec(template_index) == 0) {
                for(int j=0;j<10;j++) {
                    String key = video_list.get(i).getFilePath();
                    int value = SharedPreUtil.getInt(key, 0);
                    video_list.get(i).setCutStartMilliSec(value * 4,j);

                }
            }
        }

        Log.d("pec", "ENCODER COUNTER = " + PecGrafUtil.GetMaxCountVideoEncoder());

    }

    /**
     * Builds video_list from clone() results of the shared list, so edits made here work on these
     * entries until refreshData writes them back.
     */
    @Override
    protected void getIntentData() {
        super.getIntentData();

        // With no shared clip list, an empty one is made and nothing else here runs: video_list
        // stays empty and the template, aspect and path extras are not read.
        if(VideoRecordActivity.listVideoController == null) {
            VideoRecordActivity.listVideoController = new ArrayList<>();
            return;
        }

        {
            m_fUseProxy = SharedPreUtil.getBoolean("fUseProxyPreview");
        }
        listPathVideo = new ArrayList<>();
        video_list = new ArrayList<>();

        // A clip whose clone fails is skipped, so video_list can hold fewer entries than the
        // shared list.
        for (int i = 0; i < VideoRecordActivity.listVideoController.size(); i++) {
            try {
                VideoController videoController = (VideoController) VideoRecordActivity.listVideoController.get(i).clone();

                video_list.add(videoController);

                if(videoController.getFilePath() != null){
                    Log.d("pec","-----VC Path = " + videoController.getFilePath());
                    Log.d("pec","ANGLE " + videoController.getAngle(0));
                }
                // When proxies are on, the proxy for each clip's source path is requested as soon
                // as the clip is loaded.
                if (UseProxyOnPlay()) {
                    String strFilePathSrc = PecFileUtil.GetPathFromUri(mContext, videoController.getUri());
                    CProxyVideoMgr.GetInstance().GetProxyVideoLock(mContext, strFilePathSrc, null);
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // Template and aspect default to 0 when the intent does not carry them.
        template_index = getIntent().getIntExtra("template", 0);

        Log.d("pec","template_index = " + template_index);
        aspect = getIntent().getIntExtra("aspect", 0);

        // The path list is replaced only when the extra is present; otherwise it stays the empty
        // list made above.
        ArrayList<String> mList = getIntent().getStringArrayListExtra("list_video_combine");
        if (mList != null) {
            listPathVideo = mList;
        }
    }

    /**
     * Volume keys are consumed here and move the music stream one step within 0 to maxVolume, then
     * pass the new value to any volume or trim fragment kept. Example: with maxVolume 15 and the
     * stream at 15, volume up changes nothing but still returns true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            if(curVolume > 0) {
                curVolume--;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
                if (editVolumeFragment != null) {
                    editVolumeFragment.updateVolume(curVolume);
                }
                if (trimVideoFragment != null) {
                    trimVideoFragment.updateVolume(curVolume);
                }
            }
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if(curVolume < maxVolume) {
                curVolume++;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
                if (editVolumeFragment != null) {
                    editVolumeFragment.updateVolume(curVolume);
                }
                if (trimVideoFragment != null) {
                    trimVideoFragment.updateVolume(curVolume);
                }
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the chosen template and aspect to the caller only after clips were loaded; otherwise
     * no result is set before the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (isFileSelected) {
            Intent data = new Intent();
            data.putExtra("template", template_index);
            data.putExtra("aspect", aspect);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    /**
     * Installs the aspect handler and registers the local receiver for clip paths; onDestroy
     * unregisters that receiver.
     */
    @Override
    protected void initEvent() {
        super.initEvent();
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                logFBEditEvent("change_aspect");
                // Any checked id other than square or ratio counts as aspect 2.
                if (checkedId == R.id.square) {
                    aspect = 0;

                } else if (checkedId == R.id.ratio) {
                    aspect = 1;

                } else {
                    aspect = 2;
                }

                // After the adapter takes the new aspect, every clip's thumbnail for each page k
                // is pushed into slot j + 1 of page k, so all pages redraw at once.
                adapter.setAspect(aspect, isPortrait);
                for (int j = 0; j < video_list.size(); j++) {
                    VideoController videoController = video_list.get(j);
                    if(m_eblReset == true)
                        videoController.resetToggle();
                    for (int k = 0; k < adapter.getCount(); k++) {
                        ((TemplateFragment)adapter.getItem(k)).setBitmap(j+1,videoController.getThumbnail(k), k, videoController);
                    }
                }
            }
        });
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver,
                new IntentFilter("receive_video_combine"));

    }

    /**
     * Receives new clip paths: the list is cleared first, so a broadcast without the "video" extra
     * leaves it empty and updateTemplate then clears every slot.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            listPathVideo.clear();
            ArrayList<String> mList = intent.getStringArrayListExtra("video");
            if (mList != null) {
                listPathVideo = mList;
            }
            Log.d("pec","onResume "+listPathVideo);
            updateTemplate();
        }
    };

    /**
     * Starts one thread per path to take each clip's first frame off the UI thread, then posts it
     * to slot video_num + 1. Each path index is also used as an index into video_list, so
     * video_list must hold at least as many clips as listPathVideo.
     */
    private void fill() {
        adapter.clearCache(listPathVideo.size());
        isFileSelected = true;
        for (int j = 0; j < listPathVideo.size(); j++) {
            final int video_num = j;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);

                    final Bitmap firstFrame = video_list.get(video_num).getInitThumbnail();
                    VideoController videoController = video_list.get(video_num);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setMovie(video_num + 1, firstFrame, videoController);
                        }
                    });

                }
            }).start();
        }
    }

    /**
     * Rebuilds video_list from listPathVideo with new controllers, so earlier trim, position and
     * volume settings for those clips are dropped. Each clip's audio sample rate is compared with
     * the previous clip's, and any change is reported in a dialog. Example: rates 48000, 48000 and
     * 44100 set the flag at the third clip and the message lists all three rates.
     */
    private void updateTemplate() {

        CProxyVideoMgr pvm = CProxyVideoMgr.GetInstance();
        adapter.clearCache(listPathVideo.size());

        isFileSelected = true;
        video_list.clear();
        boolean fAudioFreqDiff = false;
        int speedLast = 0;
        for (int j = 0; j < listPathVideo.size(); j++) {
            VideoController videoController = new VideoController(mContext, listPathVideo.get(j));
            // The j > 0 test keeps the first clip from being compared with the starting value 0.
            if(j > 0 && speedLast != videoController.audioSampleRate)
                fAudioFreqDiff = true;
            speedLast = videoController.audioSampleRate;

            videoController.setFilePath(listPathVideo.get(j));
            video_list.add(videoController);
            final int video_num = j;


            // The thumbnail and adapter update are queued through UiThreadExecutor with no delay,
            // each task holding this iteration's controller and slot number.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    final Bitmap firstFrame = videoController.getInitThumbnail();
                    adapter.updateMovie(video_num + 1, firstFrame, videoController, template_index());
                }
            }, 0L);

            if(UseProxyOnPlay())
            {
                pvm.GetProxyVideoLock(mContext, listPathVideo.get(j), null);
            }
        }

        updateBtnState();
        if(fAudioFreqDiff == true)
        {
            String strMsg = getString(R.string.SEQERR_UNEVEN_AUDIO_FREQ);
            for(VideoController vc: video_list)
            {
                strMsg += "\n  " + vc.audioSampleRate + " Hz";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setMessage(strMsg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // User clicked OK button
                        }
                    });

            builder.show();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_combine;
    }

    /**
     * Resets the screen labels from string resources; onResume calls it each time the screen
     * returns.
     */
    private void setUpView(){
        tvTitle.setText(getString(R.string.COMPOSITION_TITLE));
        menuPreview.setText(getString(R.string.COMPOSITION_PREVIEW_BUTTON));
        menuStart.setText(getString(R.string.TUTORIAL_PAGE5_START_TITLE));
        square.setText(getString(R.string.COMPOSITION_ASPECT_SEGUMENTED_SQUARE));
        tvTrimming.setText(getString(R.string.COMPOSITION_TRIMMING_BUTTON));
        tvVolume.setText(getString(R.string.COMPOSITION_VOLUME_SETTING_BUTTON));
        tvPosition.setText(getString(R.string.COMPOSITION_POSITION_SETTING_BUTTON));
    }

    /**
     * True between onResume and onPause; the render completion callback reads it to choose between
     * showing its message now or leaving it for onResume.
     */
    boolean isResume;
    boolean isInit;
    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }
    /**
     * When set, onResume clears the compressor's cancel flag and shows the failure message once.
     */
    boolean isCancel;
    /**
     * Set by the render completion callback when the screen was not in front; onResume then shows
     * the success text for the platform version and clears it.
     */
    boolean isSuccess;
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onResume() {

        super.onResume();
        Log.e("resume", "true");
        setUpView();
        isResume = true;
        updateBtnState();
        if (isCancel) {
            com.vincent.videocompressor.VideoController.getInstance().setCancel(false);

            isCancel = false;
            DialogUtil.getInstance().showDialogInfo(getResources().getString(R.string.COMPOSITION_DIALOG_MESSAGE_FAILURE), mContext);
        }
        if (isSuccess) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                DialogUtil.getInstance().showDialogInfo(getResources().getString(R.string.combine_video_success_api30), mContext);
            }else {
                DialogUtil.getInstance().showDialogInfo(getResources().getString(R.string.combine_video_success), mContext);
            }

            isSuccess = false;
        }

        // Same cut-start restore as in initView, so clips added while away pick up stored values
        // too.
        for(int i =0; i < video_list.size(); i++){
            if(video_list.get(i).getCutStartMilliSec(template_index) == 0) {
                for(int j=0;j<10;j++) {
                    String key = video_list.get(i).getFilePath();
                    int value = SharedPreUtil.getInt(key, 0);
                    video_list.get(i).setCutStartMilliSec(value * 4,j);

                }
            }
        }
        // The gallery's finish type is read once and reset to 0 below, so the timing hint appears
        // only on the first resume after a single-clip selection, and not at all once the user
        // checks the hide box.
        if(GalaryVideoActivity.m_finishType == 0)
        {}
        else if (GalaryVideoActivity.m_finishType == 1) // 1x select
        {
            if (!SharedPreUtil.getBoolean("hide_msg_howto_adjust_time")) {
                m_dialogConfirm = new DialogConfirmCtm(mContext, this);
                m_dialogConfirm.setTitleDialog(R.string.COACH_HOW_TO_ADJUST_TIMING);
                m_dialogConfirm.show();
            }
        }
        GalaryVideoActivity.m_finishType = 0;
    }

    /**
     * Only the purchase screen's result code 20 is acted on: it is passed on to this screen's
     * caller and the screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PURCHASE && resultCode == 20) {
            setResult(20);
            finish();
        }
    }

    /**
     * Called back by the hint dialog created in onResume; it reads m_dialogConfirm, so it relies
     * on that dialog having been made there.
     */
    @Override
    public void onSelect() {
        boolean isChecked = m_dialogConfirm.IsCheckedCheckbox();
        SharedPreUtil.putBoolean("hide_msg_howto_adjust_time", isChecked);
        Log.d("pec","---------------------------ON SELECTTTTTT "+isChecked);
    }

    /**
     * Opens the clip picker for a slot, except that templates with index above 2 ask for a
     * purchase when the purchase, the "buy_checked" flag and the GoMixer Pro connection are all
     * absent. Example: index 3 with none of them shows the upgrade dialog; index 2 always opens
     * the gallery.
     */
    @Override
    public void on_fixedFL(int templateIndex)
    {

        if (templateIndex > 2 && !BillingService.isLtkPurchased()
                && SharedPreUtil.getBoolean("buy_checked") == false
                && VideoRecordActivity.GOMIXER_PRO_CONNECT == false
            )
        {
            DialogUtil.showConfirmDialog(
                    mContext
                    , 0
                    , R.string.SETTING_PURCHASE_TITLE
                    , R.string.COMMON_DIALOG_UPGRADE
                    , R.string.COMMON_DIALOG_CANCEL
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {

                            RCActivity.Helper.INSTANCE.startPurchase(CombineActivity.this, REQUEST_CODE_PURCHASE, false);

                        }
                    }
                    , new DialogInterface.OnClickListener()
                    {
                        public void onClick(final DialogInterface dialog, int which)
                        {
                            return;
                        }
                    }
                    , false
                    , null);

        }
        else
        {
            logFBEditEvent("open_video_selector");
            // The gallery gets the current paths and the slot count of the shown template.
            GalaryVideoActivity.start(mContext, Constant.SELECT_VIDEO_COMBINE, listPathVideo, getCurrentFragment().getMovieNum());
            SharedPreUtil.putBoolean("mark_galerry_screen", false);
            isSuccess = false;
        }
    }

    /**
     * Enables the five edit and start buttons only when the clips fill every slot of the shown
     * template and the template is unlocked. Example: a four-slot template with three clips
     * disables them; any template past index 1 disables them until isUpgradedWithGMP returns true.
     */
    public void updateBtnState() {
        boolean enable = getCurrentFragment().getMovieNum() <= video_list.size();
        if(CommonUtils.isUpgradedWithGMP() == false && template_index > 1)
            enable = false;
        menuPreview.setEnabled(enable);
        menuStart.setEnabled(enable);
        tvTrimming.setEnabled(enable);
        tvVolume.setEnabled(enable);
        tvPosition.setEnabled(enable);
    }

    /**
     * The adapter's current fragment is cast to TemplateFragment, so every page it returns must be
     * one.
     */
    public TemplateFragment getCurrentFragment() {
        return (TemplateFragment) adapter.getCurrentFragment();
    }

    /**
     * Template number reported by the shown page, passed to fragments next to the pager index.
     */
    private int template_no() {
        return ((TemplateFragment)adapter.getCurrentFragment()).getTempNo();
    }

    private int template_index() {
        return template_index;
    }

    /**
     * Width available for a template's preview: screen width minus padding in portrait; in
     * landscape, screen height minus toolbar height and padding, scaled by 16/9 when aspect equals
     * the ASPECT_16_9 resource. Multiplying before dividing keeps precision, e.g. height 1080,
     * toolbar 168 and padding 48 give 864, then 1536. With no toolbar the landscape result stays
     * 0.
     */
    private int matrixBasedWidth(int padding)
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        int matrixBasedWidth = 0;
        if (isPortrait == true)
        {
            matrixBasedWidth = size.x - padding;
        }
        else
        {
            if(toolbar != null)
                matrixBasedWidth = size.y - toolbar.getHeight() - padding;

            if (aspect == getResources().getInteger(R.integer.ASPECT_16_9))
            {
                matrixBasedWidth = matrixBasedWidth * 16 / 9;
            }
        }
        return matrixBasedWidth;
    }

    /**
     * For each clip, takes its thumbnail at the cut start of the current template, rotates it by
     * the stored angle when a matrix exists, saves it on the clip, and sends the matrix, width and
     * image to the shown page on the UI thread.
     */
    public void updateTemplateThumbnail()
    {
        new HandlerThread("background").start();

        for (int j = 0; j < video_list.size(); j++)
        {
            final int video_num = j;

            UiThreadExecutor.runTask("", new Runnable()
            {
                @Override
                public void run()
                {
                    // The list can change between queuing and running, so the slot index is
                    // checked again before use.
                    if (video_list.size() > 0 && video_num < video_list.size())
                    {
                        final VideoController vCtr = video_list.get(video_num);
                        Bitmap bitmap = vCtr.getThumbnailCutStart(template_index());
                        if (vCtr.getMatrix(template_index()) != null && bitmap != null)
                        {
                            Matrix matrix = new Matrix();
                            // Rotation is about the bitmap's center, and createBitmap with
                            // filtering returns a new bitmap sized to hold the rotated image.
                            matrix.setRotate(vCtr.getAngle(template_index()), bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        }
                        vCtr.setBitmap(bitmap, template_index());

                        final Bitmap finalBitmap = bitmap;

                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                getCurrentFragment().updateMatrix(video_num, vCtr.getMatrix(template_index()),
                                        matrixBasedWidth(convertDp2Px(16, CombineActivity.this)), finalBitmap);
                            }
                        });
                    } // if (video_list.size() >
                } // public void run()
            }, 0L);
        }
    }


    /**
     * Pushes the current aspect and orientation to every template page through the adapter.
     */
    public void updateLayout()
    {
        adapter.setAspect(aspect, isPortrait);
    }

    /**
     * Only landscape and portrait change isPortrait; any other reported orientation keeps the last
     * value. Open preview and position fragments get the new orientation before the pages
     * relayout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("config", "change");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
           isPortrait = false;
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }
        if (previewFragment != null) {
            previewFragment.setAspect(isPortrait);
        }
        if (editPositionFragment != null) {
            editPositionFragment.setAspect(isPortrait);
        }

        updateLayout();
    }

    public File GetAndroidMoviesFolder()
    {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    /**
     * Builds a path in the shared Movies folder from a year-month, day and time stamp followed by
     * "Pec4XCamera.mp4".
     */
    public String GetVideoOutFilePath_forPecTest()
    {
        String strFolder = GetAndroidMoviesFolder().getAbsolutePath();
        String timeStamp = new SimpleDateFormat("yyyyMM_dd-HHmmss").format(new Date());
        String strFileName = "Pec4XCamera";
        return strFolder + "/" + timeStamp + strFileName + ".mp4";
    }

    /**
     * Set by convertStart on API 30 and later; registerDatabase updates the entry at this address
     * once rendering completes.
     */
    private Uri mMediaUri;

    /**
     * Logs the start event, then sets up and starts one render only when none is running: it picks
     * the output path, the render size for the aspect and the clips of the current template.
     */
    public void convertStart()
    {
        {
            Bundle param = new Bundle();
            param.putString("platform", "android");
            logger.logEvent("4xc_execute_combine", param);
        }

        if(m_mtRender == null) {

            CMtOptionClip objOC = null;

            // Watermark the output unless the app is upgraded
            if (!CommonUtils.isUpgradedWithGMP()) {
                objOC = new CMtOptionClip();
                objOC.m_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_roland_b);
                objOC.m_bmpPosition = CMtOptionClip.Position.BtmRight;
            }



            // On API 30+, a MediaStore entry is created first and its folder becomes the output
            // folder; registerDatabase later updates that same mMediaUri. Older versions write
            // under external storage and insert a new row after rendering.
            // One timestamp names both the MediaStore entry and the rendered file.
            String timeStamp = getTimestamp();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                mMediaUri = CommonUtils.insertVideoGetUri(getApplicationContext().getContentResolver(),
                        "video/mp4",
                        "4XCAMERA_" + timeStamp + ".mp4", 1);
                outputDir = FileUtils.getDirFromPath(FileUtils.getPath(this, mMediaUri));
            } else
            {
                outputDir = Environment.getExternalStorageDirectory() + "/4XCAMERA/";
            }
            String strDestOutputFullPath = outputDir + "/4XCAMERA_" + timeStamp + ".mp4";

            CConbineTemplate cConbineTemplate = new CConbineTemplate();
            // Render width and height come from the template helper for the chosen aspect only.
            Size objSize = cConbineTemplate.GetRenderSize(aspect);

            Log.d("pec","combinedFilePath = " + strDestOutputFullPath);

            m_mtRender = new CMultiTrkSeq().RenderOutPath(strDestOutputFullPath).fillMode(FillMode.PRESERVE_ASPECT_CROP).OptionClip(objOC).size(objSize.getWidth(), objSize.getHeight());

            // Clip count is the template's maximum for this aspect and index, capped by the clips
            // loaded. Example: a four-slot template with three clips renders three.
            int nVideoNum = new CConbineTemplate().GetMaxVideoOfTemplate(aspect, template_index);
            nVideoNum = Math.min(nVideoNum, video_list.size());

            // The returned frame count is kept so registerDatabase can store it as the entry's
            // duration.
            final long l_cntFrmInVideoDest = CMultiTrkSeqUtilFor4xCam.SetVideoSourceToSeq(mContext,
                    m_mtRender,
                    video_list,
                    nVideoNum,
                    template_index,
                    false,
                    null,
                    aspect);

            m_mtRender.listener(new CMultiTrkSeq.Listener() {
                @Override
                public void onCompleted(final int taskId) {
                    Log.d("pec", "onCompleted()========");
                    DialogUtil.getInstance().dismissDialog();
                    // Cleared before the MediaStore update so a new render may start even if
                    // registering throws.
                    m_mtRender = null;
                    // Runs on the thread that delivers this callback; only the dialogs are posted
                    // to handler.
                    registerDatabase(strDestOutputFullPath,l_cntFrmInVideoDest);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Shown now while the screen shows; otherwise onResume shows the same
                            // message and clears the flag.
                            isSuccess = !isResume;
                            if (isSuccess) {
                                return;
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                DialogUtil.getInstance().showDialogInfo(getResources().getString(R.string.combine_video_success_api30)
                                        , mContext);
                            } else {
                                DialogUtil.getInstance().showDialogInfo(getResources().getString(R.string.combine_video_success)
                                        , mContext);
                            }
                        }});


                }

                @Override
                public void onCanceled() {
                }

                @Override
                public void onFailed(final int taskId, final Exception e) {

                    // The progress dialog is closed here, and the failure message is shown through
                    // handler; the message shows even when the screen is not in front.
                    Log.e("pec","onFailed() convertStart\u3000" + e.getMessage());
                    DialogUtil.getInstance().dismissDialog();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().showDialogInfo(getResources().getString(R.string.COMPOSITION_DIALOG_MESSAGE_FAILURE), mContext);
                        }});
                    m_mtRender = null;

                }

                @Override
                public void onProgress(final int taskId,final double progress) {
                    Log.d(TAG, "onProgress = "+progress);

                    // The render reports a fraction, shown as a whole percent. Example: 0.374
                    // becomes 37.
                    int iProgress = (int)(100.0 * progress);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().updateProgress(iProgress);
                        }});
                }
            });
            // Shown before the render starts, so that a failure at once finds it to close.
            DialogUtil.getInstance().showProgess(mContext);
            m_mtRender.start();
        }

    }


    /**
     * Created with no looper argument, so it is bound to the thread that builds the activity, the
     * main thread, and runs the render callbacks' UI work there.
     */
    Handler handler = new Handler();

    /**
     * Fills the MediaStore row for the rendered file, with the current time and the frame count
     * from SetVideoSourceToSeq as DURATION. On API 30 and later it updates the pending entry at
     * mMediaUri, clears IS_PENDING so the video becomes visible, and scans the file; earlier
     * versions insert a new row.
     */
    private void registerDatabase(String filePath, long cntFrames)
    {
        Date dateCur = new Date();
        long lTimeInMill = dateCur.getTime();
        ContentValues values = new ContentValues(10);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, Long.valueOf(lTimeInMill));
        // DATE_TAKEN is in milliseconds, DATE_ADDED and DATE_MODIFIED in seconds.
        values.put(MediaStore.MediaColumns.DATE_ADDED, Long.valueOf(lTimeInMill / 1000));
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, Long.valueOf(lTimeInMill / 1000));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.DURATION, Long.valueOf(cntFrames));
        values.put(MediaStore.MediaColumns.BUCKET_ID, filePath.toLowerCase());
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, filePath.toLowerCase());
        values.put(MediaStore.MediaColumns.DATA, filePath);

        ContentResolver resolver = getApplicationContext().getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            values.put(MediaStore.MediaColumns.IS_PENDING, Integer.valueOf(0));
            resolver.update(mMediaUri, values, null);
            MediaScannerConnection.scanFile(this, new String[] { filePath}, null, null);

        }else
        {
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }


    }

    /**
     * Deletes each listed file that exists; missing paths are skipped and the delete result is not
     * checked.
     */
    private void deleteTempFiles(String[] listTmpFilePath) {

        for(String strFilePath : listTmpFilePath)
        {
            File file = new File(strFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Local time to the second, used in both the MediaStore display name and the output file name.
     */
    public static String getTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. Example: 10 dp at density 2.625
     * is 26.25, giving 26.
     */
    public static int convertDp2Px(float dp, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Inverse of convertDp2Px with the same rounding. Example: 100 px at density 3 is 33.33,
     * giving 33.
     */
    public static int convertPx2Dp(int px, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Resolves a file path for document and plain URIs. An external storage id such as
     * "primary:DCIM/a.mp4" maps under the external storage folder, other volumes under
     * /storage/<volume>/. Download ids are looked up under public downloads, and a non-numeric id
     * makes Long.valueOf throw. Media ids are queried by _id. Plain content URIs are queried
     * directly, file URIs give their path, and anything else returns null.
     */
    public static String getPathFromUri(Context context, Uri uri){
        String path = null;
        boolean jbPlus = Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT;

        Log.e(TAG,"uri:"+uri.getAuthority());
        if (jbPlus && DocumentsContract.isDocumentUri(context, uri)){//api19以上且是document类型的uri
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }else{
                    path = "/storage/" + type + "/" + split[1];
                }
            }else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                String id = DocumentsContract.getDocumentId(uri);
                Uri conentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                path = getDataColumn(context, conentUri, null, null);
            }else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];
                uri = MediaStore.Files.getContentUri("external");
                String selection = "_id=?";
                String[] selectionArgs = new String[]{split[1]};
                path = getDataColumn(context, uri, selection, selectionArgs);
            }
        }else{
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                path = getDataColumn(context,uri,null,null);
            }
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
            }
        }
        return path;
    }

    /**
     * Returns the data column of the first matching row, or null when the query gives no cursor or
     * no rows; getColumnIndexOrThrow throws when the column is missing. The finally block closes
     * the cursor on every path.
     */
    public static String getDataColumn(Context context,Uri uri,String selection,String[] selectionArgs){
        String path = null;
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,projection,selection,selectionArgs,null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                path = cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Replaces both this screen's list and the shared list with the same controllers, so after
     * this call they share entries.
     */
    public void refreshData(ArrayList<VideoController> listVideoController) {
        video_list.clear();
        video_list.addAll(listVideoController);
        VideoRecordActivity.listVideoController.clear();
        VideoRecordActivity.listVideoController.addAll(listVideoController);
    }

    /**
     * Fragment callbacks that only record whether an edit fragment is attached.
     */
    @Override
    public void onAttach() {
        fragmentIsShow = true;
    }
    @Override
    public void onDetach() {
        fragmentIsShow = false;
    }

    /**
     * Shows a two-step coach mark: first on the swipe frame, then, once it is dismissed, on the
     * start button. The builder is a field so the dismiss callback can retarget it; dismissing the
     * start-button mark ends the sequence, and any other view shows the builder again as it is.
     */
    public void showCaseView() {
        final View viewFrame = findViewById(R.id.view_frame);
        final View menuStartView = findViewById(R.id.menu_start);
        builder = new GuideView.Builder(this)
                .setContentText(getString(R.string.COACH_MARK_SWIPE_FRAME))
                .setGravity(Gravity.center)
                .setDismissType(DismissType.outside)
                .setTargetView(viewFrame)
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        final int id = view.getId();
                        switch (id) {
                            case R.id.view_frame:
                                builder.setContentText(getString(R.string.COACH_MARK_PREVIEW)).build();
                                builder.setGravity(Gravity.center).build();
                                builder.setDismissType(DismissType.outside).build();
                                builder.setTargetView(menuStartView).build();
                                break;
                            case R.id.menu_start:
                                // Last coach mark: nothing more to show
                                return;
                            default:
                                break;
                        }
                        mGuideView = builder.build();
                        mGuideView.show();
                    }
                });
        mGuideView = builder.build();
        mGuideView.show();

    }
    /**
     * As sticky subscribers these also receive the most recent such event when registered, and
     * both refresh the upgrade state on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CustomMessageEvent event){
        checkUpgrade();
    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void gomixerProConnect(GoMixerProConnect event){
        checkUpgrade();
        updateBtnState();
    }
    /**
     * Refreshes the adapter for the current template, and the pushed fragment's logo only while
     * something is on the back stack.
     */
    private void checkUpgrade() {
        adapter.checkUpgrade(template_index);
        if(currentFragment != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            currentFragment.checkLogo();
        }
    }
    /**
     * Every edit action logs one event name, told apart by the "edit_type" parameter.
     */
    private void logFBEditEvent(String editType) {
        Bundle param = new Bundle();
        param.putString("edit_type", editType);
        param.putString("platform", "android");
        logger.logEvent("4xc_action_edit", param);
    }
    /**
     * Kept so the dismiss callback can build and show the next coach mark.
     */
    private GuideView mGuideView;
    private GuideView.Builder builder;
}
