/*
 * Overlay view that draws the outline of one rectangle while haveTouch is true; CameraPreview sets
 * the rectangle, then calls invalidate to show or hide it.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DrawingView extends View{
    private Paint paint = new Paint(); 
    private Rect touchArea;
    private boolean haveTouch = false;
	
    public DrawingView(Context context, AttributeSet attrs) { 
        super(context, attrs); 
        paint.setColor(0xEED7D7D7); 
        paint.setStyle(Paint.Style.STROKE); 
        paint.setStrokeWidth(2f); 
        haveTouch = false;
    }
    /**
     * Stores the rectangle reference as given; nothing is redrawn until the caller invalidates the
     * view.
     */
    public void setHaveTouch(boolean haveTouch, Rect rect){  
        this.haveTouch = haveTouch;
        touchArea = rect;
    }
    @Override
    public void onDraw(Canvas canvas) {  
        // Nothing is drawn while haveTouch is false, so touchArea may be null until the first
        // setHaveTouch call.
        if ( haveTouch ){
        	canvas.drawRect(touchArea.left, touchArea.top, touchArea.right, touchArea.bottom, paint);
        }
    }
}
