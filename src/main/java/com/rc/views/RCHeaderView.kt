/*
 * A header bar that inflates its layout into itself, takes its title and close button visibility
 * from XML attributes, and forwards close clicks to one optional listener that is read at click
 * time.
 */
package com.rc.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.solritec.moviecombine.f.R

class RCHeaderView : LinearLayout {

    private var eventListener: EventListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
        attrs,
        defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_rc_header, this, true)

        val attribute: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.RCHeaderView)
        // getText yields null when the attribute is absent, which leaves the title empty.
        findViewById<TextView>(R.id.text_view)?.text = attribute.getText(R.styleable.RCHeaderView_rcHeaderText)

        val isCloseButtonHidden = attribute.getBoolean(R.styleable.RCHeaderView_rcHideCloseButton, false)
        // The attribute uses GONE, which frees the space, while hideCloseButton uses INVISIBLE,
        // which keeps it.
        getCloseButton()?.visibility = if (isCloseButtonHidden) View.GONE else View.VISIBLE

        attribute.recycle()

        getCloseButton()?.setOnClickListener {
            eventListener?.onClickCloseButton()
        }
    }

    private fun getCloseButton(): ImageButton? {
        // as? gives null when the view is missing or is not an ImageButton, so callers then do
        // nothing.
        return findViewById<View>(R.id.close_button) as? ImageButton
    }

    fun setEventListener(l: EventListener) {
        eventListener = l
    }

    fun hideCloseButton(isHidden: Boolean) {
        getCloseButton()?.visibility = if (isHidden) View.INVISIBLE else View.VISIBLE
    }

    interface EventListener {
        fun onClickCloseButton()
    }
}
