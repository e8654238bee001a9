/*
 * Holds the splash screen until two separate tasks have finished, then opens VideoRecordActivity
 * and closes itself. The first task is a 2-second delay that starts once every permission is
 * granted. The second is the billing status check started in onCreate. Each task sets its own bit
 * in tasksStatus, and nextAfterLtkAndSplash moves on only when both bits are set, so the two may
 * finish in either order. Permissions can be confirmed from onCreate, from
 * onRequestPermissionsResult or after returning from the settings screen; each of these paths
 * calls splash.
 */
package com.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.app.App;
import com.app.Constant;
import com.solritec.moviecombine.f.R;
import com.service.BillingService;
import com.utils.CameraUtils;
import com.utils.DialogUtil;
import com.utils.SharedPreUtil;

public class ScreenSplash extends Activity implements BillingService.LtkStatusListener {

    /**
     * Bits for tasksStatus: FLAG_SPLASH marks the delay as done and FLAG_LTK_CHK marks the billing
     * check as done, so FLAG_ALL_SET is 0x03.
     */
    private static final int FLAG_SPLASH = 0x01;
    private static final int FLAG_LTK_CHK = 0x02;
    private static final int FLAG_ALL_SET = FLAG_SPLASH | FLAG_LTK_CHK;
    /**
     * Delay in milliseconds (2000) between the permission check passing and the splash task
     * counting as done.
     */
    private int TIME_FINISH_SPLASH = 2 * 1000;

    /**
     * Bitmask of finished tasks; it is read and written from the posted Runnable, the billing
     * callbacks and the dialog click handler.
     */
    private int tasksStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Cleared before the billing check starts, so a callback from that check can only add its
        // bit to a fresh mask.
        tasksStatus = 0x00;
        ((App)getApplication()).getBill().startGetLtkStatus(this,Constant.SKU_ITEM_LIST);

        // When every permission is already granted the delay starts at once; otherwise splash is
        // reached through one of the permission callbacks below.
        if( ((App)getApplication()).checkAllPermissions(this,App.REQUEST_CODE_ALL_PERMISSIONS) )
            splash();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only the request code passed to checkAllPermissions is handled, and the delay starts
        // only if processPermissionResult returns true.
        if( requestCode == App.REQUEST_CODE_ALL_PERMISSIONS){
            if(((App)getApplication()).processPermissionResult(this,permissions,grantResults))
                splash();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode,resultCode,intent);
        // Coming back from the permission settings screen triggers a new check, which may request
        // the permissions again instead of starting the delay.
        if( requestCode == App.REQUEST_CODE_PERMISSION_SETTINGS ) {
            if (((App) getApplication()).checkAllPermissions(this, App.REQUEST_CODE_ALL_PERMISSIONS))
                splash();
        }
    }

    private void splash(){
        // The Handler is created here with no Looper argument, so it posts to the calling thread's
        // looper; splash is reached from lifecycle and permission callbacks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // check camera
                if (CameraUtils.getCameraInstance(Camera.CameraInfo.CAMERA_FACING_FRONT) == null) {
                    DialogUtil.showConfirmDialog(ScreenSplash.this,"Camera error", "Exiting camera mode. Low battery", "OK","", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }, false, null);
                    return;
                }

                Log.d("pec","Contains = " + SharedPreUtil.contains("launch_app"));
                // Marks the delay as done; if the billing bit is already set, the next call opens
                // the recording screen.
                tasksStatus |= FLAG_SPLASH;
                nextAfterLtkAndSplash();
            }
        }, TIME_FINISH_SPLASH);
    }

    private void nextAfterLtkAndSplash(){
        // verify tasks ending.
        if( tasksStatus != FLAG_ALL_SET )
            return;


        Intent intent = new Intent(ScreenSplash.this, VideoRecordActivity.class);
        // finish() after startActivity removes the splash from the back stack.
        startActivity(intent);
        finish();
    }

    /**
     * Back is swallowed so the user cannot leave while the two tasks are still pending.
     */
    @Override
    public void onBackPressed() {
        // Do Nothing
    }

    @Override
    public void onLtkStatusReceived() {
        // The billing check reported its status; this sets the second bit and tries to move on.
        tasksStatus |= FLAG_LTK_CHK;
        nextAfterLtkAndSplash();
    }

    @Override
    public void onBillingError(final int errorCodeRes) {
        // A billing error still counts as the billing task finishing, but only after the user taps
        // the dialog button, so a failed check does not block the splash forever.
        DialogUtil.showConfirmDialog(this,null,getResources().getString(errorCodeRes),null,null,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // verify tasks ending.
                tasksStatus |= FLAG_LTK_CHK;
                nextAfterLtkAndSplash();
            }
        },null,false,null);
    }
}
