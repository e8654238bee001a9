/*
 * Builds a popup for choosing the audio input. It keeps three copies of the popup, one for each
 * orientation, and shows only the copy that matches the current rotation. Any of the three switch
 * views opens the popup. The checkboxes in all three copies share one checked value,
 * mIsHeadsetChecked. That value is saved to preferences only when the user taps the overlay to
 * dismiss it. Construct this only after the activity's layout holds every referenced id, because
 * the constructor calls methods on each lookup result.
 */
package com.ui.customview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.BaseActivity;
import com.solritec.moviecombine.f.R;
import com.utils.CommonUtils;
import com.utils.SharedPreUtil;

public class OverlayAudioIn implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "OverlayAudioIn";
    /**
     * These constants index every per-orientation array, and ROTATE_COUNT sets their length. LEFT
     * is 2 and RIGHT is 1, so slots are filled by constant and not in listing order.
     */
    public static final int ROTATE_TOP = 0;
    public static final int ROTATE_RIGHT = 1;
    public static final int ROTATE_LEFT = 2;
    public static final int ROTATE_COUNT = 3;
    RotateTextView[] switchAudioIn = new RotateTextView[ROTATE_COUNT];
    ViewGroup[] popupAudio = new ViewGroup[ROTATE_COUNT];
    TextView[] popupMessage = new TextView[ROTATE_COUNT];
    CheckBox[] checkBoxesAudioIn = new CheckBox[ROTATE_COUNT];
    ViewGroup overlayInclude;
    private BaseActivity mActivity;
    private boolean mIsHeadsetChecked = false;
    private int mRotation = 0;
    private boolean mIsVisible = false;

    public OverlayAudioIn(final BaseActivity activity) {
        this.mActivity = activity;
        // Starts from the stored choice, or false when nothing has been saved yet.
        mIsHeadsetChecked = SharedPreUtil.getBooleanWithDefault("audio_in_user_selected_mic", false);
        switchAudioIn[ROTATE_TOP] = mActivity.findViewById(R.id.switch_audio_in_top);
        switchAudioIn[ROTATE_LEFT] = mActivity.findViewById(R.id.switch_audio_in_left);
        switchAudioIn[ROTATE_RIGHT] = mActivity.findViewById(R.id.switch_audio_in_right);

        overlayInclude = mActivity.findViewById(R.id.overlay_video_record_audio_in_include);
        popupAudio[ROTATE_TOP] = overlayInclude.findViewById(R.id.popupAudioTop);
        popupAudio[ROTATE_LEFT] = overlayInclude.findViewById(R.id.popupAudioLeft);
        popupAudio[ROTATE_RIGHT] = overlayInclude.findViewById(R.id.popupAudioRight);

        popupMessage[ROTATE_TOP] = overlayInclude.findViewById(R.id.popupMessageTop);
        popupMessage[ROTATE_LEFT] = overlayInclude.findViewById(R.id.popupMessageLeft);
        popupMessage[ROTATE_RIGHT] = overlayInclude.findViewById(R.id.popupMessageRight);

        checkBoxesAudioIn[ROTATE_TOP] = overlayInclude.findViewById(R.id.chkAudioInTop);
        checkBoxesAudioIn[ROTATE_LEFT] = overlayInclude.findViewById(R.id.chkAudioInLeft);
        checkBoxesAudioIn[ROTATE_RIGHT] = overlayInclude.findViewById(R.id.chkAudioInRight);

        overlayInclude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay hides it and then persists the current choice. Hiding it
                // through showOverlay(false) from elsewhere does not save anything.
                showOverlay(false);
                SharedPreUtil.putBoolean("audio_in_user_selected_mic", mIsHeadsetChecked);
            }
        });

        for (int index = 0; index < switchAudioIn.length; index++) {
            switchAudioIn[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reloads the saved value on each open, so toggles from an earlier popup that
                    // was never saved are dropped.
                    mIsHeadsetChecked = SharedPreUtil.getBooleanWithDefault("audio_in_user_selected_mic", false);
                    showOverlay(true);
                }
            });
        }

        for (int index = 0; index < checkBoxesAudioIn.length; index++) {
            // All three boxes report to this object. onCheckedChanged copies one box's state to
            // the other two. Those setChecked calls do not fire again because the state has not
            // changed.
            checkBoxesAudioIn[index].setOnCheckedChangeListener(this);
        }
    }

    /**
     * Set the audio in rotate
     *
     * @param rotate {@link #ROTATE_TOP}
     *               {@link #ROTATE_RIGHT}
     *               {@link #ROTATE_LEFT}
     */
    public void setRotation(int rotate) {
        mRotation = rotate;
        // Redraws an open popup so the matching copy replaces the old one. If the popup is closed,
        // the new rotation waits for the next open. A value outside 0 to 2 would leave every copy
        // hidden.
        if (mIsVisible) {
            showOverlay(true);
        }
    }

    public void setSwitchEnabled(boolean isEnabled) {
        for (RotateTextView rotateTextView : switchAudioIn) {
            // GONE also removes the switches from layout, not just from view.
            rotateTextView.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Show the audio in binder
     *
     * @param isShow If need show the audio binder, {@code true} show it otherwise {@code false}
     */
    public void showOverlay(boolean isShow) {
        mIsVisible = isShow;
        overlayInclude.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (!isShow) {
            return;
        }

        // For the device name checked here, the matching copy shows its message and no checkbox,
        // and the check state is not synced. For example, with mRotation of 1, only popupAudio[1]
        // and popupMessage[1] are visible.
        if (CommonUtils.checkDeviceWithName(mActivity, "GO:MIXER PRO")) {
            for (int index = 0; index < popupAudio.length; index++) {
                popupAudio[index].setVisibility(index == mRotation ? View.VISIBLE : View.GONE);
                popupMessage[index].setVisibility(index == mRotation ? View.VISIBLE : View.GONE);
                checkBoxesAudioIn[index].setVisibility(View.GONE);
            }
        } else {
            // Otherwise, the copy at mRotation shows its checkbox, no message is shown, and all
            // boxes are synced to the shared value.
            for (int index = 0; index < popupAudio.length; index++) {
                popupAudio[index].setVisibility(index == mRotation ? View.VISIBLE : View.GONE);
                popupMessage[index].setVisibility(View.GONE);
                checkBoxesAudioIn[index].setVisibility(index == mRotation ? View.VISIBLE : View.GONE);
            }

            updateCheckStatus();
        }
    }

    private void updateCheckStatus() {
        for (CheckBox checkBoxAudioIn : checkBoxesAudioIn) {
            checkBoxAudioIn.setChecked(mIsHeadsetChecked);
        }
    }

    /**
     * Returns the in-memory choice, which may include toggles that have not been saved yet.
     */
    public boolean isHeadsetChecked() {
        return mIsHeadsetChecked;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mIsHeadsetChecked = isChecked;
        updateCheckStatus();
    }
}
