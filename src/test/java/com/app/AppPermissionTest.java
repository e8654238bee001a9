/*
 * Robolectric tests of App's permission flow with a plain Activity as host. The first test grants
 * only the two storage permissions and lets the camera need a rationale. It checks that
 * checkAllPermissions shows a rationale dialog naming the camera, that confirming it requests
 * exactly record audio and camera, and that denying both with no rationale left brings a blocked
 * dialog whose buttons open the app's settings screen or finish the activity. The second checks
 * that with every permission granted, both calls return true.
 */
package com.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.solritec.moviecombine.f.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppPermissionTest {

    /** Missing permissions are asked for after the rationale; a blocked one leads to the settings screen. */
    @Test
    public void missingPermissionsAreAskedThenBlockedOnesGoToSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        App app = (App) activity.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        // False because record audio and camera are still missing, so the rationale dialog is
        // shown instead.
        assertFalse(app.checkAllPermissions(activity, App.REQUEST_CODE_ALL_PERMISSIONS));
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(rationale).getMessage().toString().contains(app.getString(R.string.permission_name_camera)));
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper, so the permission request has been
        // made before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Compared as sets, so the order of the request doesn't matter.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)),
                new HashSet<>(Arrays.asList(asked)));

        // With no rationale left to show, the denied camera permission is treated as blocked.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        assertFalse(app.processPermissionResult(activity, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        AlertDialog blocked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(blocked).getMessage().toString().startsWith(app.getString(R.string.permission_general_blocked_msg)));
        blocked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens this app's details screen in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The same dialog is clicked again; its negative button finishes the host activity.
        blocked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionsNeedNoRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        App app = (App) activity.getApplication();
        shadowOf(app).grantPermissions(App.APP_PERMISSION_LIST);
        assertTrue(app.checkAllPermissions(activity, App.REQUEST_CODE_ALL_PERMISSIONS));
        // Each 0 in the results array is PackageManager.PERMISSION_GRANTED.
        assertTrue(app.processPermissionResult(activity, App.APP_PERMISSION_LIST, new int[]{0, 0, 0, 0}));
    }
}
