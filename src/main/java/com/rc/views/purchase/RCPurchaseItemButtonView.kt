/*
 * Inflates a purchase button layout into this view and fills its amount and unit labels once from
 * XML attributes at construction. The price label can be read or set afterwards; it is looked up
 * again on each access, so a missing or non-TextView child makes it read null and ignore writes.
 */
package com.rc.views.purchase

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.solritec.moviecombine.f.R

class RCPurchaseItemButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private val priceTextView: TextView?
        get() = findViewById<View>(R.id.price_text_view).let { it as? TextView }

    val priceText: String?
        get() = priceTextView?.text?.toString()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_rc_purchase_item_button, this, true)

        // The typed array must be read before recycle, and neither label changes after
        // construction.
        val array = context.obtainStyledAttributes(attrs, R.styleable.RCPurchaseItemButtonView)
        // An unset attribute gives null text.
        findViewById<TextView>(R.id.amount_text_view)?.text = array.getText(R.styleable.RCPurchaseItemButtonView_rcAmountText)
        findViewById<TextView>(R.id.unit_text_view)?.text = array.getText(R.styleable.RCPurchaseItemButtonView_rcUnitText)
        // After recycling, the array must not be touched again.
        array.recycle()
    }

    fun setPrice(text: String?) {
        priceTextView?.text = text
    }

}
