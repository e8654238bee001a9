/*
 * A text view that shows HTML, given by an XML attribute or by setHtmlText, with tappable links.
 */
package com.rc.views

import android.content.Context
import android.content.res.TypedArray
import android.support.v4.text.HtmlCompat
import android.support.v7.widget.AppCompatTextView
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import com.solritec.moviecombine.f.R

class RCHtmlTextView : AppCompatTextView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Unlike the edit text, this constructor passes defStyleAttr through.
     */
    constructor(context: Context,
                attrs: AttributeSet?,
                defStyleAttr: Int): super(context, attrs, defStyleAttr) {

        val attribute: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.RCHtmlTextView)
        // The initial HTML; nothing is set when it is absent.
        attribute.getText(R.styleable.RCHtmlTextView_rcHtmlText)?.let {
            setHtmlText(it.toString())
        }

        attribute.recycle()
    }

    fun setHtmlText(text: String) {
        // Compact mode separates block elements with single line breaks.
        setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT))
        // LinkMovementMethod makes the link spans respond to taps; it is set again on each call.
        movementMethod = LinkMovementMethod.getInstance()
    }
}
