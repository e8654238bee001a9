/*
 * Records camera video through Camera2 and MediaRecorder and can play a chosen music track or a
 * set of selected videos, through services, while it records. Each finished take is registered in
 * the media store. On resume a background handler thread starts and the camera opens once the
 * texture view has a surface; the open callback then starts a repeating preview. A record press
 * prepares the recorder, rebuilds the capture session with both a preview surface and a recorder
 * surface, and starts the recorder once the session is configured. Ending stops and resets the
 * recorder, registers the file and returns to preview, while a one-permit semaphore keeps camera
 * opens and closes from overlapping.
 */
package com.ui.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaActionSound;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.App;
import com.app.BaseActivity;
import com.app.Constant;
import com.listener.SelectListener;
import com.rc.controllers.activity.RCActivity;
import com.solritec.moviecombine.CombineActivity;
import com.solritec.moviecombine.VideoController;
import com.solritec.moviecombine.f.R;
import com.service.MusicService;
import com.service.VideoService;
import com.ui.customview.CountupView;
import com.ui.customview.OverlayAudioIn;
import com.utils.CommonUtils;
import com.utils.FileUtils;
import com.utils.ImageLoader;
import com.utils.SharedPreUtil;
import com.widget.DialogConfirm;
import com.widget.DrawingView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import roland.co.multitrkvideoseq.PecGrafUtil;

public class VideoRecordActivity extends BaseActivity implements SelectListener {

    /**
     * Maps a display rotation index (the Surface.ROTATION_* values 0 to 3, the same index space
     * mRecRotate uses) to the recorder orientation hint for a sensor mounted at 90 degrees; for
     * example, index 0 (portrait) gives a hint of 90.
     */
    private static final SparseIntArray DEFAULT_ORIENTATIONS = new SparseIntArray();

