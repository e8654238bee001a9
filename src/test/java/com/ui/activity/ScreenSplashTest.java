/*
 * Robolectric tests for the start flow from ScreenSplash to VideoRecordActivity. Phone.setUp
 * prepares the device before each test, and Phone.idle advances the main looper by the given time
 * so the splash's delayed steps run. The tests cover the timed hand-off, the camera error dialog
 * when no front camera is present, and the permission paths: request code 9000, a rationale dialog
 * before asking, and a blocked dialog that opens the app settings with request code 9001.
 */
package com.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.provider.Settings;

import com.app.App;
import com.app.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start, from the launcher to the main camera screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSplashTest {
    /**
     * Four results, all 0 (PERMISSION_GRANTED), one for each of the four permissions requested.
     */
    private final int[] granted = {0, 0, 0, 0};

    @Before
    public void setUp() {
        Phone.setUp();
    }

    @Test
    public void startReachesTheCameraScreenPastTheSplash() {
        ScreenSplash splash = Robolectric.buildActivity(ScreenSplash.class).setup().get();
        // Nothing is started after 1.5 s, but the splash is finishing after 2.5 s, so the hand-off
        // delay falls between the two.
        Phone.idle(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Phone.idle(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        VideoRecordActivity camera = Phone.follow(splash, VideoRecordActivity.class).get();
        Phone.showPreview(camera);
        // The camera screen ends up with camera id "1" held as a string.
        assertEquals("1", ReflectionHelpers.getField(camera, "mCurCameraId"));
    }

    @Test
    public void withoutFrontCameraTheCameraErrorDialogEndsTheStart() {
        // The camera list is replaced by a single back camera at id 0.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ScreenSplash splash = Robolectric.buildActivity(ScreenSplash.class).setup().get();
        Phone.idle(Duration.ofSeconds(3));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Camera error", shadowOf(dialog).getTitle().toString());
        // Confirming the error finishes the splash without starting the camera screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(Duration.ZERO);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void permissionsAreAskedThenTheStartGoesOn() {
        // All app permissions start denied, so the splash asks for them during setup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(App.APP_PERMISSION_LIST);
        ScreenSplash splash = Robolectric.buildActivity(ScreenSplash.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(9000, request.requestCode);
        assertEquals(4, request.requestedPermissions.length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(App.APP_PERMISSION_LIST);
        // The grant results are delivered by hand because no system dialog answers the request.
        splash.onRequestPermissionsResult(9000, request.requestedPermissions, granted);
        Phone.idle(Duration.ofSeconds(3));
        Phone.follow(splash, VideoRecordActivity.class);
    }

    @Test
    public void rationaleDialogComesFirstAndBlockedPermissionsOfferTheSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(App.APP_PERMISSION_LIST);
        // With a rationale required for CAMERA, the splash explains first and asks only after the
        // dialog is confirmed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ScreenSplash splash = Robolectric.buildActivity(ScreenSplash.class).setup().get();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(rationale).getMessage().toString().contains("Camera"));
        assertNull(shadowOf(splash).getLastRequestedPermission());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(Duration.ZERO);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;

        // Turning the rationale off before denying again is the state after "don't ask again",
        // which leads to the blocked dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        splash.onRequestPermissionsResult(9000, asked, denied);
        AlertDialog blocked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(blocked != rationale && blocked.isShowing());
        blocked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(Duration.ZERO);
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(9001, settings.requestCode);
    }
}
