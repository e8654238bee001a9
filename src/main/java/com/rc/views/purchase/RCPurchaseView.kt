/*
 * Inflates a purchase screen into this ConstraintLayout and turns each button tap into a typed
 * callback on one EventListener. Child views are looked up by id each time a property is read, so
 * a view missing from the layout just resolves to null and its action is skipped. Click lambdas
 * read the listener when the tap happens, so setEventListener may be called after construction,
 * but taps before it are dropped. Promo taps carry an index in the clicked view's tag, which is
 * mapped back to an RCPromoItem.
 */
package com.rc.views.purchase

import android.content.Context
import android.graphics.Typeface
import android.support.constraint.ConstraintLayout
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.rc.RCPromoItem
import com.solritec.moviecombine.f.R

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so the view can be built
 * from code or inflated from XML.
 */
class RCPurchaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var eventListener: EventListener? = null

    enum class ItemType {
        YEARLY,
        MONTHLY
    }

    interface EventListener {
        fun onClickPurchaseItemButton(itemType: ItemType)
        fun onClickMoreDetailButton()
        fun onClickLoginButton()
        fun onClickBuyLTKButton()
        /**
         * Has an empty default body, so implementers may leave restore unhandled.
         */
        fun onClickRestoreLTKButton() {}
        fun onClickSkipButton()
        fun onClickPromoItemButton(item: RCPromoItem)
        fun onClickTermOfUseButton()
        fun onClickPrivacyButton()
    }

    /**
     * Each getter calls findViewById on every access, with no caching; the safe cast gives null if
     * the id is absent or the view has another type.
     */
    private val promoView: RCPurchasePromoView?
        get() = findViewById<View>(R.id.promo_view) as? RCPurchasePromoView
    private val moreDetailButton: Button?
        get() = findViewById<View>(R.id.more_detail_button) as? Button
    private val purchaseItemYearlyButtonView: RCPurchaseItemButtonView?
        get() = findViewById<View>(R.id.purchase_item_yearly_button_view) as? RCPurchaseItemButtonView
    private val purchaseItemMonthlyButtonView: RCPurchaseItemButtonView?
        get() = findViewById<View>(R.id.purchase_item_monthly_button_view) as? RCPurchaseItemButtonView
    private val loginButton: Button?
        get() = findViewById<View>(R.id.login_button) as? Button
    private val buyLTKButton: Button?
        get() = findViewById<View>(R.id.buy_ltk_button) as? Button
    private val restoreLTKButton: Button?
        get() = findViewById<View>(R.id.restore_ltk_button) as? Button
    private val skipButton: Button?
        get() = findViewById<View>(R.id.skip_button) as? Button
    private val termOfUseButton: Button?
        get() = findViewById<View>(R.id.term_of_use_button) as? Button
    private val privacyButton: Button?
        get() = findViewById<View>(R.id.privacy_button) as? Button

    init {
        // The layout must be attached to this before the listener wiring below, because the
        // getters search this view's children.
        LayoutInflater.from(context).inflate(R.layout.view_rc_purchase, this, true)
        // The lambda reads eventListener at tap time, so a listener set later still gets events.
        purchaseItemYearlyButtonView?.setOnClickListener { eventListener?.onClickPurchaseItemButton(ItemType.YEARLY)}
        purchaseItemMonthlyButtonView?.setOnClickListener { eventListener?.onClickPurchaseItemButton(ItemType.MONTHLY)}
        moreDetailButton?.setOnClickListener { eventListener?.onClickMoreDetailButton() }
        loginButton?.setOnClickListener { eventListener?.onClickLoginButton() }
        buyLTKButton?.setOnClickListener { eventListener?.onClickBuyLTKButton() }
        restoreLTKButton?.setOnClickListener { eventListener?.onClickRestoreLTKButton() }
        skipButton?.setOnClickListener {eventListener?.onClickSkipButton() }
        termOfUseButton?.setOnClickListener { eventListener?.onClickTermOfUseButton() }
        privacyButton?.setOnClickListener { eventListener?.onClickPrivacyButton() }

        // buy ltk button text
        buyLTKButton?.text = replaceBoldAppName(buyLTKButton?.text.toString())
    }

    fun setEventListener(l: EventListener) {
        eventListener = l
    }

    fun setPromoItems(items: List<RCPromoItem>) {
        // The tag holds the item's index; a tag that is missing or not an Int ends the handler
        // without a callback.
        promoView?.setItems(items, View.OnClickListener { view ->
            // the clicked promo item's index is stored in the view tag
            val index = view?.tag as? Int ?: return@OnClickListener
            // The size check plus getOrNull skips stale tags, so with 2 items a tag of 2 is
            // ignored.
            if (index < (promoView?.items?.size ?: 0))
                promoView?.items?.getOrNull(index)?.let { eventListener?.onClickPromoItemButton(it) }
        })
    }

    fun startAutoScrollPromoView(withDelay: Boolean) {
        promoView?.startAutoScroll(withDelay)
    }

    fun stopAutoScrollPromoView() {
        promoView?.stopAutoScroll()
    }

    fun setPurchaseItemPrice(price: String?, itemType: ItemType) {
        when (itemType) {
            ItemType.MONTHLY -> purchaseItemMonthlyButtonView?.setPrice(price)
            ItemType.YEARLY -> purchaseItemYearlyButtonView?.setPrice(price)
        }
    }

    fun getPurchaseItemPrice(itemType: ItemType): String? {
        return when (itemType) {
            // Gives null when the matching item button view is absent from the layout.
            ItemType.MONTHLY -> purchaseItemMonthlyButtonView?.priceText
            ItemType.YEARLY -> purchaseItemYearlyButtonView?.priceText
        }
    }

    fun hideLoginButton(isHidden: Boolean) {
        // INVISIBLE keeps the button's space in the layout, while the skip button below uses GONE
        // and frees it.
        loginButton?.visibility = if (isHidden) View.INVISIBLE else View.VISIBLE
    }

    fun hideSkipButton(isHidden: Boolean) {
        skipButton?.visibility = if (isHidden) View.GONE else View.VISIBLE
    }

    /**
     * Replaces every "{AppName}" with the app title string and bolds only the first place the
     * title appears, since the span uses indexOf.
     */
    private fun replaceBoldAppName(original: String): SpannableString {
        val replacement = resources.getString(R.string.rcstore_apptitle_4xc)

        val replacedText = original.replace("{AppName}", replacement)

        val styledText = SpannableString(replacedText)

        // Without this check, a missing title would make indexOf return -1 and the span range
        // invalid.
        if (styledText.contains(replacement)) {
            styledText.setSpan(
                StyleSpan(Typeface.BOLD),
                replacedText.indexOf(replacement),
                replacedText.indexOf(replacement) + replacement.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }

        return styledText
    }


}
