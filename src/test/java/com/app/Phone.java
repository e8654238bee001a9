/*
 * Builds the simulated device for Robolectric tests and drives it. setUp must run first in each
 * test: it resets the app's static state, grants the app's permissions plus internet, registers
 * TestMediaStore and the app's declared providers, and adds two cameras to both the legacy Camera
 * and the camera2 shadows. After that, tests start screens with startToCamera or follow, give a
 * TextureView its surface with showPreview, register video files with mediaFile, attach USB
 * devices, tap, and advance time with idle. showPreview and attachUsb also call idle, so work they
 * cause has run before they return.
 */
package com.app;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.CamcorderProfile;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.graphics.ImageFormat;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.ui.activity.ScreenSplash;
import com.ui.activity.VideoRecordActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a phone gives the app for a run: a back ("0") and a front ("1") camera with their sizes and
 * camcorder profile, the permissions granted, a MediaStore, a ready preview surface, USB devices.
 */
public class Phone {

    public static void setUp() {
        newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(App.APP_PERMISSION_LIST);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Registers TestMediaStore under the "media" authority, so the app's MediaStore queries,
        // inserts and file opens reach its SQLite table.
        Robolectric.setupContentProvider(TestMediaStore.class, "media");
        installProviders();
        // Camera 0 faces back with sensor orientation 90; camera 1 faces front with 270.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, CameraCharacteristics.LENS_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, CameraCharacteristics.LENS_FACING_FRONT, 270);
    }

    /** The app's own content providers, which a phone installs when the app's process starts. */
    public static void installProviders() {
        Context app = RuntimeEnvironment.getApplication();
        try {
            // Reads the provider entries from the app's own package info and creates each one with
            // its ProviderInfo, so its authority and metadata are as declared.
            for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // A provider that can't be found or loaded fails the setup at once rather than being
            // left out.
            throw new IllegalStateException(e);
        }
    }

    /** The app's process starts over: its static state is new. */
    public static void newProcess() {
        // Sets each listed static field back to the value the app starts with; any static field
        // not listed here keeps its value from the previous test.
        ReflectionHelpers.setStaticField(com.service.BillingService.class, "sInstance", null);
        ReflectionHelpers.setStaticField(VideoRecordActivity.class, "isFirstAppear", true);
        VideoRecordActivity.GOMIXER_PRO_CONNECT = false;
    }

