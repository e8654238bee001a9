package com.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Matrix;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import com.app.App;
import com.app.Constant;
import com.rc.RCManager;
import com.service.BillingService;
import com.ui.activity.VideoRecordActivity;

import java.util.Locale;

/**
 * Helpers shared by the screens: the unlock gate, per-clip start timing, sizes, and media store
 * entries.
 */
public class CommonUtils {
    private static final String FOLDER_VIDEO = "4XCAMERA";

    /**
     * Unlocked by the Play lifetime purchase or the account subscription.
     */
    public static boolean isUpgraded() {
        return BillingService.isLtkPurchased() || RCManager.INSTANCE.isPurchased();
    }

    /**
     * Unlocked as isUpgraded, or while a GO:MIXER PRO is connected.
     */
    public static boolean isUpgradedWithGMP() {
        return isUpgraded() || VideoRecordActivity.GOMIXER_PRO_CONNECT;
    }

    /**
     * True when a connected USB device has exactly this product name.
     */
    public static boolean checkDeviceWithName(Context context, String name) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return false;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (name.equals(device.getProductName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Start timing of a clip, kept under the clip's path in steps of 4 ms (the callers multiply by
     * 4); 0 when never set.
     */
    public static void putTiming(String path, int timing) {
        SharedPreUtil.putInt(path, timing);
    }

    public static int getTiming(String path) {
        return SharedPreUtil.getInt(path, 0);
    }

    /**
     * The timing seek bar's value in milliseconds.
     */
    public static int getValueTiming(int progress) {
        return progress * Constant.TIMING_COEF;
    }

    /**
     * A duration in milliseconds ("65000") as "01:05", or "1:01:05" from one hour.
     */
    public static String getTimeFromInt(String duration) {
        long ms;
        try {
            ms = Long.parseLong(duration);
        } catch (NumberFormatException e) {
            ms = 0;
        }
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Fits a matrix saved on a board of oldWidth to a board of newWidth: its scale and translation
     * are scaled by newWidth / oldWidth.
     */
    public static Matrix processMatrix(float newWidth, float oldWidth, Matrix matrix) {
        Matrix result = new Matrix(matrix);
        if (oldWidth > 0) {
            float ratio = newWidth / oldWidth;
            result.postScale(ratio, ratio);
        }
        return result;
    }

    public static String getValueString(int resId) {
        return App.getContext().getString(resId);
    }

    public static void hideNavigationBottom(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static int getScreenWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int px2dp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Adds a video entry in Movies/4XCAMERA to the media store (API 29+) and returns its uri;
     * isPending 1 hides it from other apps until the owner sets IS_PENDING back to 0.
     */
    public static Uri insertVideoGetUri(ContentResolver resolver, String mimeType, String fileName, int isPending) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + FOLDER_VIDEO);
        values.put(MediaStore.MediaColumns.IS_PENDING, isPending);
        return resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
    }
}
