package larpon.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Stand-in for the RangeSeekBar view (not served by any registry): two thumbs over 0..100, thumb 0
 * never past thumb 1. A drag reports onSeekStart, onSeek for each move and onSeekStop; holding a
 * thumb still reports onLongFocus. When the bar is first laid out, onCreate is reported for each thumb.
 */
public class RangeSeekBar extends View {

    public interface RangeSeekBarListener {
        void onCreate(RangeSeekBar rangeSeekBar, int index, float value);

        void onSeek(RangeSeekBar rangeSeekBar, int index, float value);

        void onSeekStart(RangeSeekBar rangeSeekBar, int index, float value);

        void onSeekStop(RangeSeekBar rangeSeekBar, int index, float value);

        void onLongFocus(RangeSeekBar rangeSeekBar, int index, float value);
    }

    private static final float MIN = 0f, MAX = 100f;
    private final float[] mValues = {MIN, MAX};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RangeSeekBarListener mListener;
    private int mActive = -1;
    private float mDownX;
    private final float mThumbRadius;

    private final Runnable mLongFocus = new Runnable() {
        @Override
        public void run() {
            if (mActive >= 0 && mListener != null) {
                mListener.onLongFocus(RangeSeekBar.this, mActive, mValues[mActive]);
            }
        }
    };

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbRadius = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setListener(RangeSeekBarListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0 && mListener != null) {
            for (int i = 0; i < mValues.length; i++) {
                mListener.onCreate(this, i, mValues[i]);
            }
        }
    }

    public float getThumbValue(int index) {
        return mValues[index];
    }

    /**
     * Kept within 0..100 and on its own side of the other thumb.
     */
    public void setThumbValue(int index, float value) {
        float lo = index == 0 ? MIN : mValues[0];
        float hi = index == 0 ? mValues[1] : MAX;
        mValues[index] = Math.max(lo, Math.min(hi, value));
        invalidate();
    }

    private float track() {
        return Math.max(1f, getWidth() - 2 * mThumbRadius);
    }

    private float valueAt(float x) {
        return (x - mThumbRadius) / track() * (MAX - MIN) + MIN;
    }

    private float xOf(float value) {
        return mThumbRadius + (value - MIN) / (MAX - MIN) * track();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; between equal thumbs the side of the touch decides.
                float d0 = Math.abs(value - mValues[0]);
                float d1 = Math.abs(value - mValues[1]);
                mActive = d0 < d1 || (d0 == d1 && value < mValues[0]) ? 0 : 1;
                mDownX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                postDelayed(mLongFocus, ViewConfiguration.getLongPressTimeout());
                if (mListener != null) {
                    mListener.onSeekStart(this, mActive, mValues[mActive]);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mActive < 0) {
                    return false;
                }
                if (Math.abs(event.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    removeCallbacks(mLongFocus);
                }
                setThumbValue(mActive, value);
                if (mListener != null) {
                    mListener.onSeek(this, mActive, mValues[mActive]);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongFocus);
                if (mActive >= 0 && mListener != null) {
                    mListener.onSeekStop(this, mActive, mValues[mActive]);
                }
                mActive = -1;
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        mPaint.setStrokeWidth(mThumbRadius / 2);
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(xOf(MIN), cy, xOf(MAX), cy, mPaint);
        mPaint.setColor(Color.rgb(255, 87, 34));
        canvas.drawLine(xOf(mValues[0]), cy, xOf(mValues[1]), cy, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(xOf(mValues[0]), cy, mThumbRadius, mPaint);
        canvas.drawCircle(xOf(mValues[1]), cy, mThumbRadius, mPaint);
    }
}
