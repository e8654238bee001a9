/*
 * Sorts clicks by the time since the previous one: a click within 300 ms goes to onDoubleClick,
 * any other to onSingleClick, so a double click first fires a single click.
 */
package com.listener;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

    private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds

    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            onDoubleClick(v);
        }else {
            onSingleClick(v);
        }
        // This is updated on every click, so a quick third click also counts as a double.
        lastClickTime = clickTime;
    }

    public abstract void onDoubleClick(View v);
    public abstract void onSingleClick(View v);
    
}
