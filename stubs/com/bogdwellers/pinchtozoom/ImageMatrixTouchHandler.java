package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the pinch-to-zoom library's ImageMatrixTouchHandler (not served by any registry):
 * one finger drags and two fingers pinch the image matrix of the touched ImageView. The first touch
 * switches the view to MATRIX scaling, keeping the matrix it was drawn with.
 */
public class ImageMatrixTouchHandler implements View.OnTouchListener {
    private final Matrix mStartMatrix = new Matrix();
    private float mStartX, mStartY, mStartDistance, mMidX, mMidY;
    private boolean mPinching;

    public ImageMatrixTouchHandler(Context context) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof ImageView)) {
            return false;
        }
        ImageView iv = (ImageView) v;
        if (iv.getScaleType() != ImageView.ScaleType.MATRIX) {
            Matrix drawn = new Matrix(iv.getImageMatrix());
            iv.setScaleType(ImageView.ScaleType.MATRIX);
            iv.setImageMatrix(drawn);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartMatrix.set(iv.getImageMatrix());
                mStartX = event.getX();
                mStartY = event.getY();
                mPinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    mStartMatrix.set(iv.getImageMatrix());
                    mStartDistance = distance(event);
                    mMidX = (event.getX(0) + event.getX(1)) / 2;
                    mMidY = (event.getY(0) + event.getY(1)) / 2;
                    mPinching = mStartDistance > 10f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Matrix m = new Matrix(mStartMatrix);
                if (mPinching && event.getPointerCount() >= 2) {
                    float scale = distance(event) / mStartDistance;
                    m.postScale(scale, scale, mMidX, mMidY);
                } else if (!mPinching) {
                    m.postTranslate(event.getX() - mStartX, event.getY() - mStartY);
                }
                iv.setImageMatrix(m);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays starts a new drag from the current matrix.
                mPinching = false;
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                mStartMatrix.set(iv.getImageMatrix());
                mStartX = event.getX(keep);
                mStartY = event.getY(keep);
                break;
            default:
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
