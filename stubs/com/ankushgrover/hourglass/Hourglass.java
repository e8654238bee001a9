package com.ankushgrover.hourglass;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Hourglass countdown timer library (not served by any registry): a countdown
 * posted on the main looper, of which the app only ever calls stopTimer.
 */
public class Hourglass {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void stopTimer() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
