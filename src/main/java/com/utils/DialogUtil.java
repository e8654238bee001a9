package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

/**
 * Confirm dialogs, info dialogs and the one progress dialog of the app (held by the singleton so
 * that any screen can update or close it).
 */
public class DialogUtil {
    private static DialogUtil sInstance;
    private ProgressDialog mProgressDialog;

    public static DialogUtil getInstance() {
        if (sInstance == null) {
            sInstance = new DialogUtil();
        }
        return sInstance;
    }

    /**
     * A title or button text that is null or empty is left out; a positive listener without text
     * gets an OK button. A View passed as view becomes the dialog's content.
     */
    public static void showConfirmDialog(Activity activity, String title, String message, String positive, String negative,
                                         DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener,
                                         boolean cancelable, Object view) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, positiveListener);
        } else if (positiveListener != null) {
            builder.setPositiveButton(android.R.string.ok, positiveListener);
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, negativeListener);
        }
        if (view instanceof View) {
            builder.setView((View) view);
        }
        builder.show();
    }

    /**
     * The same with string resources; 0 leaves the title or a button out.
     */
    public static void showConfirmDialog(Activity activity, int title, int message, int positive, int negative,
                                         DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener,
                                         boolean cancelable, Object view) {
        showConfirmDialog(activity, getText(activity, title), getText(activity, message), getText(activity, positive),
                getText(activity, negative), positiveListener, negativeListener, cancelable, view);
    }

    private static String getText(Context context, int resId) {
        return resId == 0 ? null : context.getString(resId);
    }

    public void showDialogInfo(String message, Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows the progress dialog (0 to 100), replacing one still open.
     */
    public void showProgess(Context context) {
        showProgess2(context, null);
    }

    public void showProgess2(Context context, String message) {
        dismissDialog();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        if (message != null) {
            mProgressDialog.setMessage(message);
        }
        mProgressDialog.show();
    }

    public void updateProgress(int progress) {
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(progress);
        }
    }

    public void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