    static {
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_0, 90);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_90, 0);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_180, 270);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * The same mapping for a sensor mounted at 270 degrees, where the portrait and upside-down
     * hints swap; for example, index 0 gives 270 and index 2 gives 90.
     */
    private static final SparseIntArray INVERSE_ORIENTATIONS = new SparseIntArray();

    static {
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_0, 270);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_90, 0);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_180, 90);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * These two values are the only sensor orientations setUpMediaRecorder handles; for any other
     * value no orientation hint is set.
     */
    private static final int SENSOR_ORIENTATION_DEFAULT_DEGREES = 90;
    private static final int SENSOR_ORIENTATION_INVERSE_DEGREES = 270;
    /**
     * Public static flag written in init from the attached-device name check, so it reflects the
     * state at that moment rather than at each record press.
     */
    public static boolean GOMIXER_PRO_CONNECT;

    RelativeLayout leftBoard, rightBoard, topBoard, bottomBoard;

    ImageView imgLastVideo, topSetting, leftSetting, rightSetting;

    ImageView topSwicthCamera, rightSwitchCamera, leftSwitchCamera;

    LinearLayout viewOptions;

    ImageView btnComposite, btnMultipleSelect, selectMusic, selectVideo, downloadVideo;

    CountupView videoTimeLeft, videoTimeRight, videoTimeTop;

    ImageView iconRecord;

    FrameLayout recordButton;

    DrawingView drawingView;
    View overlay;

    FrameLayout preview;

    TextView tvCountVideo;

    OrientationEventListener orientationEventListener;

    /**
     * Content URI string of the picked music track, or empty when none is picked; the music and
     * the selected videos exclude each other, so choosing one clears the other.
     */
    String pathMusic;

    /**
     * True between onStart and onDestroy; the orientation listener only rearranges the UI while
     * this is set.
     */
    boolean running;

    /**
     * Paths handed to the combine screen and used to build listVideoController; after a
     * "receive_video" broadcast this field and listPathVideo are the same list object.
     */
    ArrayList<String> listVideoCombine;
    /**
     * Paths of the videos that VideoService plays during a take; its size also drives the count
     * badge and the confirm dialog prompts.
     */
    ArrayList<String> listPathVideo;
    /**
     * Public static list rebuilt in place (cleared, then refilled) from listVideoCombine, so any
     * holder of this list reference sees the new contents.
     */
    public static ArrayList<VideoController> listVideoController;

    /**
     * Set when the gallery is opened and cleared in onStart; while set, a record press takes the
     * stop branch and so cannot start a new take.
     */
    boolean openGalary;

    /**
     * Toggled by openOptions to track whether the options panel is shown; other actions hide the
     * panel without resetting this flag.
     */
    boolean openOptions;
    int rotationRecord = 90;

    /**
     * Angle in degrees (0, 90 or -90) that the rotating icons are currently at; it is the starting
     * value of the next rotation animation and guards against repeating a change.
     */
    int rotationFlag = 90;

    /**
     * Request codes for activities started from here, matched in onActivityResult;
     * REQUEST_SELECT_VIDEO is the code used by the combine screen.
     */
    int REQ_CODE_PICK_SOUNDFILE = 25;

    int REQUEST_SELECT_VIDEO = 1;

    int REQUEST_DOWNLOAD_VIDEO = 2;

    private final int REQUEST_CODE_AUTO_LOGIN = 10010;

    /**
     * Static, so it lives for the whole process rather than for one activity instance; the
     * tutorial or auto-login step in processResume runs only while it is still true.
     */
    private static boolean isFirstAppear = true;

    DialogConfirm dialogConfirm;

    /**
     * Template and aspect returned by the combine screen and sent back to it the next time it
     * opens, so the user's last choice carries over.
     */
    int curentTemplate = 0;

    int screenWidthDp, screenHeightDp;

    int cameraType = 1;

    int aspect = 0;

    public static final int REQUEST_CODE_PURCHASE_DISP = 10011;
    public static final int REQUEST_CODE_SETTING_DISP = 10012;
    public static final int REQUEST_CODE_TUTORIAL_DISP = 10013;

    /**
     * Set by clickRecord when a known mixer device is found; setUpMediaRecorder then records from
     * the MIC source.
     */
    boolean connectGoMixer;

    int cameraFlag = 0;

    /**
     * True while a take is active; endRecord returns at once when it is false, so calling it twice
     * does nothing the second time.
     */
    boolean flagRecord = false;

    String KEY_PATH_VIDEO_SAVE = "path_video_save";

    int frontOri, frontRotate;

    /**
     * Media store row of a downloaded video, taken from the returning intent; on API 30 and up
     * registerDatabaseVideo updates this row instead of inserting a new one.
     */
    Uri mDownloadedMediaUri;

    private static final String FRAGMENT_DIALOG = "dialog";

    private Size mPreviewSize;

    private File cacheDir;
    private String cVideoFilePath;


    CameraCharacteristics mCharacteristics;

    /**
     * One permit: openCamera takes it and the device state callback or an open failure gives it
     * back, while closeCamera takes and returns it, so a close waits for any open that is still
     * pending.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);

    /**
     * Thread and handler for capture session callbacks; they are created in processResume and set
     * to null in stopBackgroundThread after the thread has joined.
     */
    private HandlerThread mBackgroundThread;

    private Handler mBackgroundHandler;

    private CameraDevice mCameraDevice;

    /**
     * Current capture session, either preview-only or preview plus recorder; closePreviewSession
     * closes it before each new session is built.
     */
    private CameraCaptureSession mPreviewSession;

    /**
     * Builder reused by updatePreview; startPreview and startRecordingVideo each replace it with a
     * request from the matching template.
     */
    private CaptureRequest.Builder mPreviewBuilder;

    // ---- Record
    private AutoFitTextureView mTextureView;

    private MediaRecorder mMediaRecorder;

    private OverlayAudioIn mOverlayAudioIn;

    /**
     * Set only after prepare succeeds and cleared on each setup and after each stop; startRecord
     * ends the take at once when it is false.
     */
    private Boolean mfMediaRecorderPrepared = false;

    /**
     * Set once start has been called on the recorder; stop and file registration happen only when
     * it is true, and it also keeps start from being called twice.
     */
    private Boolean mfMediaRecorderStarting = false;

    /**
     * Display rotation index (0 portrait, 1 right landscape, 3 left landscape, 2 upside down) from
     * the orientation listener; it is read once when the recorder is set up, so turning the device
     * mid-take does not change the current file.
     */
    private int mRecRotate = 0;

    /**
     * Recorder output size chosen by chooseVideoSize at camera open; it also sets the aspect ratio
     * used to choose the preview size.
     */
    private Size mVideoSize;

    private Integer mSensorOrientation;

    /**
     * File of the current take: on API 30 and up it is the path resolved from mRecordedMediaUri,
     * and below that it is under cVideoFilePath.
     */
    File prRecordedFile;

    /**
     * On API 30 and up the recorder writes to this descriptor of the inserted media row instead of
     * to a path.
     */
    private FileDescriptor mVideoFileDescriptor;

    Uri mRecordedMediaUri;

    /**
     * First back-facing and first front-facing camera ids found by ReadyCameraFacing, and the one
     * in use; mCurCameraId is only ever assigned one of the two stored id objects.
     */
    private String mFrontCameraId = null;
    private String mBackCameraId = null;
    private String mCurCameraId = null;

    /**
     * Shutter sounds loaded in init and released in onDestroy; they play only when mRecSoundSw is
     * true.
     */
    MediaActionSound mRecOnSound = new MediaActionSound();
    MediaActionSound mRecOffSound = new MediaActionSound();
    private boolean mRecSoundSw = false;

    /**
     * Reset to 0 at each take start and raised to 1 by the first completed capture while
     * recording, so that first frame is logged only once.
     */
    private int mRecFrameCounter = 0;
    private final int mRecFrameRate = 30;

    /**
     * The camera is closed before the id changes, and when the other facing has no camera the id
     * stays the same, so the current camera is simply reopened.
     */
    void switch_Camera() {
        closeCamera();
        if (IsCurCameraFront()) {
            if (mBackCameraId != null) {
                mCurCameraId = mBackCameraId;
            }
        } else {
            if (mFrontCameraId != null) {
                mCurCameraId = mFrontCameraId;
            }
        }

        // When the surface is not ready yet, the listener opens the camera once the surface
        // becomes available.
        if (mTextureView.isAvailable()) {
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    /**
     * Hides the options panel and resets the multi-select icon before the system picker opens; the
     * result arrives in onActivityResult under REQ_CODE_PICK_SOUNDFILE.
     */
    void selectMusic() {
        viewOptions.setVisibility(View.GONE);
        btnMultipleSelect.setImageResource(R.drawable.multi_part_select_button);
        tvCountVideo.setVisibility(View.GONE);
        Intent intentPickMusic = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentPickMusic, REQ_CODE_PICK_SOUNDFILE);
    }

    void downloadVideo() {
        viewOptions.setVisibility(View.GONE);
        startActivity(new Intent(this, DownloadActivity.class));
    }

    void goSetting() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SETTING_DISP);
    }

    /**
     * Opens the gallery in select mode with the current path list and the value 3, and stores a
     * preference marking that the gallery is in select mode.
     */
    void selectVideo() {
        viewOptions.setVisibility(View.GONE);
        GalaryVideoActivity.start(mContext, Constant.SELECT_ALBUM_VIDEO, listPathVideo, 3);
        SharedPreUtil.putBoolean("mark_galerry_screen", true);
    }

    void doTaskRecord() {
        clickRecord();
    }

    /**
     * Flips the options panel between shown and hidden, using openOptions as the current state.
     */
    void openOptions() {
        if (openOptions) {
            openOptions = false;
            viewOptions.setVisibility(View.GONE);
        } else {
            openOptions = true;
            viewOptions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The combine screen gets the current combine list plus the last template and aspect; its
     * result updates both values or starts a purchase.
     */
    void openTaskJoinVideo() {
        Intent intent = new Intent(this, CombineActivity.class);
        intent.putExtra("list_video_combine", listVideoCombine);
        intent.putExtra("template", curentTemplate);
        intent.putExtra("aspect", aspect);
        startActivityForResult(intent, REQUEST_SELECT_VIDEO);
    }

    /**
     * Opens the gallery in view mode; openGalary stays set until the next onStart, so a record
     * press meanwhile cannot start a take.
     */
    void startGallary() {
        openGalary = true;
        GalaryVideoActivity.start(mContext, Constant.VIEW_ALBUM_VIDEO, listPathVideo, -1);
        SharedPreUtil.putBoolean("mark_galerry_screen", false);
    }


    @Override
    protected int getLayout() {
        return R.layout.activity_video_record;
    }

    /**
     * Runs the device name check, keeps the screen on, collects the camera ids before any open
     * needs them, and preloads both sounds so they can play without delay later.
     */
    @Override
    protected void init() {
        super.init();
        boolean checkGmp = CommonUtils.checkDeviceWithName(mContext, "GO:MIXER PRO");
        if (checkGmp) {
            GOMIXER_PRO_CONNECT = true;
        } else {
            GOMIXER_PRO_CONNECT = false;
        }

        // Keeps the display awake for as long as this window is shown, so long takes are not cut
        // off by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ReadyCameraFacing();

        if(mRecOnSound!=null)
            mRecOnSound.load(MediaActionSound.START_VIDEO_RECORDING);

        if(mRecOffSound!=null)
            mRecOffSound.load(MediaActionSound.STOP_VIDEO_RECORDING);
    }


    /**
     * Only an intent that carries the back-from-download extra replaces the current one; any other
     * new intent is ignored, so getIntent in processResume still returns the old intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.hasExtra("is_back_from_download")) {
            setIntent(intent);
        }
    }

    /**
     * A new confirm dialog is built on each start with this activity as its select listener, so
     * confirming in it calls onSelect.
     */
    @Override
    protected void onStart() {
        super.onStart();
        running = true;
        openGalary = false;
        dialogConfirm = new DialogConfirm(mContext, this);

    }

    /**
     * onStart always runs before this, so dialogConfirm is already built; the dialog's bottom bar
     * is hidden again if it was left open across the pause.
     */
    @Override
    protected void onResume() {
        Log.d("pec", "FUNCTION onResume IN");
        super.onResume();
        if (dialogConfirm.isShowing()) {
            dialogConfirm.hideBottomBar();
        }

        CommonUtils.hideNavigationBottom(overlay);

        processResume();
    }

    /**
     * Starts the camera thread and opens the camera, refreshes the last-video thumbnail, then
     * handles extras from the download screen and, once per process, the first-launch step.
     */
    private void processResume() {
        // The background handler must exist before openCamera, because the capture sessions it
        // leads to deliver their callbacks on that handler.
        startBackgroundThread();

        if (mTextureView.isAvailable()) {
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }

        fillImgLastVideo();

        Log.d("pec", "FUNCTION onResume OUT");

        // Each extra is removed after it is handled, so a later resume with the same intent does
        // not handle the download again.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("is_back_from_download")) {
                intent.removeExtra("is_back_from_download");
                isFirstAppear = false;
            }

            if (intent.hasExtra("uri_video_save")) {
                isFirstAppear = false;

                if (intent.getStringExtra("uri_video_save") != null)
                    mDownloadedMediaUri = Uri.parse(intent.getStringExtra("uri_video_save"));
                intent.removeExtra("uri_video_save");
                handleResponseDownLoadVideo(intent.getStringExtra(KEY_PATH_VIDEO_SAVE));
            }
        }

        // When the activity came back from the download screen, the first-launch step is skipped
        // even on the first resume of the process.
        if (!isFirstAppear) {
            return; //already appeared
        }
        isFirstAppear = false;

        // The tutorial runs when the "launch_app" preference is unset; otherwise auto-login
        // starts, and its result code 10 can lead on to the purchase screen.
        if (!SharedPreUtil.getBoolean("launch_app")) {
            Intent intentMain = new Intent(this, TutorialActivity.class);
            startActivityForResult(intentMain, REQUEST_CODE_TUTORIAL_DISP);
            return;
        }

        if (SharedPreUtil.getBoolean("launch_app")) {
            RCActivity.Helper.INSTANCE.startAutoLogin(this, REQUEST_CODE_AUTO_LOGIN);
        }
    }

    /**
     * Undoes initEvent and init: both local receivers are unregistered, both sounds are released
     * and orientation updates are stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiverVideoCombine);

        if(mRecOnSound!=null)
            mRecOnSound.release();
        if(mRecOffSound!=null)
            mRecOffSound.release();
        orientationEventListener.disable();
    }

    /**
     * Resets the music and list state, prepares the save folders, starts the orientation listener
     * and adds a new texture view to the preview frame; the camera opens later, from
     * processResume.
     */
    @Override
    protected void initView() {
        super.initView();
        Log.d("pec", "FUNCTION initView IN");
        frontCameraRotate();
        pathMusic = "";
        listPathVideo = new ArrayList<>();
        listVideoCombine = new ArrayList<>();
        listVideoController = new ArrayList<>();
        fillImgLastVideo();
        doStartSize();
        FileCache();
        cVideoFilePath = Environment.getExternalStorageDirectory() + "/4XCAMERA/";
        rotationUIListener();

        // The texture view is built in code rather than from the layout, so its surface listener
        // is set in processResume when its surface is not yet available.
        mTextureView = new AutoFitTextureView(getApplicationContext());
        preview.addView(mTextureView);

        mOverlayAudioIn = new OverlayAudioIn(this);
        Log.d("pec", "FUNCTION initView OUT");
    }

    /**
     * Stores the screen size converted to dp.
     */
    private void doStartSize() {
        int screenWidth = CommonUtils.getScreenWidth(this);
        int screenHeight = CommonUtils.getScreenHeight(this);
        screenWidthDp = CommonUtils.px2dp(mContext, screenWidth);
        screenHeightDp = CommonUtils.px2dp(mContext, screenHeight);
    }

    /**
     * Registers for the two local broadcasts that carry chosen video paths; onDestroy unregisters
     * both.
     */
    @Override
    protected void initEvent() {
        super.initEvent();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, new IntentFilter("receive_video"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiverVideoCombine, new IntentFilter("receive_video_combine"));

    }

    /**
     * A running recording is ended first, while the recorder and camera are still open, and any
     * exception from that is only logged. The camera is then closed and the background thread
     * stopped.
     */
    @Override
    protected void onPause() {
        try {
            if (flagRecord) {
                endRecord();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The endRecord call above must come before this, because closeCamera releases
        // mMediaRecorder and sets it to null, and stopping a take needs the recorder.
        closeCamera();
        stopBackgroundThread();
        super.onPause();
        releaseCamera();
    }

    /**
     * While recording, back stops the take as the record button does and does not finish the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (flagRecord) {
            clickRecord();
        } else {
            CommonUtils.hideNavigationBottom(overlay);
            finish();
        }
    }


    /**
     * Picked music replaces any selected videos, the combine screen returns template and aspect,
     * and a result code of 20 from several screens starts the purchase flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_PICK_SOUNDFILE && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                // The music is kept as a content URI string and the video list is cleared, so the
                // next take plays music instead of videos.
                pathMusic = data.getData().toString();
                listPathVideo.clear();
                btnMultipleSelect.setImageResource(R.drawable.multi_part_music_select_button);
                tvCountVideo.setVisibility(View.GONE);
            }

        } else if (requestCode == REQUEST_SELECT_VIDEO && resultCode == Activity.RESULT_OK) {
            // Both values fall back to 0 when the combine screen did not send them.
            curentTemplate = data.getIntExtra("template", 0);
            aspect = data.getIntExtra("aspect", 0);
        } else if (requestCode == REQUEST_SELECT_VIDEO && resultCode == 20) {
            //----- goto purchase
            getBill().startPurchaseFlow(this, this, Constant.SKU_ITEM_LIST);
        } else if (requestCode == REQUEST_CODE_AUTO_LOGIN && resultCode == 10) {
            // After auto-login, the purchase screen opens only when the app is not yet upgraded.
            if (CommonUtils.isUpgradedWithGMP()) {
                return;
            }
            RCActivity.Helper.INSTANCE.startPurchase(this, REQUEST_CODE_PURCHASE_DISP, false);
        } else if (requestCode == App.REQUEST_CODE_PERMISSION_SETTINGS) {
            // no action for this request
        } else if (requestCode == REQUEST_CODE_PURCHASE_DISP) {
            if (resultCode == 20) {
                getBill().startPurchaseFlow(this, this, Constant.SKU_ITEM_LIST);
            }

        } else if (requestCode == REQUEST_CODE_SETTING_DISP) {
            if (resultCode == 20) {
                //-----goto purcase
                getBill().startPurchaseFlow(this, this, Constant.SKU_ITEM_LIST);
            }
        } else if (requestCode == REQUEST_CODE_TUTORIAL_DISP) {
            if (resultCode == 20) {
                //-----goto purcase
                getBill().startPurchaseFlow(this, this, Constant.SKU_ITEM_LIST);
            }
        }

        Log.d("pec", "----------------onActivityResult");
    }

    /**
     * Results for the app-wide permission request are handled by App and not passed to the base
     * class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == App.REQUEST_CODE_ALL_PERMISSIONS) {
            ((App) getApplication()).processPermissionResult(this, permissions, grantResults);
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Passes the picked music URI string to MusicService; stopPlayMusic stops the same service.
     */
    private void startPlayMusic() {
        Intent serviceIntent = new Intent(mContext, MusicService.class);
        serviceIntent.putExtra("path", pathMusic);
        startService(serviceIntent);
    }

    private void stopPlayMusic() {
        Intent serviceIntent = new Intent(mContext, MusicService.class);
        stopService(serviceIntent);
    }

    /**
     * Registers a downloaded video in the media store, then makes it the only selected video.
     * Below API 30 the file is first renamed with a "DL" prefix; for example, /x/clip.mp4 becomes
     * /x/DLclip.mp4.
     */
    private void handleResponseDownLoadVideo(String pathVideoSaved) {
        File file = new File(pathVideoSaved);
        String srcPathVideo = pathVideoSaved;
        if (file.exists()) {
            // Below API 30 the rename result is not checked, so the path stored afterwards is the
            // new name even when the rename fails.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                String nameFile = "DL" + file.getName();
                srcPathVideo = file.getParent() + "/" + nameFile;
                Log.d("pec", srcPathVideo);
                // rename name
                file.renameTo(new File(srcPathVideo));
            }

            // save to galary
            registerDatabaseVideo(srcPathVideo);
        }

        // Both lists are replaced with the single path, and the path is added even when the file
        // was not found, so the badge shows 1 either way.
        listPathVideo.clear();
        listVideoCombine.clear();
        listPathVideo.add(srcPathVideo);
        listVideoCombine.add(srcPathVideo);
        initListVideoController();
        handleUiSelectVideo();
    }

    /**
     * Builds the media store values for a downloaded video, with the duration read from the file
     * and the time stamps set to now.
     */
    private void registerDatabaseVideo(String srcPathVideo) {
        long durationMsec = PecGrafUtil.GetVideoDulation_msec(srcPathVideo);
        final Date date = new Date();
        // Content values
        final ContentValues values = new ContentValues(10);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, date.getTime());
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, date.getTime());
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, date.getTime());
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.VideoColumns.DURATION, durationMsec);
        values.put(MediaStore.Video.VideoColumns.BUCKET_ID, srcPathVideo.toLowerCase());
        values.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, srcPathVideo.toLowerCase());
        ContentResolver itemResolver = getApplicationContext().getContentResolver();
        // On API 30 and up the row already exists, so it is updated and marked not pending; below
        // that a new row is inserted with the file path in DATA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            values.put(MediaStore.Video.VideoColumns.IS_PENDING, 0);
            itemResolver.update(mDownloadedMediaUri, values, null);
        } else {
            values.put(MediaStore.Video.VideoColumns.DATA, srcPathVideo);
            itemResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * A non-empty video list shows its count and clears the picked music, which keeps music and
     * videos from both being active.
     */
    private void handleUiSelectVideo() {
        if (listPathVideo.size() > 0) {
            tvCountVideo.setVisibility(View.VISIBLE);
            tvCountVideo.setText("" + listPathVideo.size());
            btnMultipleSelect.setImageResource(R.drawable.multi_part_select_button);
            pathMusic = "";
        } else {
            tvCountVideo.setVisibility(View.GONE);
        }
    }

    /**
     * Starts VideoService with the whole path list from a single-use scheduled executor with no
     * delay, then shuts that executor down from inside its own task.
     */
    private void startVideo() {
        ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
        exec.schedule(new Runnable() {
            public void run() {

                Intent serviceIntent = new Intent(mContext, VideoService.class);
                serviceIntent.putExtra("path", listPathVideo);
                startService(serviceIntent);
                Log.e("0------ timing : ", "timing start v");
                exec.shutdown();

            }
        }, 0, TimeUnit.MICROSECONDS);
    }

    private void stopVideo() {
        Intent serviceIntent = new Intent(mContext, VideoService.class);
        stopService(serviceIntent);
    }


    /**
     * After this, listPathVideo and listVideoCombine are one list object, so clearing one (as the
     * music picker does with listPathVideo) empties the other as well.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            listPathVideo = intent.getStringArrayListExtra("video");
            listVideoCombine = listPathVideo;
            handleUiSelectVideo();
            initListVideoController();
        }
    };

    /**
     * Only the combine list changes here; the playback list and the count badge stay as they were.
     */
    BroadcastReceiver receiverVideoCombine = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            listVideoCombine = intent.getStringArrayListExtra("video");
            initListVideoController();
        }
    };


    /**
     * Hides every control that could change camera or settings during a take, on all three
     * orientation boards, and locks the audio input switch.
     */
    private void startRecordUI() {
        bottomBoard.setVisibility(View.GONE);
        iconRecord.setVisibility(View.GONE);
        viewOptions.setVisibility(View.GONE);

        // hide option
        topSetting.setVisibility(View.GONE);
        topSwicthCamera.setVisibility(View.GONE);

        leftSetting.setVisibility(View.GONE);
        leftSwitchCamera.setVisibility(View.GONE);

        rightSetting.setVisibility(View.GONE);
        rightSwitchCamera.setVisibility(View.GONE);

        // overlay avi
        // Enable only when rec OFF.
        mOverlayAudioIn.setSwitchEnabled(false);
    }

    /**
     * The settings and switch-camera buttons come back only on the board that matches the current
     * orientation; the right board is the fallback when neither the top nor the left board is
     * visible.
     */
    private void endRecordUI() {
        fillImgLastVideo();
        if (topBoard.getVisibility() == View.VISIBLE) {
            topSetting.setVisibility(View.VISIBLE);
            topSwicthCamera.setVisibility(View.VISIBLE);
        } else if (leftBoard.getVisibility() == View.VISIBLE) {
            leftSetting.setVisibility(View.VISIBLE);
            leftSwitchCamera.setVisibility(View.VISIBLE);
        } else {
            rightSetting.setVisibility(View.VISIBLE);
            rightSwitchCamera.setVisibility(View.VISIBLE);
        }

        bottomBoard.setVisibility(View.VISIBLE);
        iconRecord.setVisibility(View.VISIBLE);

        // overlay avi
        // Enable only when rec OFF.
        mOverlayAudioIn.setSwitchEnabled(true);
    }

    /**
     * A press while recording, or while openGalary is set, stops the take, but only once
     * videoTimeTop reports a second above 0. Otherwise the press looks for attached mixer devices
     * and may show a confirm dialog, whose confirmation starts the take through onSelect.
     */
    private void clickRecord() {
        if (flagRecord || openGalary) {
            if (videoTimeTop.getSecond() > 0) {
                endRecord();
            }
        } else {
            // The first device name is checked before the second; with the first, a prompt can
            // appear for selected videos or for picked music, and with the second only for
            // selected videos. Each prompt can be hidden by its own preference.
            boolean checkGmp = CommonUtils.checkDeviceWithName(mContext, "GO:MIXER PRO");
            if (checkGmp) {
                connectGoMixer = true;
                if (listPathVideo.size() > 0) {
                    if (!SharedPreUtil.getBoolean("hide_msg_insert_sound_from_video_gmp")) {
                        dialogConfirm.setTitleDialog(R.string.INSERT_SOUND_FROM_VIDEO_GMP);
                        dialogConfirm.show();
                    } else {
                        startRecord();
                    }
                } else {
                    if (!pathMusic.equals("")) {
                        if (!SharedPreUtil.getBoolean("hide_msg_insert_sound_from_music_gmp")) {
                            dialogConfirm.setTitleDialog(R.string.INSERT_SOUND_FROM_MUSIC_GMP);
                            dialogConfirm.show();
                        } else {
                            startRecord();
                        }
                    } else {
                        startRecord();
                    }
                }
            } else {
                boolean checkGm = CommonUtils.checkDeviceWithName(mContext, "GO:MIXER");
                if (checkGm) {
                    connectGoMixer = true;
                    if (listPathVideo.size() > 0) {
                        if (!SharedPreUtil.getBoolean("hide_msg_insert_sound_from_video_gm")) {
                            dialogConfirm.setTitleDialog(R.string.INSERT_SOUND_FROM_VIDEO_GM);
                            dialogConfirm.show();
                        } else {
                            startRecord();
                        }
                    } else {
                        startRecord();
                    }
                } else {
                    startRecord();
                }
            }
        }
    }


    /**
     * Maps the sensor angle onto one of three layouts when the system auto-rotate setting is on:
     * about 0 degrees is portrait, 265 to 270 is right landscape and 81 to 94 is left landscape.
     * Between 176 and 184 only mRecRotate changes, to 2. Angles outside these bands, including the
     * -1 the listener reports for an unknown angle, change nothing.
     */
    private void rotationUIListener() {
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                // With the system auto-rotate setting off, no band is handled and the layout stays
                // where it is.
                if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
                        0) == 1) {
                    // Each band acts only when the layout differs from rotationFlag; for example,
                    // turning to 268 degrees from portrait shows the right board, animates the
                    // icons from 0 to 90 and sets mRecRotate to 1.
                    if ((0 <= orientation && orientation <= 30) || (orientation >= 330)) {
                        // Portrait
                        if (rotationFlag != 0 && running) {
                            topBoard.setVisibility(View.VISIBLE);
                            leftBoard.setVisibility(View.GONE);
                            rightBoard.setVisibility(View.GONE);

                            if (!flagRecord) {
                                topSetting.setVisibility(View.VISIBLE);
                                topSwicthCamera.setVisibility(View.VISIBLE);
                            }

                            rotationAnimation(rotationFlag, 0);

                            // The count badge is repositioned with margins specific to each
                            // orientation.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tvCountVideo.getLayoutParams());
                            layoutParams.setMargins((int) getResources().getDimension(R.dimen.margin_left_tv), (int) getResources().getDimension(R.dimen.margin_top_tv), 0, 0);
                            tvCountVideo.setLayoutParams(layoutParams);
                            rotationRecord = 90;
                            rotationFlag = 0;
                            mRecRotate = 0;
                            if(mOverlayAudioIn!=null)
                                mOverlayAudioIn.setRotation(OverlayAudioIn.ROTATE_TOP);
                        }
                    } else if (265 <= orientation && orientation <= 270) {
                        // Right Landscape
                        if (rotationFlag != 90 && running) {
                            // Right landscape: rotationFlag becomes 90 and the recorder index
                            // becomes 1 (Surface.ROTATION_90).
                            rightBoard.setVisibility(View.VISIBLE);
                            topBoard.setVisibility(View.GONE);
                            leftBoard.setVisibility(View.GONE);

                            if (!flagRecord) {
                                rightSetting.setVisibility(View.VISIBLE);
                                rightSwitchCamera.setVisibility(View.VISIBLE);
                            }
                            rotationAnimation(rotationFlag, 90);

                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tvCountVideo.getLayoutParams());
                            layoutParams.setMargins((int) getResources().getDimension(R.dimen.margin_left_tv_right), (int) getResources().getDimension(R.dimen.margin_top_tv_right), 0, 0);
                            tvCountVideo.setLayoutParams(layoutParams);
                            rotationRecord = 0;
                            rotationFlag = 90;
                            mRecRotate = 1;
                            if(mOverlayAudioIn!=null)
                                mOverlayAudioIn.setRotation(OverlayAudioIn.ROTATE_RIGHT);
                        }

                    } else if (80 < orientation && orientation < 95) {
                        // Left Landscape
                        if (rotationFlag != -90 && running) {
                            // Left landscape: rotationFlag becomes -90 and the recorder index
                            // becomes 3 (Surface.ROTATION_270).
                            leftBoard.setVisibility(View.VISIBLE);
                            rightBoard.setVisibility(View.GONE);
                            topBoard.setVisibility(View.GONE);
                            if (!flagRecord) {
                                leftSetting.setVisibility(View.VISIBLE);
                                leftSwitchCamera.setVisibility(View.VISIBLE);
                            }
                            rotationAnimation(rotationFlag, -90);

                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tvCountVideo.getLayoutParams());
                            layoutParams.setMargins((int) getResources().getDimension(R.dimen.margin_left_tv_left), (int) getResources().getDimension(R.dimen.margin_top_tv_left), 0, 0);
                            tvCountVideo.setLayoutParams(layoutParams);

                            rotationRecord = 180;
                            rotationFlag = -90;
                            mRecRotate = 3;
                            if(mOverlayAudioIn!=null)
                                mOverlayAudioIn.setRotation(OverlayAudioIn.ROTATE_LEFT);
                        }
                    } else if ((175 < orientation) && (orientation < 185)) {
                        // Upside down
                        mRecRotate = 2;
                    }
                }
            }
        };
        // The listener stays enabled until onDestroy.
        orientationEventListener.enable();
    }

    /**
     * Shows a thumbnail of the newest video in the media store, sorted by DATE_ADDED; when there
     * are no rows the image view is left unchanged.
     */
    private void fillImgLastVideo() {
        Cursor videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (videoCursor != null && videoCursor.moveToFirst()) {
            videoCursor.moveToFirst();
            int dataColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            String dataPath = videoCursor.getString(dataColumn);
            ImageLoader.loadImgLocal(dataPath, imgLastVideo);
            imgLastVideo.setVisibility(View.VISIBLE);
        }
        if (videoCursor != null) {
            videoCursor.close();
        }
    }

    /**
     * Animates all the rotating icons together over 100 ms; for example, from 90 to -90 they pass
     * through 0 on the way.
     */
    private void rotationAnimation(int oldValue, int newValue) {
        ValueAnimator animator = ValueAnimator.ofInt(oldValue, newValue);
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                imgLastVideo.setRotation(value);
                btnComposite.setRotation(value);
                btnMultipleSelect.setRotation(value);
                selectMusic.setRotation(value);
                selectVideo.setRotation(value);
                downloadVideo.setRotation(value);
                tvCountVideo.setRotation(value);
            }
        });
        animator.start();
    }

    /**
     * Makes sure a "4XCAMERA" folder exists on external storage, or in the app cache when storage
     * is not mounted, with a "cards" subfolder inside it.
     */
    private void FileCache() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "4XCAMERA");
        } else {
            cacheDir = getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File cardsDir = new File(cacheDir, "cards");
        if (!cardsDir.exists()) {
            cardsDir.mkdirs();
        }
    }


    private void frontCameraRotate() {
    }

    /**
     * Creates the output target, starts the music or video playback, then prepares and starts the
     * recorder. It returns false and ends the take when the recorder did not prepare, which
     * includes the case where startRecordingVideo returned early because the camera or preview was
     * not ready.
     */
    private boolean startRecord() {
        ParcelFileDescriptor pf = null;
        if(mRecOnSound!=null && mRecSoundSw)
            mRecOnSound.play(MediaActionSound.START_VIDEO_RECORDING);

        startRecordUI();

        String folder_main = "4XCAMERA";
        // File names take the form 4XCAMERA_<timestamp>.mp4, with the timestamp from the combine
        // screen's helper.
        String fname = folder_main + "_" + CombineActivity.getTimestamp() + ".mp4";

        // On API 30 and up a media row is inserted first and the recorder writes to its
        // descriptor; the File is built only for its name and path, which registRecFile reads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentResolver resolver = getApplicationContext().getContentResolver();
            mRecordedMediaUri = CommonUtils.insertVideoGetUri(resolver,"video/mp4",fname,1);
            try {
                pf = resolver.openFileDescriptor(mRecordedMediaUri, "rw");
                mVideoFileDescriptor = pf.getFileDescriptor();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            prRecordedFile = new File(FileUtils.getPath(this, mRecordedMediaUri));
        }else{
            prRecordedFile = new File(cVideoFilePath + fname);
        }

        // Music takes priority: when both music and videos are set, only the music plays.
        if (prRecordedFile != null) {
            if (!pathMusic.equals("")) {
                startPlayMusic();
            } else if (listPathVideo.size() > 0) {
                startVideo();
            }

            // Preparation happens inside this call, but the recorder itself starts later, when the
            // capture session is configured, on the UI thread.
            startRecordingVideo();
            // Once prepared, the recorder holds its own copy of the descriptor.
            if (pf != null) {
                try {
                    pf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A recorder that did not prepare records nothing, so the take ends at once.
            if (!mfMediaRecorderPrepared) {
                flagRecord = true;
                endRecord();
                return false;
            }

            // The three timers start with 60, one for each orientation board.
            videoTimeTop.start(60);
            videoTimeRight.start(60);
            videoTimeLeft.start(60);

            flagRecord = true;
            mRecFrameCounter = 0;
        }

        return true;
    }

    /**
     * Stops the timers, the recorder and the playback, then brings back the idle controls;
     * flagRecord is cleared first, so a second call returns at once.
     */
    private void endRecord() {
        if( ! flagRecord )
            return;

        if(mRecOffSound!=null && mRecSoundSw)
            mRecOffSound.play(MediaActionSound.STOP_VIDEO_RECORDING);
        flagRecord = false;

        videoTimeTop.allShowZero();
        videoTimeTop.stop();
        videoTimeLeft.allShowZero();
        videoTimeLeft.stop();
        videoTimeRight.allShowZero();
        videoTimeRight.stop();

        // stopRecordingVideo also restarts the preview session, so the camera keeps showing frames
        // after the take.
        stopRecordingVideo();
        if (!pathMusic.equals("")) {
            stopPlayMusic();
        } else if (listPathVideo.size() > 0) {
            stopVideo();
        }

        endRecordUI();
    }

    /**
     * Converts the window's rotation constant into degrees; for example, ROTATION_270 gives 270,
     * and any other value gives 0.
     */
    private int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * One controller is built for each path in listVideoCombine, in the same order.
     */
    private void initListVideoController() {
        listVideoController.clear();
        for (int i = 0; i < listVideoCombine.size(); i++) {
            listVideoController.add(new VideoController(mContext, listVideoCombine.get(i)));
        }
    }

    /**
     * Called when the user confirms the mixer sound prompt; the navigation bar is hidden again
     * before the take starts.
     */
    @Override
    public void onSelect() {
        CommonUtils.hideNavigationBottom(overlay);
        startRecord();
    }

    /**
     * Shows a message whose OK button finishes the activity that hosts it; openCamera uses it when
     * Camera2 access throws a NullPointerException.
     */
    public static class ErrorDialog extends DialogFragment {
        private static final String ARG_MESSAGE = "message";

        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            activity.finish();
                        }
                    })
                    .create();
        }

    }

    /**
     * Starts at 600 and overrides it when the device name contains one of five substrings; when
     * more than one matches, the last check in order wins.
     */
    private int getAdjustTime() {
        int iAdjustTime;
        String strDevName = getDeviceName();
        iAdjustTime = (600);

        if (strDevName.contains("Samsung")) {
            iAdjustTime = (587);
        }
        if (strDevName.contains("HUAWEI")) {
            iAdjustTime = (954);
        }
        if (strDevName.contains("Sony")) {
            iAdjustTime = (316);
        }
        if (strDevName.contains("Pixel")) {
            iAdjustTime = (743);
        }
        if (strDevName.contains("SHARP")) {
            iAdjustTime = (520);
        }

        Log.i("getAdjustTime", "Device : " + strDevName);
        Log.i("getAdjustTime/time", "Adust Time : " + iAdjustTime);
        return iAdjustTime;
    }

    /**
     * Avoids repeating the maker when the model already starts with it; for example, maker "acme"
     * with model "X1" gives "Acme X1", and model "acme X1" also gives "Acme X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter at the start and after each whitespace, waiting past
     * non-letters; for example, "a 1b" becomes "A 1B". Null or empty input is returned as it is.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * A new thread is created on each resume; stopBackgroundThread quits and joins the old one on
     * pause.
     */
    private void startBackgroundThread() {
        Log.d("pec", "FUNCTION startBackgroundThread IN");
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        Log.d("pec", "FUNCTION startBackgroundThread OUT");
    }

    /**
     * quitSafely lets queued callbacks finish before join returns; the fields are set to null only
     * when the join was not interrupted.
     */
    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Keeps the first back-facing and the first front-facing id in the order the camera manager
     * lists them; lenses facing any other way are skipped. An access error finishes the activity.
     */
    private void ReadyCameraFacing() {
        CameraManager mCameraManager = (CameraManager) this.mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            int fNo = 0;
            for (String id : mCameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(id);
                if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                    Log.d("pec", "Facing : BACK " + fNo);
                    if (mBackCameraId == null) {
                        mBackCameraId = id;
                    }
                } else if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                    Log.d("pec", "Facing : FRONT " + fNo);
                    if (mFrontCameraId == null) {
                        mFrontCameraId = id;
                    }
                } else {
                    // skip
                    Log.d("pec", "???????");
                }
                fNo++;
            }
        } catch (CameraAccessException e) {
            Toast.makeText(mContext, "Cannot access the camera.", Toast.LENGTH_SHORT).show();
            mContext.finish();
        }
    }

    /**
     * The comparison is by reference, which matches because mCurCameraId only ever holds one of
     * the two stored id objects; it is false when no camera has been chosen.
     */
    private boolean IsCurCameraFront() {
        if (mCurCameraId == null
                || mCurCameraId != mFrontCameraId)
            return false;

        return true;
    }

    /**
     * Chooses the sizes, fits the view's aspect ratio and asks the manager to open the camera; the
     * permit taken here is returned by mStateCallback or in the catch blocks.
     */
    private void openCamera(int width, int height) {
        // On API 30 and up a missing permission returns before the lock is taken, so nothing has
        // to be released.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean isPermitted = ((App) this.getApplication()).checkAllPermissions(this, App.REQUEST_CODE_ALL_PERMISSIONS);
            if (!isPermitted) return;
        }
        Log.d("pec", "FUNCTION openCamera width = " + width + " height = " + height);
        if (null == mContext || mContext.isFinishing()) {
            return;
        }
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            Log.d("pec", "tryAcquire");
            // The single permit is held from here until mStateCallback reports opened,
            // disconnected or error, or the open fails below, so a second open cannot start while
            // one is pending. If it is not free within 2.5 seconds, a RuntimeException is thrown.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }

            // The front camera is the default; the back camera is used only when there is no front
            // one.
            if (mCurCameraId == null) {
                if (mFrontCameraId != null) {
                    mCurCameraId = mFrontCameraId;
                } else if (mBackCameraId != null) {
                    mCurCameraId = mBackCameraId;
                }
            }

            mCharacteristics = manager.getCameraCharacteristics(mCurCameraId);
            StreamConfigurationMap map = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            mSensorOrientation = mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            if (map == null) {
                throw new RuntimeException("Cannot get available preview/video sizes");
            }

            /// Choose the sizes .
            mVideoSize = chooseVideoSize(map.getOutputSizes(MediaRecorder.class),mTextureView.getWidth(),mTextureView.getHeight());
            // The video size follows the texture view's aspect ratio, and the preview size must
            // match the video size's ratio and be at least as large as the surface.
            mPreviewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height, mVideoSize);

            Log.d("pec", "-----------");
            Log.d("pec", "mTextureView Size ----- " + mTextureView.getWidth() +" x "+ mTextureView.getHeight()+"  ("+ (double)mTextureView.getWidth()/(double)mTextureView.getHeight() );
            Log.d("pec", "mVideoSize ----- " + mVideoSize + " ("+ (double)mVideoSize.getWidth()/(double)mVideoSize.getHeight() );
            Log.d("pec", "mPreviewSize ---- " + mPreviewSize + " ("+ (double)mPreviewSize.getWidth()/(double)mPreviewSize.getHeight() );
            Log.d("pec", "-----------");

            // We fit the aspect ratio of TextureView to the size of preview we picked.
            int orientation = getResources().getConfiguration().orientation;
            // In portrait the width and height are swapped; for example, a 1920x1080 preview gives
            // the view a 1080:1920 ratio.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mTextureView.setAspectRatio(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            } else {
                mTextureView.setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
            }

            configureTransform(width, height);
            // A new recorder is made for each open, and closeCamera releases it, so the recorder's
            // life follows the camera's.
            mMediaRecorder = new MediaRecorder();
            // With a null handler the state callbacks run on the looper of the calling thread.
            manager.openCamera(mCurCameraId, mStateCallback, null);
        } catch (CameraAccessException e) {
            // Both failures come after the permit was taken, and no callback will give it back.
            mCameraOpenCloseLock.release();
            Toast.makeText(mContext, "Cannot access the camera.", Toast.LENGTH_SHORT).show();
            mContext.finish();
        } catch (NullPointerException e) {
            mCameraOpenCloseLock.release();
            ErrorDialog.newInstance("This device doesn\\'t support Camera2 API").show(getFragmentManager(), FRAGMENT_DIALOG);
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.");
        }
        Log.d("pec", "FUNCTION openCamera OUT");
    }

    /**
     * Blocks until any pending open has finished, so a device is never closed while it is still
     * being handed over; the session, the device and the recorder are released in that order.
     */
    private void closeCamera() {
        Log.d("pec", "FUNCTION closeCamera IN");
        try {
            mCameraOpenCloseLock.acquire();
            closePreviewSession();
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (null != mMediaRecorder) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } finally {
            mCameraOpenCloseLock.release();
        }
        Log.d("pec", "FUNCTION closeCamera OUT");
    }

    /**
     * Returns early when the view or preview size is not set yet, which is the case before the
     * first open.
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        Log.d("pec", "FUNCTION configureTransform IN");

        Activity activity = this.mContext;
        if (null == mTextureView || null == mPreviewSize || null == activity) {
            return;
        }
        // The transform is left as identity.
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        mTextureView.setTransform(matrix);

        Log.d("pec", "FUNCTION configureTransform OUT");

    }

    /**
     * Returns the size, between 720x720 and 1920x1080 in area, whose long:short ratio is closest
     * to the view's; ties go to the smaller area. For a 1080x1920 view, 1920x1080 is taken first,
     * then replaced by 1280x720, which has the same ratio and a smaller area.
     */
    private Size chooseVideoSize(Size[] choices, int screenWidth, int screenHeight) {
        double srcAspectVal, destAspectVal, deftAspectVal = 0;
        Size deftSize = null;
        Size matchSize = null;
        int minSize = 0;

        srcAspectVal = CalcAsptVal(screenWidth, screenHeight);
        Log.d("pec","chooseVideoSize ===== (" + screenWidth+ ", "+screenHeight +")"+ "srcAspect = "+srcAspectVal );
        for(int i=0;i<choices.length; i++){
            Log.d("pec",i +": "+ choices[i] + "  ("   + CalcAsptVal(choices[i].getWidth(), choices[i].getHeight()) );
        }

        if(choices.length > 0 ) {
            for( Size size : choices ) {
                // Sizes outside the area range are skipped; for example, 3840x2160 is too large
                // and 640x480 (307200) is below 518400.
                if( size.getHeight()*size.getWidth() > 1920*1080 || size.getHeight()*size.getWidth() < 720*720 )
                        continue;

                destAspectVal = CalcAsptVal(size.getWidth(), size.getHeight());
                // deftAspectVal starts at 0, so the first size in range replaces deftSize whenever
                // its ratio is nearer to the view's ratio than 0 is.
                if(Math.abs(destAspectVal - srcAspectVal) < Math.abs(deftAspectVal - srcAspectVal) ) {
                    Log.d("pec","Set deftSize = "+ size );
                    deftSize = size;
                    deftAspectVal = destAspectVal;
                }else if(Math.abs(destAspectVal - srcAspectVal) == Math.abs(deftAspectVal - srcAspectVal) ){
                    // Same aspect Val
                    if(deftSize.getWidth()*deftSize.getHeight()> size.getWidth()*size.getHeight()) {
                        Log.d("pec","Set deftSize = "+ size );
                        deftSize = size;
                        deftAspectVal = destAspectVal;
                    }
                }

                // The exact-ratio test works either way round and only takes a size when its area
                // is below minSize.
                if ( ( size.getHeight()*screenWidth == size.getWidth()*screenHeight
                        || size.getWidth()*screenWidth == size.getHeight()*screenHeight )
                        && minSize > size.getWidth()*size.getHeight() ) {
                    minSize = size.getWidth()*size.getHeight();
                    matchSize = size;
                }
            }
        }

        // deftSize is returned when a ratio was recorded and minSize is still 0; otherwise
        // matchSize is returned.
        if( minSize == 0 && deftAspectVal > 0 && deftSize != null ){
            Log.d("pec","deftSize USE");
        }else{
            deftSize = matchSize;
        }

       return deftSize;
    }

    /**
     * Long side over short side, so both orientations give the same value; for example, 1080x1920
     * and 1920x1080 both give about 1.78.
     */
    private double CalcAsptVal(int width,int height){
        return (double)Math.max(width, height) / (double)Math.min(width, height);
    }

    /**
     * Picks the smallest size with exactly the video's ratio, in integer arithmetic, that covers
     * the surface on both sides. For a 1280x720 video and a 1080x1920 surface, 1920x1080 passes
     * and 1280x720 fails, being too short. With no size passing, it uses a size equal to the video
     * size, or else the first size in the list.
     */
    private static Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {
        List<Size> bigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        Size fallbackSize = null;
        for (Size option : choices) {
            if(aspectRatio.getHeight() == option.getHeight()
                    && aspectRatio.getWidth() == option.getWidth())
                fallbackSize = option;

            // The surface is compared by long side and short side, so a portrait surface can match
            // a landscape size.
            if (option.getHeight() == option.getWidth() * h / w &&
                    Integer.max(option.getHeight(), option.getWidth()) >= Integer.max(width, height) &&
                    Integer.min(option.getHeight(), option.getWidth()) >= Integer.min(width, height)) {
                bigEnough.add(option);
            }
        }

        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        } else {
            Log.d("pec", "Couldn't find any suitable preview size");
            if( fallbackSize == null )
                return choices[0];
            return fallbackSize;
        }
    }

    /**
     * The areas are multiplied as longs so that large sizes cannot overflow int before they are
     * compared.
     */
    static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    private void DebugTextureViewSize(){
        Log.d("pec","DebugTextureViewSize ("+mTextureView.getWidth()+", "+ mTextureView.getHeight() +")");
    }

    /**
     * Builds a preview-only session on the texture; it returns with no change when the device, the
     * surface or the preview size is missing.
     */
    private void startPreview() {
        Log.d("pec", "FUNCTION startPreview IN");
        if (null == mCameraDevice || !mTextureView.isAvailable() || null == mPreviewSize){
            Log.d("pec", "OUT1");
            return;
        }

        try {
            // Only one session can be active on a device, so the old one, which may be the
            // recording session, is closed first.
            closePreviewSession();
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            // The buffer size is set to the chosen preview size, so the camera outputs at that
            // size and not at the view's size.
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            Surface previewSurface = new Surface(texture);
            mPreviewBuilder.addTarget(previewSurface);
            // Session callbacks are delivered on the background handler, so onConfigured runs off
            // the UI thread.
            mCameraDevice.createCaptureSession(Collections.singletonList(previewSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    mPreviewSession = session;
                    updatePreview();
                }
                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    if (null != mContext)
                        Toast.makeText(mContext, "Failed", Toast.LENGTH_SHORT).show();
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        Log.d("pec", "FUNCTION startPreview OUT");
    }

    /**
     * Starts the repeating request on the current session; it is used for both preview and
     * recording, so during a take the frames also go to the recorder surface.
     */
    private void updatePreview() {
        Log.d("pec", "FUNCTION updatePreview IN");
        if (null == mCameraDevice) {
            return;
        }
        try {
            setUpCaptureRequestBuilder(mPreviewBuilder);
            HandlerThread thread = new HandlerThread("CameraPreview");
            thread.start();
            // Nothing is posted to this thread, so it is ended at once.
            thread.quitSafely();
            mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), mCaptureCallback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        Log.d("pec", "FUNCTION updatePreview OUT");
    }

    /**
     * Lets the camera handle exposure, focus and white balance automatically.
     */
    private void setUpCaptureRequestBuilder(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
    }

    /**
     * Sets up the recorder, then rebuilds the session with the preview and recorder surfaces using
     * the record template; an IOException from prepare is caught here, and no session is made.
     */
    private void startRecordingVideo() {
        if (null == mCameraDevice || !mTextureView.isAvailable() || null == mPreviewSize) {
            return;
        }
        try {
            // The preview session is closed before the recorder is set up, and getSurface is
            // called only after prepare, because the recorder surface exists only once prepare has
            // run.
            closePreviewSession();
            setUpMediaRecorder();
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

            List<Surface> ListSurface = new ArrayList<>();

            Surface previewSurface = new Surface(texture);
            ListSurface.add(previewSurface);
            mPreviewBuilder.addTarget(previewSurface);

            Surface recordSurface = mMediaRecorder.getSurface();
            ListSurface.add(recordSurface);
            mPreviewBuilder.addTarget(recordSurface);

            // When the session is configured, the repeating request starts first, and then, on the
            // UI thread, the recorder starts.
            mCameraDevice.createCaptureSession(ListSurface, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    mPreviewSession = session;
                    updatePreview();
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            flagRecord = true;
                            Log.d("pec", "---RECORD START\u30000 " );
                            // The recorder starts only after a successful prepare and only once
                            // for each setup.
                            if( mfMediaRecorderPrepared && ! mfMediaRecorderStarting) {
                                mMediaRecorder.start();
                                mfMediaRecorderStarting = true;
                            }
                            Log.d("pec", "---RECORD START\u30001 " );
                        }
                    });
                }
                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    if (null != mContext) {
                        Toast.makeText(mContext, "Failed", Toast.LENGTH_SHORT).show();
                    }
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the recorder only if it started, resets it in either case so it can be set up again,
     * registers the file, clears both flags and goes back to preview.
     */
    private void stopRecordingVideo() {
        flagRecord = false;
        if( mfMediaRecorderStarting )
            mMediaRecorder.stop();
        // Reset returns the recorder to its idle state, so the same object is set up again for the
        // next take without being recreated.
        mMediaRecorder.reset();
        // Only a recorder that started has written a file to register.
        if( mfMediaRecorderStarting )
            registRecFile();
        mfMediaRecorderPrepared = mfMediaRecorderStarting = false;

        startPreview();
    }

    /**
     * Fills in the media store fields for the finished take, with the duration read through the
     * URI on API 30 and up.
     */
    private void registRecFile() {
        long durationMsec = PecGrafUtil.GetVideoDulation_msec(prRecordedFile.toString(), this, mRecordedMediaUri);
        final Date date = new Date();
        final ContentValues values = new ContentValues(10);
        // DISPLAY_NAME is set only below API 30, because the row inserted earlier on newer
        // versions already has its name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, prRecordedFile.getName());
        }
        values.put(MediaStore.Video.VideoColumns.TITLE, prRecordedFile.getName());
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, date.getTime());
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, date.getTime());
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, date.getTime());
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.VideoColumns.DURATION, durationMsec);
        values.put(MediaStore.Video.VideoColumns.BUCKET_ID, prRecordedFile.getParentFile().toString().toLowerCase());
        values.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, prRecordedFile.getParentFile().getName().toLowerCase());
        values.put(MediaStore.Video.VideoColumns.SIZE, prRecordedFile.length());
        values.put(MediaStore.Video.VideoColumns.DATA, prRecordedFile.getAbsolutePath());

        ContentResolver resolver = mContext.getApplicationContext().getContentResolver();
        // On API 30 and up the pending row from startRecord is updated and made visible, then the
        // file is scanned; below that a new row is inserted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            values.put(MediaStore.Video.VideoColumns.IS_PENDING, 0);
            resolver.update(mRecordedMediaUri, values, null);

            MediaScannerConnection.scanFile(VideoRecordActivity.this, new String[] {prRecordedFile.getAbsolutePath()}, null, null);
        } else {
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * Calls the recorder's setters in the order MediaRecorder requires: sources, then output
     * format, then output file, encoders and sizes, and finally prepare.
     */
    private void setUpMediaRecorder() throws IOException {
        if (mContext == null) {
            return;
        }

        // Bitrates, frame rate and codecs come from the high-quality profile, while the frame size
        // is mVideoSize.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        // Recording from a mixer device or with the headset option checked uses MIC; otherwise it
        // uses CAMCORDER.
        if( connectGoMixer )
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        else if( mOverlayAudioIn.isHeadsetChecked() )
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        else
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

        // The video source is a surface, so frames come from the camera session through getSurface
        // rather than from a camera object.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(profile.fileFormat);

        // Matches startRecord: a descriptor on API 30 and up, a path below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mMediaRecorder.setOutputFile(mVideoFileDescriptor);
        }else{
            mMediaRecorder.setOutputFile(prRecordedFile.toString());
        }

        mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
        mMediaRecorder.setVideoFrameRate(profile.videoFrameRate);
        mMediaRecorder.setVideoSize(mVideoSize.getWidth(), mVideoSize.getHeight());
        mMediaRecorder.setVideoEncoder(profile.videoCodec);
        mMediaRecorder.setAudioEncoder(profile.audioCodec);
        mMediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
        mMediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);

        // Stereo is requested no matter what the profile says.
        mMediaRecorder.setAudioChannels(2);

        int rotation = mRecRotate;
        Log.d("pec", "rotation = "+rotation);
        mSensorOrientation = mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // For example, in left landscape mRecRotate is 3, so a 90-degree sensor gets a hint of
        // 180, and a 270-degree sensor also gets 180.
        switch (mSensorOrientation) {
            case SENSOR_ORIENTATION_DEFAULT_DEGREES:
                mMediaRecorder.setOrientationHint(DEFAULT_ORIENTATIONS.get(rotation));
                Log.d("pec", "setOrientationHint A "+ DEFAULT_ORIENTATIONS.get(rotation));
                break;
            case SENSOR_ORIENTATION_INVERSE_DEGREES:
                mMediaRecorder.setOrientationHint(INVERSE_ORIENTATIONS.get(rotation));
                Log.d("pec", "setOrientationHint B "+ INVERSE_ORIENTATIONS.get(rotation));
                break;
        }

        // Both flags are cleared before prepare, so a failed prepare leaves Prepared false; its
        // exception reaches startRecordingVideo, which then makes no record session.
        mfMediaRecorderPrepared = mfMediaRecorderStarting = false;
        try {
            mMediaRecorder.prepare();
            mfMediaRecorderPrepared = true;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void releaseCamera() {
    }

    /**
     * Safe to call with no session; the field is set to null so the next caller sees that no
     * session is open.
     */
    private void closePreviewSession() {
        if (mPreviewSession != null) {
            mPreviewSession.close();
            mPreviewSession = null;
        }
    }

    /**
     * Handles the end of an open that openCamera started: it returns the permit, then either
     * starts the preview or, when a size change arrived while the open was pending, reopens at the
     * new size.
     */
    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice cameraDevice) {
            Log.d("pec", "FUNCTION mStateCallback.onOpened IN");
            mCameraDevice = cameraDevice;

            // The permit is returned before closeCamera, which takes it again; otherwise
            // closeCamera would wait forever for it.
            if( m_fReopenCamera ) {
                mCameraOpenCloseLock.release();
                closeCamera();
                openCamera(mTextureView.getWidth(), mTextureView.getHeight());
                Log.d("pec", "RETRY Open "+  mTextureView.getWidth() +", " + mTextureView.getHeight() );
                m_fReopenCamera = false;
            }else {
                // The preview starts before the permit is returned, so a close cannot run between
                // the open and the preview setup.
                startPreview();
                mCameraOpenCloseLock.release();
                if (null != mTextureView) {
                    configureTransform(mTextureView.getWidth(), mTextureView.getHeight());
                }
            }
            Log.d("pec", "FUNCTION mStateCallback.onOpened OUT");
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            // The permit is returned here too, so a later close or open does not wait for an open
            // that ended with a disconnect.
            mCameraOpenCloseLock.release();
            cameraDevice.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            // On a device error the permit is returned, the device is closed and the activity
            // finishes.
            mCameraOpenCloseLock.release();
            cameraDevice.close();
            mCameraDevice = null;
            if (null != mContext) {
                mContext.finish();
            }
        }

    };


    /**
     * Set when the surface size changes while an open is still pending; onOpened then reopens the
     * camera and clears the flag.
     */
    private boolean m_fReopenCamera = false;

    /**
     * Opens the camera when the surface first appears and reopens it when the size changes, so the
     * sizes chosen at open match the new surface.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Log.d("pec", "FUNCTION onSurfaceTextureAvailable IN");
            openCamera(width, height);
            Log.d("pec", "FUNCTION onSurfaceTextureAvailable OUT");
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            Log.d("pec", "FUNCTION onSurfaceTextureSizeChanged IN " + width + ", " +  height );
            configureTransform(width, height);

            // A free permit means no open is pending, so the camera can be closed and reopened
            // now; otherwise the reopen is left to onOpened.
            if(mCameraOpenCloseLock.tryAcquire()){
                // opened
                mCameraOpenCloseLock.release();
                closeCamera();
                openCamera(width, height);
            }else{
                m_fReopenCamera = true;
            }

            Log.d("pec", "FUNCTION onSurfaceTextureSizeChanged OUT");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true lets the texture view release the surface texture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };



    /**
     * Only logs the time of the first completed capture after a take starts; every other frame is
     * ignored.
     */
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result)
        {
            if( flagRecord && mRecFrameCounter==0 ) {
                Log.i("pec", "---REC 1st frame : " +  System.currentTimeMillis()  );
                mRecFrameCounter++;
            }
        }
    };
}
