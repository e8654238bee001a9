/*
 * Robolectric tests that drive the main camera screen through the Phone helpers. Each test sets
 * launch_app, which decides whether the tutorial or the login comes first, then starts the screen,
 * taps views by id and advances the main looper by a chosen time. It then checks the activities
 * and services that were started, MediaStore rows, recorder state and private fields read by
 * reflection. take() is the two-second recording that several tests share. The later tests pin
 * down size choice, rotation ranges, release of resources on leave or failure, and edge cases of
 * VideoService, RotateTextView and CameraPreview.
 */
package com.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Size;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.Constant;
import com.app.Phone;
import com.rc.controllers.activity.RCActivity;
import com.service.MusicService;
import com.service.VideoService;
import com.solritec.moviecombine.CombineActivity;
import com.solritec.moviecombine.f.R;
import com.sun.net.httpserver.HttpServer;
import com.ui.customview.CountupView;
import com.ui.customview.RotateTextView;
import com.utils.CommonUtils;
import com.utils.SharedPreUtil;
import com.widget.CameraPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 to 9 of the main camera screen, each run from the start, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class VideoRecordActivityTest {
    /**
     * Kept so tests can drive the lifecycle (pause, stop, newIntent, destroy) of the same activity
     * that camera points to.
     */
    private ActivityController<VideoRecordActivity> controller;
    private VideoRecordActivity camera;

    @Before
    public void setUp() {
        Phone.setUp();
    }

    private void start(boolean launchedBefore) {
        // Read when the screen starts: false sends the user to the tutorial, true to the login and
        // then the plans, as job2 shows.
        SharedPreUtil.putBoolean("launch_app", launchedBefore);
        controller = Phone.startToCamera();
        camera = controller.get();
    }

    private void tap(int id) {
        camera.findViewById(id).performClick();
        // Runs the work that the click posted without moving the clock forward, so timers such as
        // the count-up do not tick.
        Phone.idle(Duration.ZERO);
    }

    private MediaRecorder recorder() {
        // The field is private and read by name, so renaming it in the activity breaks every test
        // that records.
        return ReflectionHelpers.getField(camera, "mMediaRecorder");
    }

    /** A take of two seconds; returns the recorder as it was during the take. */
    private ShadowMediaRecorder take() {
        tap(R.id.recordButton);
        ShadowMediaRecorder during = shadowOf(recorder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, during.getState());
        // 2100 ms instead of 2000 lets the count-up pass its second tick, so it shows exactly 2.
        Phone.idle(Duration.ofMillis(2100));
        assertEquals(2, ((CountupView) camera.findViewById(R.id.videoTimeTop)).getSecond());
        // The second tap stops the take; the shadow was captured before that because afterwards
        // the recorder is back in its initial state.
        tap(R.id.recordButton);
        return during;
    }

    private AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void job2_firstStartShowsTheTutorialLaterStartsLogInAndOfferThePlans() {
        start(false);
        ShadowActivity.IntentForResult tutorial = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(TutorialActivity.class.getName(), tutorial.intent.getComponent().getClassName());
        assertEquals(VideoRecordActivity.REQUEST_CODE_TUTORIAL_DISP, tutorial.requestCode);

        // The second start runs in a fresh process, as a later launch of the app would.
        Phone.newProcess();
        start(true);
        ShadowActivity.IntentForResult login = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(RCActivity.class.getName(), login.intent.getComponent().getClassName());
        // Result 10 from the login screen leads straight on to the plans, opened with the purchase
        // request code.
        shadowOf(camera).receiveResult(login.intent, 10, null);
        ShadowActivity.IntentForResult plans = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(RCActivity.class.getName(), plans.intent.getComponent().getClassName());
        assertEquals(VideoRecordActivity.REQUEST_CODE_PURCHASE_DISP, plans.requestCode);
    }

    @Test
    public void job3_aTakeIsRecordedIntoMediaStoreAndShownAsTheLastVideo() throws Exception {
        start(true);
        ShadowMediaRecorder during = take();
        // With no audio input chosen, a take records from the camcorder source, and video comes
        // from a surface at 1280 wide.
        assertEquals(MediaRecorder.AudioSource.CAMCORDER, during.getAudioSource());
        assertEquals(MediaRecorder.VideoSource.SURFACE, during.getVideoSource());
        assertEquals(1280, during.getVideoWidth());
        // After the stop the recorder has been reset and is ready for the next take.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(recorder()).getState());
        try (Cursor c = camera.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "is_pending", "_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The row must be titled 4XCAMERA_….mp4, have is_pending 0 so it is published, and
            // point at a file that exists.
            assertTrue(c.getString(0), c.getString(0).matches("4XCAMERA_.+\\.mp4"));
            assertEquals(0, c.getInt(1));
            assertTrue(new File(c.getString(2)).exists());
        }
        // After a take, both the last-video thumbnail and the settings button are shown.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.imgLastVideo).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.topSetting).getVisibility());
    }

    @Test
    public void job4_switchBetweenFrontAndBackCamera() {
        start(true);
        // Camera ids are the camera2 strings; the screen opens on "1" and each tap toggles between
        // "1" and "0".
        assertEquals("1", ReflectionHelpers.getField(camera, "mCurCameraId"));
        tap(R.id.topSwicthCamera);
        assertEquals("0", ReflectionHelpers.getField(camera, "mCurCameraId"));
        // The switch must open a new preview session on the other camera.
        assertNotNull(ReflectionHelpers.getField(camera, "mPreviewSession"));
        tap(R.id.topSwicthCamera);
        assertEquals("1", ReflectionHelpers.getField(camera, "mCurCameraId"));
    }

    @Test
    public void job5_theAudioInputChosenInTheOverlayIsKeptAndUsedForTheNextTake() {
        start(true);
        tap(R.id.switch_audio_in_top);
        View overlay = camera.findViewById(R.id.overlay_video_record_audio_in_include);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        ((CheckBox) camera.findViewById(R.id.chkAudioInTop)).setChecked(true);
        // The audio-in boxes on the different boards mirror each other: checking the top one also
        // checks the left one.
        assertTrue(((CheckBox) camera.findViewById(R.id.chkAudioInLeft)).isChecked());
        // Tapping the overlay closes it and saves the choice, so the next take records from MIC
        // instead of the camcorder source.
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(SharedPreUtil.getBooleanWithDefault(Constant.AUDIO_IN_USER_SELECTED_MIC, false));
        assertEquals(MediaRecorder.AudioSource.MIC, take().getAudioSource());
    }

    @Test
    public void job6_musicOrPickedVideosPlayDuringATakeAndStopWithIt() throws Exception {
        start(true);
        tap(R.id.btnMultipleSelect);
        tap(R.id.selectMusic);
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri music = Uri.parse("content://media/external/audio/media/7");
        // The picked music comes back as an ordinary pick result whose data is the audio URI.
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(music));
        // Starting a take starts MusicService with the URI's string as the path extra.
        tap(R.id.recordButton);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        assertEquals(music.toString(), started.getStringExtra("path"));
        // Registered before the service is built, so the shadow player can prepare this URI as a
        // 60 s track and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), music),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Built from the intent that was started, so the service gets the same path extra.
        MusicService service = Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1).get();
        MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
        assertTrue(player.isPlaying());
        Phone.idle(Duration.ofMillis(1100));
        // Stopping the take must also stop the music service.
        tap(R.id.recordButton);
        assertEquals(MusicService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStoppedService().getComponent().getClassName());

        tap(R.id.btnMultipleSelect);
        tap(R.id.selectVideo);
        Intent gallery = shadowOf(camera).getNextStartedActivity();
        assertEquals(GalaryVideoActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery is opened allowing at most 3 videos.
        assertEquals(3, gallery.getIntExtra("max_select", 0));
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(
                Phone.mediaFile("/sdcard/a.mp4", 5000), Phone.mediaFile("/sdcard/b.mp4", 7000)));
        // The gallery hands back its picks through this local broadcast; sendBroadcastSync
        // delivers it at once, so the count of 2 is shown right away.
        LocalBroadcastManager.getInstance(camera).sendBroadcastSync(
                new Intent(Constant.RECEIVE_VIDEO).putStringArrayListExtra(Constant.VIDEO, picked));
        assertEquals("2", ((TextView) camera.findViewById(R.id.tvCountVideo)).getText().toString());
        tap(R.id.recordButton);
        Thread.sleep(300);
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VideoService.class.getName(), started.getComponent().getClassName());
        // The same paths, in the same order, are passed to VideoService.
        assertEquals(picked, started.getStringArrayListExtra("path"));
        Phone.idle(Duration.ofMillis(1100));
        tap(R.id.recordButton);
        assertEquals(VideoService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void job7_aDownloadedVideoComesBackSelected() throws Exception {
        // These bytes are the whole response body; the saved file is compared with them byte for
        // byte.
        byte[] video = "not really an mp4, but the bytes of one".getBytes("UTF-8");
        // Port 0 lets the system choose a free port, which is read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/take.mp4", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            start(true);
            // The download screen loads whatever URL this preference holds, here the local
            // server's page.
            camera.getSharedPreferences("moviecombine_pref", 0).edit()
                    .putString(DownloadActivity.KEY_DOWNLOAD_WEB, base + "/index.html").commit();
            tap(R.id.btnMultipleSelect);
            tap(R.id.downloadVideo);
            // The camera is paused and stopped as when another screen covers it, so that
            // newIntent, restart and resume later mirror the return.
            controller.pause().stop();
            DownloadActivity download = Phone.follow(camera, DownloadActivity.class).get();
            WebView web = download.findViewById(R.id.webDownload);
            assertEquals(base + "/index.html", shadowOf(web).getLastLoadedUrl());
            // Cleared so that the only intent found afterwards is the one started once the
            // download ends.
            shadowOf(download).clearNextStartedActivities();
            // Fires the web view's download listener, as a tap on a video link would, with the
            // served MIME type and length.
            shadowOf(web).getDownloadListener().onDownloadStart(base + "/take.mp4", "", "", "video/mp4", video.length);
            Intent back = null;
            // The download finishes in real time, so the loop sleeps, idles the looper and looks
            // for the returned intent, for up to 300 × 100 ms = 30 s.
            for (int i = 0; i < 300 && back == null; i++) {
                Thread.sleep(100);
                Phone.idle(Duration.ZERO);
                back = shadowOf(download).getNextStartedActivity();
            }
            assertNotNull(back);
            assertTrue(download.isFinishing());
            assertTrue(back.getBooleanExtra("is_back_from_download", false));
            String path = back.getStringExtra("path_video_save");
            assertArrayEquals(video, Files.readAllBytes(new File(path).toPath()));
            Uri row = Uri.parse(back.getStringExtra("uri_video_save"));
            Phone.mediaFile(path, 3000);
            // The returned intent is delivered to the stopped camera, which is then restarted and
            // resumed as on a real return.
            controller.newIntent(back).restart().resume();
            Phone.idle(Duration.ZERO);
            assertEquals("1", ((TextView) camera.findViewById(R.id.tvCountVideo)).getText().toString());
            assertEquals(Arrays.asList(path), ReflectionHelpers.getField(camera, "listPathVideo"));
            // The row named in the intent must be published (is_pending 0) by the time the camera
            // shows the video.
            try (Cursor c = camera.getContentResolver().query(row,
                    new String[]{"is_pending"}, null, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals(0, c.getInt(0));
            }
        } finally {
            // Stops the server at once, even when an assertion above failed.
            server.stop(0);
        }
    }

    @Test
    public void job8_settingsGalleryAndEditorOpenAndTheEditorResultIsKept() {
        start(true);
        // Clears whatever the start itself opened, so the next started activity is the settings
        // screen.
        shadowOf(camera).clearNextStartedActivities();
        tap(R.id.topSetting);
        ShadowActivity.IntentForResult setting = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), setting.intent.getComponent().getClassName());
        // Each screen is built from the intent that opened it and must not finish during setup.
        assertFalse(Robolectric.buildActivity(SettingActivity.class, setting.intent).setup().get().isFinishing());
        tap(R.id.imgLastVideo);
        Intent gallery = shadowOf(camera).getNextStartedActivity();
        assertEquals(GalaryVideoActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(0, gallery.getIntExtra("flag", -1));
        assertFalse(Robolectric.buildActivity(GalaryVideoActivity.class, gallery).setup().get().isFinishing());
        tap(R.id.btnComposite);
        ShadowActivity.IntentForResult combine = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(CombineActivity.class.getName(), combine.intent.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(CombineActivity.class, combine.intent).setup().get().isFinishing());
        // Template 5 and aspect 1 come back from the editor and must be sent again the next time
        // the editor opens.
        shadowOf(camera).receiveResult(combine.intent, Activity.RESULT_OK,
                new Intent().putExtra("template", 5).putExtra("aspect", 1));
        tap(R.id.btnComposite);
        Intent again = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(5, again.getIntExtra("template", 0));
        assertEquals(1, again.getIntExtra("aspect", 0));
    }

    @Test
    public void job9_goMixerProAttachedOpensTheUnlockAndUsesTheMic() {
        start(true);
        // Before any device is attached, the app does not count as upgraded.
        assertFalse(CommonUtils.isUpgradedWithGMP());
        // Attaching the device by its product name sets the static connect flag and makes the app
        // count as upgraded; takes then record from MIC.
        Phone.attachUsb("GO:MIXER PRO");
        assertTrue(VideoRecordActivity.GOMIXER_PRO_CONNECT);
        assertTrue(CommonUtils.isUpgradedWithGMP());
        assertEquals(MediaRecorder.AudioSource.MIC, take().getAudioSource());
        shadowOf(camera).clearNextStartedActivities();
        // While the device counts as the upgrade, result 10 for request 10010 starts no further
        // screen.
        camera.onActivityResult(10010, 10, null);
        assertNull(shadowOf(camera).getNextStartedActivity());

        ActivityController<UpgradeActivity> upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup();
        // Back on the upgrade screen returns UPDATE_VIEW_SETTING as GONE.
        upgrade.get().onBackPressed();
        assertEquals(View.GONE, shadowOf(upgrade.get()).getResultIntent().getIntExtra(Constant.UPDATE_VIEW_SETTING, -1));
    }

    // ---- the rules the jobs rest on

    @Test
    public void resultCode20FromTheOtherScreensStartsThePurchaseThatTheStandInRefuses() {
        start(true);
        // The request codes tried: 1, settings, tutorial and purchase; result 20 must lead to a
        // purchase from each of them.
        int[] requests = {1, VideoRecordActivity.REQUEST_CODE_SETTING_DISP,
                VideoRecordActivity.REQUEST_CODE_TUTORIAL_DISP, VideoRecordActivity.REQUEST_CODE_PURCHASE_DISP};
        for (int request : requests) {
            // Reset so that latestDialog reflects only this round.
            ShadowAlertDialog.reset();
            // Result 10 shows no dialog.
            camera.onActivityResult(request, 10, null);
            Phone.idle(Duration.ofSeconds(1));
            assertNull(latestDialog());
            // Result 20 starts the purchase, and here billing cannot run, so it ends in the
            // billing-unavailable dialog with that message.
            camera.onActivityResult(request, 20, null);
            Phone.idle(Duration.ofSeconds(1));
            assertEquals(camera.getString(R.string.BILLING_DLG_BILLING_UNAVAILABLE),
                    shadowOf(latestDialog()).getMessage().toString());
        }
    }

    @Test
    public void cameraSizesAreChosenByAspectAndArea() {
        start(true);
        // For a 1080×1920 view, 1280×720 is chosen over 1920×1080 and 3840×2160. For 960×1280
        // (4:3), 1280×960 wins over 640×480, 1440×1080 and 1600×1200. With only 640×480 and
        // 3840×2160 offered, neither is taken, so the result is null.
        Size[] ascending = {new Size(640, 480), new Size(1280, 960), new Size(1440, 1080), new Size(1600, 1200),
                new Size(1280, 720), new Size(1920, 1080), new Size(3840, 2160)};
        assertEquals(new Size(1280, 720), choose(ascending, 1080, 1920));
        assertEquals(new Size(1280, 960), choose(ascending, 960, 1280));
        assertNull(choose(new Size[]{new Size(640, 480), new Size(3840, 2160)}, 1080, 1920));
        // The static preview choice takes the view size and the chosen video size; for 1080×1920
        // and 1280×720 it gives 1920×1080.
        Size preview = ReflectionHelpers.callStaticMethod(VideoRecordActivity.class, "chooseOptimalSize",
                ReflectionHelpers.ClassParameter.from(Size[].class, ascending),
                ReflectionHelpers.ClassParameter.from(int.class, 1080),
                ReflectionHelpers.ClassParameter.from(int.class, 1920),
                ReflectionHelpers.ClassParameter.from(Size.class, new Size(1280, 720)));
        assertEquals(new Size(1920, 1080), preview);
    }

    private Size choose(Size[] choices, int width, int height) {
        return ReflectionHelpers.callInstanceMethod(camera, "chooseVideoSize",
                ReflectionHelpers.ClassParameter.from(Size[].class, choices),
                ReflectionHelpers.ClassParameter.from(int.class, width),
                ReflectionHelpers.ClassParameter.from(int.class, height));
    }

    @Test
    public void rotationRangesMoveTheControlsToTheMatchingBoard() {
        start(true);
        // Auto-rotate must be on for the listener to act on angles.
        Settings.System.putInt(camera.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        android.view.OrientationEventListener listener = ReflectionHelpers.getField(camera, "orientationEventListener");
        // Each row is an angle, the board that must be visible, and the expected mRecRotate. 10
        // and 345 give top and 0, 267 gives right and 1, 90 and 200 give left and 3, and 180 gives
        // top and 2.
        int[][] cases = {{10, R.id.topBoard, 0}, {267, R.id.rightBoard, 1}, {90, R.id.leftBoard, 3},
                {200, R.id.leftBoard, 3}, {345, R.id.topBoard, 0}, {180, R.id.topBoard, 2}};
        for (int[] c : cases) {
            listener.onOrientationChanged(c[0]);
            // 200 ms lets the posted board changes run before the check.
            Phone.idle(Duration.ofMillis(200));
            assertEquals("angle " + c[0], View.VISIBLE, camera.findViewById(c[1]).getVisibility());
            assertEquals("angle " + c[0], c[2], (int) ReflectionHelpers.getField(camera, "mRecRotate"));
        }
        // After the last angle, the right board from an earlier case must be hidden again.
        assertEquals(View.GONE, camera.findViewById(R.id.rightBoard).getVisibility());
    }

    // ---- leaving, failing and restarting around a take

    @Test
    public void backOrPauseDuringATakeEndsItAndBackKeepsThePreview() {
        start(true);
        tap(R.id.recordButton);
        Phone.idle(Duration.ofMillis(1100));
        // Back during a take ends the take but keeps the screen, the camera device and the preview
        // session open.
        camera.onBackPressed();
        assertFalse(camera.isFinishing());
        assertFalse((boolean) ReflectionHelpers.getField(camera, "flagRecord"));
        assertNotNull(ReflectionHelpers.getField(camera, "mCameraDevice"));
        assertNotNull(ReflectionHelpers.getField(camera, "mPreviewSession"));
        tap(R.id.recordButton);
        Phone.idle(Duration.ofMillis(1100));
        // Pausing during the second take ends it as well; both takes then show as published rows.
        controller.pause();
        try (Cursor c = camera.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"is_pending"}, null, null, null)) {
            assertEquals(2, c.getCount());
            while (c.moveToNext()) assertEquals(0, c.getInt(0));
        }
    }

    @Test
    public void aTakeWithoutAPreparedRecorderEndsAtOnce() {
        start(true);
        // The camera is disconnected first, so no recorder can be prepared for the take.
        shadowOf((CameraManager) camera.getSystemService(Context.CAMERA_SERVICE)).triggerDisconnect();
        Phone.idle(Duration.ZERO);
        tap(R.id.recordButton);
        assertFalse((boolean) ReflectionHelpers.getField(camera, "flagRecord"));
        // The take ends at once: no recording flag, and the record icon stays shown.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.iconRecord).getVisibility());
    }

    @Test
    public void previewThreadsTheSensorAndAFailedOpenAreAllGivenBack() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // OrientationEventListener can only be enabled when an accelerometer exists, so one is
        // added before the screen starts.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        start(true);
        tap(R.id.topSwicthCamera);
        // Polls for up to 100 × 20 ms = 2 s for the old preview threads to end after the switch.
        for (int i = 0; i < 100 && previewThreads() > 0; i++) Thread.sleep(20);
        assertEquals(0, previewThreads());
        CameraManager manager = (CameraManager) camera.getSystemService(Context.CAMERA_SERVICE);
        StreamConfigurationMapBuilder small = StreamConfigurationMapBuilder.newBuilder();
        small.addOutputSize(ImageFormat.PRIVATE, new Size(640, 480));
        // The front camera "1" now offers only 640×480, so the switch back to it finds no video
        // size and the open fails.
        shadowOf(manager.getCameraCharacteristics("1")).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, small.build());
        tap(R.id.topSwicthCamera); // the front camera now offers no video size in range
        // Even after the failed open, the open/close lock has its single permit back.
        assertEquals(1, ((Semaphore) ReflectionHelpers.getField(camera, "mCameraOpenCloseLock")).availablePermits());
        Object listener = ReflectionHelpers.getField(camera, "orientationEventListener");
        assertTrue((boolean) ReflectionHelpers.getField(listener, "mEnabled"));
        // Destroying the screen must disable the orientation listener.
        controller.pause().stop().destroy();
        assertFalse((boolean) ReflectionHelpers.getField(listener, "mEnabled"));
    }

    private static long previewThreads() {
        // Counts the live threads named CameraPreview.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("CameraPreview")).count();
    }

    @Test
    public void backingVideosSeekToTheirOwnTimingWhenAnEarlierFileFails() {
        Context app = RuntimeEnvironment.getApplication();
        // The first file fails to open; the second lasts 7 s and has 80 stored under its own path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse("file:///sdcard/gone.mp4")), new IOException("gone"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("file:///sdcard/b.mp4")), new ShadowMediaPlayer.MediaInfo(7000, 0));
        SharedPreUtil.putInt("/sdcard/b.mp4", 80);
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every player in the order created; index 1 belongs to b.mp4 because gone.mp4's
        // player was created first.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Robolectric.buildService(VideoService.class, new Intent().putStringArrayListExtra("path",
                new ArrayList<>(Arrays.asList("/sdcard/gone.mp4", "/sdcard/b.mp4")))).create().startCommand(0, 1);
        Phone.idle(Duration.ZERO);
        // b.mp4 seeks to its own stored value times four, 80 × 4 = 320 ms, even though the file
        // before it failed.
        assertEquals(80 * 4, players.get(1).getCurrentPosition());
    }

    @Test
    public void videoServiceStartedAgainOrRestartedWithoutIntentKeepsNoOldPlayer() throws Exception {
        // Every data source reads as a 7 s clip.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(7000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Intent play = new Intent().putStringArrayListExtra("path", new ArrayList<>(Arrays.asList("/sdcard/a.mp4")));
        ServiceController<VideoService> service = Robolectric.buildService(VideoService.class, play).create().startCommand(0, 1);
        // Waits up to 50 × 20 ms = 1 s for the first player to start.
        for (int i = 0; i < 50 && !players.get(0).isPlaying(); i++) Thread.sleep(20);
        // A second start command must release the old player, leaving it in the END state.
        service.startCommand(0, 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        VideoService restarted = Robolectric.buildService(VideoService.class).create().get();
        // Restarted without an intent, the service still returns START_STICKY.
        assertEquals(Service.START_STICKY, restarted.onStartCommand(null, 0, 3));
    }

    @Test
    public void rotateTextAndCameraPreviewLayOutWithoutTextOrSizeAndAfterRelease() {
        Context app = RuntimeEnvironment.getApplication();
        RotateTextView text = new RotateTextView(app, Robolectric.buildAttributeSet().build());
        // A spec of 0 is UNSPECIFIED with size 0; without text, the view measures 0 wide.
        text.measure(0, 0);
        assertEquals(0, text.getMeasuredWidth());
        CameraPreview preview = new CameraPreview(app, Camera.open(0), 0);
        int exactly = View.MeasureSpec.EXACTLY;
        // Exact specs of 1080×1920 give the preview exactly 1080 wide.
        preview.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1920, exactly));
        assertEquals(1080, preview.getMeasuredWidth());
        // Starting again after a stop must not throw.
        preview.stopPreviewCamera();
        preview.startPreviewCamera(); // as surfaceChanged does once the surface exists
    }
}
