/*
 * Lays out the membership screen from view_rc_membership: a card over a background image, a guide
 * text, and logout, terms and privacy buttons. setTierLevel updates both the card and the
 * background, and setGuideText picks the guide by subscription source. The other data setters just
 * forward to the embedded RCMembershipCardView. Button taps go through safe calls to one
 * EventListener, so taps before setEventListener are dropped. A missing or differently typed child
 * view makes the matching call do nothing.
 */
package com.rc.views.membership

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.rc.models.SubscriptionSource
import com.rc.models.SubscriptionStatus
import com.rc.models.TierLevel
import com.rc.views.RCHtmlTextView
import com.solritec.moviecombine.f.R

class RCMembershipView : ConstraintLayout {

    interface EventListener {
        fun onClickLogoutButton()
        fun onClickTermOfUseButton()
        fun onClickPrivacyButton()
    }

    private var eventListener: EventListener? = null

    /**
     * The safe cast returns null when card_view is not an RCMembershipCardView, which turns every
     * card setter into a no-op.
     */
    private fun getCardView(): RCMembershipCardView? {
        return findViewById<View>(R.id.card_view) as? RCMembershipCardView
    }

    private fun getCardBgImageView(): ImageView? {
        return findViewById<View>(R.id.card_bg_image_view) as? ImageView
    }

    private fun getLogoutButton(): Button? {
        return findViewById<View>(R.id.logout_button) as? Button
    }

    private fun getGuideTextView(): RCHtmlTextView? {
        return findViewById<View>(R.id.guide_text_view) as? RCHtmlTextView
    }

    private fun getTermOfUseButton(): Button? {
        return findViewById<View>(R.id.term_of_use_button) as? Button
    }

    private fun getPrivacyButton(): Button? {
        return findViewById<View>(R.id.privacy_button) as? Button
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : super(context, attrs, defStyle) {
        // Inflation must precede the click bindings, because the buttons are found among the
        // inflated children.
        LayoutInflater.from(getContext()).inflate(
            R.layout.view_rc_membership,
            this,
            true
        )

        // binding
        getLogoutButton()?.setOnClickListener {
            eventListener?.onClickLogoutButton()
        }
        getTermOfUseButton()?.setOnClickListener {
            eventListener?.onClickTermOfUseButton()
        }
        getPrivacyButton()?.setOnClickListener {
            eventListener?.onClickPrivacyButton()
        }
    }

    /**
     * Only one listener is kept, and a new one replaces the old. Because the parameter is
     * non-null, this cannot clear the listener.
     */
    fun setEventListener(l: EventListener) {
        eventListener = l;
    }

    /**
     * For FREE, or any tier without a background branch, the drawable is null and the image is
     * cleared.
     */
    fun setTierLevel(tierLevel: TierLevel) {
        getCardView()?.let {
            it.setTierLevel(tierLevel)
        }
        getCardBgImageView()?.let {
            it.setImageDrawable(getCardBgDrawable(tierLevel))
        }
    }

    fun setStatus(status: SubscriptionStatus?) {
       getCardView()?.let {
            it.setStatus(status)
        }
    }

    fun setCreatedDate(createdDateStr: String?) {
        getCardView()?.let {
            it.setCreatedDate(createdDateStr)
        }
    }

    fun setNextChargeDate(nextChargeDateStr: String?) {
        getCardView()?.let {
            it.setNextChargeDate(nextChargeDateStr)
        }
    }

    /**
     * This reaches the same card line as setNextChargeDate, so the later of the two calls wins.
     */
    fun setExpiringDate(expiringDateStr: String?) {
        getCardView()?.let {
            it.setExpiringDate(expiringDateStr)
        }
    }

    /**
     * The result is rendered as HTML.
     */
    fun setGuideText(source: SubscriptionSource) {
        getGuideTextView()?.let {
            // getGuideText returns an empty string for any source without its own branch, and that
            // value is passed on as is.
            it.setHtmlText(getGuideText(source))
        }
    }

    /**
     * Only ULTIMATE, PRO and CORE have background drawables. Every other tier returns null.
     */
    private fun getCardBgDrawable(tierLevel: TierLevel): Drawable? {
        val id = when(tierLevel) {
            TierLevel.ULTIMATE -> R.drawable.rc_membership_bg_ultimate
            TierLevel.PRO -> R.drawable.rc_membership_bg_pro
            TierLevel.CORE -> R.drawable.rc_membership_bg_core
            else -> {
                null
            }
        }
        return id?.let {
            ContextCompat.getDrawable(context, id)
        } ?: run {
            null
        }
    }

    /**
     * Maps a subscription source to its guide text.
     */
    private fun getGuideText(source: SubscriptionSource): String {
        // The string resource is returned without escaping, so any markup it holds reaches the
        // HTML view.
        val id = when (source) {
            SubscriptionSource.FREE -> R.string.rcinfo_guide_free
            SubscriptionSource.PROMO -> R.string.rcinfo_guide_promo
            SubscriptionSource.FASTSPRING -> R.string.rcinfo_fastspring
            SubscriptionSource.GOOGLE -> R.string.rcinfo_guide_google
            SubscriptionSource.APPLE -> R.string.rcinfo_guide_apple
            else -> {
                null
            }
        }

        return id?.let {
            resources.getString(it)
        } ?: run {
            ""
        }
    }
}
