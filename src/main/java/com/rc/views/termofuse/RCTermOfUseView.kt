/*
 * Shows HTML terms inside a ScrollView by wrapping one padded RCHtmlTextView that fills the width.
 */
package com.rc.views.termofuse

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import com.rc.views.RCHtmlTextView
import com.solritec.moviecombine.f.R

/**
 * Scrollable terms of use; text is HTML.
 */
class RCTermOfUseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ScrollView(context, attrs, defStyleAttr) {

    private val textView = RCHtmlTextView(context)

    var text: String = ""
        set(value) {
            field = value
            // Each assignment re-renders the whole text, and the field keeps the raw HTML for
            // reading back.
            textView.setHtmlText(value)
        }

    init {
        val margin = resources.getDimensionPixelSize(R.dimen.rc_margin)
        textView.setPadding(margin, margin, margin, margin)
        // A WRAP_CONTENT height lets the text grow past the screen, so the ScrollView can scroll
        // it.
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
