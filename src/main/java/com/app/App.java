/*
 * Application class that keeps a static handle to itself for code without a Context, hands out the
 * BillingService and runs the app's runtime-permission flow for the four permissions in
 * APP_PERMISSION_LIST. An activity calls checkAllPermissions first. When that returns false, the
 * activity waits for its permission callback and passes the result to processPermissionResult.
 * That method reports success, offers the app's settings screen for blocked permissions, or
 * finishes the activity. Both methods name permissions in their dialogs through
 * PERMISSION_TO_NAME.
 */
package com.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.solritec.moviecombine.f.R;
import com.service.BillingService;
import com.utils.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class App extends Application {

    // All needed permissions for application
    public static final String[] APP_PERMISSION_LIST = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    // Permission request codes
    public static final int REQUEST_CODE_NO_REQUEST = 0;
    /**
     * 9000 is meant for the real request; passing REQUEST_CODE_NO_REQUEST (0) makes
     * checkAllPermissions only check, without asking.
     */
    public static final int REQUEST_CODE_ALL_PERMISSIONS = 9000;
    /**
     * Used as the request code when the settings screen is started, so the activity can recognise
     * the return from it.
     */
    public static final int REQUEST_CODE_PERMISSION_SETTINGS = 9001;

    // Mapping of permission to name
    public static final Map<String, Integer> PERMISSION_TO_NAME = new HashMap<String, Integer>() {{
        // Values are string resource ids, turned into text with getResources only when a dialog is
        // built.
        put(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.permission_name_read_ext_storage);
        put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_name_write_ext_storage);
        put(Manifest.permission.RECORD_AUDIO, R.string.permission_name_record_audio);
        put(Manifest.permission.CAMERA, R.string.permission_name_camera);

    }};

    /**
     * Set in onCreate, so getContext returns null before the application has been created.
     */
    private static Context mContext;
    private static BillingService mBillingService;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static Context getContext(){
        return mContext;
    }

    /**
     * Check that all given permissions have been granted by verifying that each entry in the
     * given array is of the value {@link PackageManager#PERMISSION_GRANTED}. Requesting all permission rationales
     * @param activity Activity that requests the permissions
     * @param requestCode Code to request permissions
     * @return False if caller needs to wait for request result.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkAllPermissions(final Activity activity, final int requestCode) {
        // Build list of permissions to request
        final Set<String> reqPermissions = new HashSet<>();
        // Holds the missing permissions for which the system says an explanation should be shown
        // before asking again.
        final List<String> rationalePermissions = new ArrayList<>();
        for (String permission : APP_PERMISSION_LIST) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED)
            {
                // Request permission if needed
                reqPermissions.add(permission);
                // Check if permission rationale is necessary
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    rationalePermissions.add(permission);
                }
            }
        }
        // If no permission requests needed, succeed
        if (reqPermissions.isEmpty()) {
            // Every listed permission is already granted.
            return true;
        }
        // If request code is for no request, return false
        if (requestCode == REQUEST_CODE_NO_REQUEST) {
            // Check-only mode: reports that something is missing without asking or showing a
            // dialog.
            return false;
        }
        // Copy permission array for final saving
        final String[] reqPermArray = new String[reqPermissions.size()];
        // requestPermissions needs an array; the order follows HashSet iteration, not the order of
        // APP_PERMISSION_LIST.
        int idx = 0;
        for(String perm : reqPermissions) {
            reqPermArray[idx++] = perm;
        }
        // With nothing to explain, the system permission dialog is shown at once.
        if (rationalePermissions.isEmpty()) {
            // Request permissions
            activity.requestPermissions(reqPermArray, requestCode);
        } else {
            // Show rationale then request
            StringBuilder sb = new StringBuilder();
            for(String permission : rationalePermissions) {
                // Only permissions with an entry get a name line; all four requested permissions
                // have one.
                if (PERMISSION_TO_NAME.containsKey(permission)) {
                    sb.append(getResources().getString(
                            PERMISSION_TO_NAME.get(permission)))
                            .append("\n");
                }
            }

            // OK sends the same request that would have gone out directly, while exit finishes the
            // calling activity.
            DialogUtil.showConfirmDialog(activity,
                    getResources().getString(R.string.permission_general_rationale_title),
                    getResources().getString(R.string.permission_general_rationale_msg)
                    + "\n" + sb.toString(),
                    getResources().getString(R.string.permission_general_button_ok),
                    getResources().getString(R.string.permission_general_button_exit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.requestPermissions(reqPermArray, requestCode);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    }, false, null);
        }
        // Both request paths return false because the result only arrives later through the
        // activity's permission callback.
        return false;
    }

    /**
     * Process results of permission requests.
     * @param activity Activity that received the results
     * @param permissions Requested permissions
     * @param grantResults Grant results for the requested permissions
     * @return True if all permissions were granted.
     */
    public boolean processPermissionResult(final Activity activity, String[] permissions,
                                           int[] grantResults) {
        // A null or empty result array leads straight to false, with no dialog and without
        // finishing the activity.
        if (grantResults != null && grantResults.length != 0) {
            boolean allGranted = true;
            // Find denied permissions
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    // Record denied permissions that are not rationale based
                    if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
                        deniedPermissions.add(permissions[i]);
                    }
                }
            }

            if (allGranted) {
                return true;
            }

            // For example, if camera was denied but can be asked again and storage is blocked, the
            // dialog names only storage; if nothing is blocked, the activity simply finishes.
            if (!deniedPermissions.isEmpty()) {
                // Show blocked permissions and offer the settings screen
                StringBuilder sb = new StringBuilder();
                for (String permission : deniedPermissions) {
                    if (PERMISSION_TO_NAME.containsKey(permission)) {
                        sb.append(getResources().getString(
                                PERMISSION_TO_NAME.get(permission)))
                                .append("\n");
                    }
                }
                DialogUtil.showConfirmDialog(activity,
                        getResources().getString(R.string.permission_general_rationale_title),
                        getResources().getString(R.string.permission_general_blocked_msg)
                        + "\n" + sb.toString(),
                        getResources().getString(R.string.permission_general_button_settings),
                        getResources().getString(R.string.permission_general_button_exit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Start settings screen
                                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package URI points the details screen at this app.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                i.setData(uri);
                                activity.startActivityForResult(i, REQUEST_CODE_PERMISSION_SETTINGS, null);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        }, false, null);
            } else {
                // Reached when every denied permission could still be asked for; the activity
                // closes without another request.
                activity.finish();
            }
        }
        // Also false when the settings dialog was shown; the caller learns the outcome only after
        // returning from settings.
        return false;
    }

    /**
     * Fetches BillingService.getInstance(this) on every call and keeps the latest instance in the
     * static field.
     */
    public BillingService getBill() {
        mBillingService = BillingService.getInstance(this);
        return mBillingService;
    }
}