    private static void addCamera(int id, int facing, int lensFacing, int orientation) {
        // The same camera is registered twice: as Camera.CameraInfo for the old camera API and as
        // CameraCharacteristics for camera2, with matching facing and orientation.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics sc = shadowOf(c);
        sc.set(CameraCharacteristics.LENS_FACING, lensFacing);
        sc.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        // Output sizes for the PRIVATE format, the one used by surfaces such as a preview
        // SurfaceTexture, so a preview size is chosen from these four.
        for (Size s : new Size[]{new Size(1920, 1080), new Size(1280, 720), new Size(960, 720), new Size(640, 480)}) {
            map.addOutputSize(ImageFormat.PRIVATE, s);
        }
        sc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // camera2 names cameras by string id, so 0 becomes "0".
        shadowOf(manager).addCamera(String.valueOf(id), c);
        // A high-quality profile for each camera: duration 30, MPEG-4 with H.264 at 17 Mbit/s, 30
        // fps, 1920x1080, and AAC at 192 kbit/s, 48 kHz, two channels.
        ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                17000000, 30, 1920, 1080, MediaRecorder.AudioEncoder.AAC, 192000, 48000, 2));
    }

    /** The preview's TextureView gets its surface, as the window's hardware layer gives it on a phone. */
    public static void showPreview(Activity activity) {
        TextureView view = findTexture(activity.getWindow().getDecorView());
        // Nothing to do without a TextureView or when it already has a surface, so a second call
        // has no effect.
        if (view == null || view.isAvailable()) return;
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        // The listener is told directly, with the view's current size, as a phone would tell it
        // once the surface exists.
        if (view.getSurfaceTextureListener() != null) {
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
        }
        // Runs what the listener posted before returning.
        idle(Duration.ZERO);
    }

    /**
     * Depth first over the view tree; only the first TextureView found is returned.
     */
    private static TextureView findTexture(View v) {
        if (v instanceof TextureView) return (TextureView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextureView t = findTexture(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** A video file on the phone: its tracks and metadata as the phone's media framework reads them. */
    public static String mediaFile(String path, long durationMs) {
        // Each path gets a 1280x720 AVC video track and a two-channel 48 kHz AAC audio track, both
        // with no sample data.
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[0]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, new byte[0]);
        // The metadata is registered for both the plain path and its file Uri, so a retriever
        // finds it whichever of the two it is given.
        for (DataSource source : new DataSource[]{DataSource.toDataSource(path),
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(path)))}) {
            // The duration in milliseconds as a string, the form in which METADATA_KEY_DURATION is
            // reported.
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        }
        return path;
    }

    /** A USB device with this product name is attached, and the system broadcasts it. */
    public static UsbDevice attachUsb(String productName) {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0582, 0x0001, 0, 0, 0,
                "Maker", productName, "1.0", new android.hardware.usb.UsbConfiguration[0], "0",
                true, true, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0";
                    }
                });
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Registered with the UsbManager with permission granted, then announced by the attach
        // broadcast; the idle lets receivers run before the device is returned.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle(Duration.ZERO);
        return device;
    }

    /** A tap at a point of the screen, DOWN then UP, through the activity's window. */
    public static void touch(Activity activity, float x, float y) {
        // Both events carry the same time, so the tap has no duration; x and y are in the decor
        // view's coordinates.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    /** Runs the main thread's clock on, and lets camera callbacks on background loopers run. */
    public static void idle(Duration d) {
        // First advances the main looper's clock by d and runs what comes due; then three rounds
        // drain each background looper and then the main looper, so callbacks that pass between
        // threads a few times also run.
        ShadowLooper.idleMainLooper(d.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        for (int i = 0; i < 3; i++) {
            for (android.os.Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != android.os.Looper.getMainLooper()) idleBackground(looper);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * A looper whose thread has only just started can't be idled until it loops: wait for that.
     * One that has quit meanwhile has nothing left to run.
     */
    private static void idleBackground(android.os.Looper looper) {
        // Up to 101 tries about 10 ms apart, about one second in all; it gives up sooner once the
        // looper's thread has ended.
        for (int tries = 0; ; tries++) {
            try {
                shadowOf(looper).idle();
                return;
            } catch (NullPointerException notLoopingYet) {
                if (tries == 100 || !looper.getThread().isAlive()) return;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            } catch (IllegalStateException quit) {
                return;
            }
        }
    }

    /** From the launcher to the main camera screen with its preview running. */
    public static ActivityController<VideoRecordActivity> startToCamera() {
        // The splash screen comes first; three seconds of clock let it start the next screen,
        // which must be VideoRecordActivity, or follow throws.
        Activity splash = Robolectric.buildActivity(ScreenSplash.class).setup().get();
        idle(Duration.ofSeconds(3));
        ActivityController<VideoRecordActivity> camera = follow(splash, VideoRecordActivity.class);
        showPreview(camera.get());
        return camera;
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            // A missing or different activity fails the test and shows what was started.
            throw new AssertionError("expected " + expected.getSimpleName() + ", started: " + next);
        }
        // Returned after setup, so the new activity is created, started and resumed with the same
        // intent.
        return Robolectric.buildActivity(expected, next).setup();
    }

    public static File snapshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        // At least 1x1, since createBitmap rejects a zero size; the whole window is then drawn
        // into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // png must have a parent folder, or getParentFile returns null; the folders are created if
        // missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
