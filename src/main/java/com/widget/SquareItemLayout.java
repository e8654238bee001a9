/*
 * RelativeLayout that makes itself square, using the width it is offered for both sides and
 * ignoring the offered height.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareItemLayout extends RelativeLayout {


    public SquareItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareItemLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // With 0 as the default, an UNSPECIFIED spec measures 0, and AT_MOST or EXACTLY take the
        // spec's size.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);

        setMeasuredDimension(width, height);

        // Use the measured width for both dimensions to keep the item square
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        // The height spec uses the width, so a 300 px wide slot offered 500 px of height lays out
        // children in 300x300.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);

        // The parent measure runs last with the exact square specs, so it measures the children
        // and sets the final size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
