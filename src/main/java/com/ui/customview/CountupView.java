package com.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Shows the elapsed time of a take as mm:ss, counting up once a second from start until stop or
 * until the given number of minutes is reached.
 */
public class CountupView extends View {
    private static final long TICK_MS = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mSecond = 0;
    private int mMaxSecond = 0;
    private boolean mRunning = false;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            mSecond++;
            invalidate();
            if (mMaxSecond > 0 && mSecond >= mMaxSecond) {
                mRunning = false;
                return;
            }
            postDelayed(this, TICK_MS);
        }
    };

    public CountupView(Context context) {
        this(context, null);
    }

    public CountupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Starts counting from zero.
     *
     * @param maxMinutes the count stops by itself after this many minutes; 0 for no limit
     */
    public void start(int maxMinutes) {
        removeCallbacks(mTick);
        mSecond = 0;
        mMaxSecond = maxMinutes * 60;
        mRunning = true;
        invalidate();
        postDelayed(mTick, TICK_MS);
    }

    public void stop() {
        mRunning = false;
        removeCallbacks(mTick);
    }

    public void allShowZero() {
        mSecond = 0;
        invalidate();
    }

    public int getSecond() {
        return mSecond;
    }

    String getText() {
        return String.format(Locale.US, "%02d:%02d", mSecond / 60, mSecond % 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The side boards are tall and narrow, so the time is turned to read along them.
        if (getHeight() > getWidth()) {
            canvas.rotate(getId() == com.solritec.moviecombine.f.R.id.videoTimeLeft ? 90 : -90,
                    getWidth() / 2f, getHeight() / 2f);
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        if (mRunning) {
            mPaint.setColor(Color.RED);
        } else {
            mPaint.setColor(Color.WHITE);
        }
        canvas.drawText(getText(), getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, mPaint);
        canvas.restore();
    }
}
