/*
 * An edit text that reports a tap released over its right compound drawable to one optional
 * listener and consumes that tap. All other touches go to the normal text handling.
 */
package com.rc.views

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.MotionEvent

class RCEditText : AppCompatEditText {

    private var DRAWABLE_LEFT = 0
    private val DRAWABLE_TOP = 1
    private val DRAWABLE_RIGHT = 2
    private val DRAWABLE_BOTTOM = 3

    private var eventListener: EventListener? = null

    interface EventListener {
        fun onClickDrawableRight()
    }

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    /**
     * defStyleAttr is not passed on; the base class always gets editTextStyle.
     */
    constructor(context: Context,
                attrs: AttributeSet?,
                defStyleAttr: Int): super(context, attrs, android.R.attr.editTextStyle)

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Index 2 in the left, top, right, bottom order is the right drawable; when none is set
        // this is null and every event falls through.
        compoundDrawables.getOrNull(DRAWABLE_RIGHT)?.let {
            // Only a release within the drawable's width of the right edge is consumed and
            // reported; x is in this view's own coordinates, like width.
            if (event?.action == MotionEvent.ACTION_UP && event.x >= (width - it.bounds.width())) {
                eventListener?.onClickDrawableRight()
                // The event is consumed, so the default handling for that release is skipped.
                return true
            }
        }

        return super.onTouchEvent(event)
    }

    /**
     * Replaces any earlier listener.
     */
    fun setEventListener(l: EventListener) {
        eventListener = l
    }
}
