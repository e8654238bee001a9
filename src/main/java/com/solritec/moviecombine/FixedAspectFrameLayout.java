/*
 * Keeps the frame at a fixed width-to-height ratio, taken from the fw_aspectRate attribute or
 * later from setAspect. When exactly one side arrives as EXACTLY, onMeasure derives the other side
 * from the ratio and passes both as EXACTLY to FrameLayout.
 */
package com.solritec.moviecombine;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.solritec.moviecombine.f.R;

public class FixedAspectFrameLayout extends FrameLayout {
    private Context context;
    /**
     * Width divided by height: 1.0 square, 1.778 for 16:9, 0.5625 for 9:16.
     */
    public float mAspectRate ;

    public FixedAspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;

        TypedArray style = context.obtainStyledAttributes(attrs, R.styleable.fw_FixedAspectFrameLayout);
        // A missing fw_aspectRate attribute leaves a 1:1 ratio.
        mAspectRate = style.getFloat(R.styleable.fw_FixedAspectFrameLayout_fw_aspectRate, 1.0f);
        style.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            // For example, width 1080 at ratio 1.778 gives 607.4, truncated to 607.
            int fixHeight = (int) (MeasureSpec.getSize(widthMeasureSpec) / mAspectRate);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixHeight, MeasureSpec.EXACTLY);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            // For example, height 1920 at ratio 0.5625 gives width 1080.
            int fixWidth = (int) (MeasureSpec.getSize(heightMeasureSpec) * mAspectRate);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(fixWidth, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }else{
            // When both sides or neither are EXACTLY, the ratio is not applied.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    /**
     * Any value matching neither resource integer gives 9:16; the new ratio takes effect at the
     * next measure, which this method does not trigger.
     */
    public void setAspect(int aspect){
        if(context.getResources().getInteger(R.integer.ASPECT_1_1) == aspect){
            mAspectRate=1.0f;
        }else if(context.getResources().getInteger(R.integer.ASPECT_16_9) == aspect){
            mAspectRate=1.778f;
        }else{
            mAspectRate=0.5625f;
        }
    }

}
