/*
 * Draws one line of text with a Paint and sizes itself to fit that text exactly. The text, color
 * and size come from XML attributes, defaulting to empty, blue and 120 px. Measurements are taken
 * once in init, so the size stays fixed after construction.
 */
package com.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solritec.moviecombine.f.R;

public class RotateTextView extends View {
    private static final String TAG = "RotateTextView";
    private Paint mTextPaint;
    private int mTextColor = Color.BLUE;
    private String mTextToShow = "";
    private int mViewWidth;
    private int mViewHeight;
    private int mHeightOffset;

    public RotateTextView(Context context) {
        super(context);
        init();
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RotateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    // this method is useful only API >= 21
    public RotateTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init() {
        init(null);
    }

    private void init(AttributeSet attrs) {
        mTextPaint = new Paint();
        mTextPaint.setColor(mTextColor);
        // 120 px is the size when there are no attributes, and also the fallback when the size
        // attribute is missing.
        mTextPaint.setTextSize(120);
        if (attrs != null) {
            // The TypedArray is recycled in finally so it is released even if reading an attribute
            // throws.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RotateTextView);
            try {
                // Indices 0, 1 and 2 follow the attribute order in R.styleable.RotateTextView.
                // A layout without the text attribute keeps the empty default.
                if (a.getString(R.styleable.RotateTextView_rotateText) != null)
                    mTextToShow = a.getString(R.styleable.RotateTextView_rotateText);
                mTextPaint.setColor(a.getColor(R.styleable.RotateTextView_rotateTextColor, mTextColor));
                mTextPaint.setTextSize(a.getDimensionPixelSize(R.styleable.RotateTextView_rotateTextSize, 120));
            } finally {
                a.recycle();
            }
        }

        // Width is the measured text advance, so empty text gives a width of 0.
        mViewWidth = (int) mTextPaint.measureText(mTextToShow);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // fm.top is negative, so this is the full font height. For example, a top of -100 and a
        // bottom of 25 give 125.
        mViewHeight = (int) (fm.bottom - fm.top);
        mHeightOffset = (int) fm.bottom;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the measured size with the text's own bounds, whatever constraints the parent
        // passes in.
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The baseline sits at height minus bottom, which equals -top. With the numbers above, 125
        // - 25 = 100, so the tallest glyphs reach y = 0 and descenders end at the bottom edge.
        canvas.drawText(mTextToShow, 0, mViewHeight - mHeightOffset, mTextPaint);
    }
}
