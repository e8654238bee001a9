/*
 * Inflates a promo button layout and lets callers set its picture and a label built from a title
 * and a comment. Both children are looked up on every call, so a missing or differently typed view
 * makes the setter do nothing.
 */
package com.rc.views.purchase

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solritec.moviecombine.f.R

class RCPurchasePromoItemButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private val imageView: ImageView?
        get() = findViewById<View>(R.id.image_view).let { it as? ImageView }

    private val textView: TextView?
        get() = findViewById<View>(R.id.text_view).let { it as? TextView }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_rc_purchase_promo_item_button, this, true)
    }

    fun setImage(drawable: Drawable) {
        imageView?.setImageDrawable(drawable)
    }

    fun setText(title: String, comment: String) {
        // The title and comment are shown on two lines; for "Movies" and "Edit clips" the label is
        // "Movies\nEdit clips".
        textView?.text = "$title\n$comment"
    }

}
