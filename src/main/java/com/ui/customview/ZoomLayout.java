/*
 * Lets the first child be pinch-zoomed and dragged while this layout stays put. The
 * ScaleGestureDetector feeds pinch factors into the Engine, single-finger moves become pan deltas,
 * and lifting the fingers settles the zoom back inside its limits with a short animation. The
 * Engine is the only holder of zoom and pan, and every change goes through apply, which clamps the
 * pan and writes scale and translation onto the child. Touches are intercepted only for
 * multi-finger gestures or drags of zoomed content.
 */
package com.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose content can be pinched between a minimum and a maximum zoom and dragged
 * while zoomed. Its Engine holds the zoom state; the content is the first child.
 */
public class ZoomLayout extends FrameLayout {

    /** The zoom and pan state of the layout's content. Zoom types other than 1 (real zoom) are not used. */
    public class Engine {
        /**
         * After zoomTo this stays within mMinZoom..mMaxZoom; during a pinch it may sit up to 10%
         * past either limit when over-pinching is on.
         */
        private float mZoom = 1f;
        private float mMinZoom = 1f;
        private float mMaxZoom = 1f;
        private boolean mOverPinchable;
        private boolean mOverScrollHorizontal;
        private boolean mOverScrollVertical;
        private float mPanX;
        private float mPanY;

        public void setOverPinchable(boolean overPinchable) {
            mOverPinchable = overPinchable;
        }

        public void setOverScrollHorizontal(boolean overScroll) {
            mOverScrollHorizontal = overScroll;
        }

        public void setOverScrollVertical(boolean overScroll) {
            mOverScrollVertical = overScroll;
        }

        public void setMaxZoom(float maxZoom, int type) {
            mMaxZoom = maxZoom;
            // Re-clamps the current zoom at once, e.g. zoom 3 with a new max of 2 becomes 2.
            zoomTo(mZoom, false);
        }

        public void setMinZoom(float minZoom, int type) {
            mMinZoom = minZoom;
            zoomTo(mZoom, false);
        }

        public void zoomTo(float zoom, boolean animate) {
            // E.g. min 1, max 4, request 5 gives 4; if min exceeds max the result is min.
            mZoom = Math.max(mMinZoom, Math.min(mMaxZoom, zoom));
            apply(animate);
        }

        // Over-pinching goes a tenth past the limits while the fingers are down.
        void pinch(float factor) {
            float slack = mOverPinchable ? 0.1f : 0f;
            // E.g. max 3 with over-pinching, zoom 3, factor 1.2: 3.6 is capped at 3.3 until settle
            // pulls it back to 3.
            mZoom = Math.max(mMinZoom * (1 - slack), Math.min(mMaxZoom * (1 + slack), mZoom * factor));
            apply(false);
        }

        // Over-scrolling lets the content follow the finger up to a tenth past its edges.
        void pan(float dx, float dy) {
            mPanX = clampPan(mPanX + dx, getWidth(), mOverScrollHorizontal);
            mPanY = clampPan(mPanY + dy, getHeight(), mOverScrollVertical);
            apply(false);
        }

        /**
         * Re-clamps an over-pinched zoom and animates back into range.
         */
        void settle() {
            zoomTo(mZoom, true);
        }

        private float clampPan(float pan, int size, boolean over) {
            // Half the extra size of the scaled content: width 1000 at zoom 2 gives 500, or 600
            // with over-scroll; at zoom 1 the limit is 0.
            float limit = size * (mZoom - 1) / 2 + (over ? size * 0.1f : 0);
            return Math.max(-limit, Math.min(limit, pan));
        }

        private void apply(boolean animate) {
            // Clamped again without slack, so a lower zoom pulls the content back inside.
            mPanX = clampPan(mPanX, getWidth(), false);
            mPanY = clampPan(mPanY, getHeight(), false);
            // Only the first child is transformed; with no child the state still updates.
            View content = getChildAt(0);
            if (content == null) {
                return;
            }
            if (animate) {
                content.animate().scaleX(mZoom).scaleY(mZoom).translationX(mPanX).translationY(mPanY).setDuration(200).start();
            } else {
                content.setScaleX(mZoom);
                content.setScaleY(mZoom);
                content.setTranslationX(mPanX);
                content.setTranslationY(mPanY);
            }
        }
    }

    private final Engine mEngine = new Engine();
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Last touch position; moves are applied as deltas from it.
     */
    private float mLastX, mLastY;

    public ZoomLayout(Context context) {
        this(context, null);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so multiplying accumulates
                // the pinch.
                mEngine.pinch(detector.getScaleFactor());
                return true;
            }
        });
    }

    public Engine getEngine() {
        return mEngine;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taps reach the content; pinches and drags of zoomed content are taken here.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Down is recorded here because an un-intercepted down may never reach onTouchEvent.
            mLastX = ev.getX();
            mLastY = ev.getY();
        }
        // At zoom exactly 1, single-finger drags stay with the child.
        return ev.getPointerCount() > 1 || (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mEngine.mZoom > 1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Fed every event first so isInProgress below reflects this event.
        mScaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScaleDetector.isInProgress() && ev.getPointerCount() == 1) {
                    mEngine.pan(ev.getX() - mLastX, ev.getY() - mLastY);
                }
                // Updated even during a pinch, so the first pan afterwards does not jump.
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mEngine.settle();
                break;
            default:
                break;
        }
        return true;
    }
}
