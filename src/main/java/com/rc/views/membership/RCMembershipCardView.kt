/*
 * Shows a membership card from view_rc_membership_card with a colored tier title, a status line, a
 * creation-date line and a line for the next charge or expiry. Callers push values through the
 * setters, which map enum values to string and color resources and prefix a label to the given
 * text. Each setter does nothing if its text view is missing, and writes an empty string for null
 * input, clearing old text. setNextChargeDate and setExpiringDate write the same text view, so the
 * later call decides that line.
 */
package com.rc.views.membership

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.rc.models.SubscriptionStatus
import com.rc.models.TierLevel
import com.solritec.moviecombine.f.R

class RCMembershipCardView : ConstraintLayout {
    private fun getTierLevelTextView(): TextView? {
        return findViewById<View>(R.id.tier_level_text_view) as? TextView
    }

    private fun getStatusTextView(): TextView? {
        return findViewById<View>(R.id.status_text_view) as? TextView
    }

    private fun getCreatedDateTextView(): TextView? {
        return findViewById<View>(R.id.created_date_text_view) as? TextView
    }

    private fun getNextChargeTextView(): TextView? {
        return findViewById<View>(R.id.next_charge_text_view) as? TextView
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(
            R.layout.view_rc_membership_card,
            this,
            true
        )
    }

    /**
     * Color and title come from one lookup, so they always belong to the same tier.
     */
    fun setTierLevel(tierLevel: TierLevel) {
        val tierLevelTextParams = getTierLevelTextParams(tierLevel)
        getTierLevelTextView()?.let {
            it.setTextColor(tierLevelTextParams.first)
            it.text = tierLevelTextParams.second
        }
    }

    fun setStatus(status: SubscriptionStatus?) {
        getStatusTextView()?.let {
            // A non-null status becomes the status label, then ": ", then the text from
            // getStatusText. Null clears the line.
            it.text = status?.let {
                resources.getString(R.string.rcinfo_status_title) + ": " + getStatusText(it)
            } ?: run {
                ""
            }
        }
    }

    fun setCreatedDate(createdDateStr: String?) {
        getCreatedDateTextView()?.let {
            // The date string is shown exactly as passed, with no parsing or formatting.
            it.text = createdDateStr?.let {
                resources.getString(R.string.rcinfo_date1_title) + ": " + createdDateStr
            } ?: run {
                ""
            }
        }
    }

    fun setNextChargeDate(nextChargeDateStr: String?) {
        getNextChargeTextView()?.let {
            it.text = nextChargeDateStr?.let {
                resources.getString(R.string.rcinfo_date2_title_next) + ": " + nextChargeDateStr
            } ?: run {
                ""
            }
        }
    }

    fun setExpiringDate(expiringDateStr: String?) {
        getNextChargeTextView()?.let {
            it.text = expiringDateStr?.let {
                resources.getString(R.string.rcinfo_date2_title_expire) + ": " + expiringDateStr
            } ?: run {
                ""
            }
        }
    }

    /**
     * Returns a resolved color int and title text rather than resource ids. A tier with no branch
     * of its own gets the free color and an empty title.
     */
    private fun getTierLevelTextParams(tierLevel: TierLevel): Pair<Int, String> {
        val (colorId, id) = when (tierLevel) {
            TierLevel.ULTIMATE -> Pair(
                R.color.rc_plan_ultimate,
                R.string.rcinfo_title_ultimate
            )
            TierLevel.PRO -> Pair(
                R.color.rc_plan_pro,
                R.string.rcinfo_title_pro
            )
            TierLevel.CORE -> Pair(
                R.color.rc_plan_core,
                R.string.rcinfo_title_core
            )
            TierLevel.FREE -> Pair(
                R.color.rc_plan_free,
                R.string.rcinfo_title_free
            )
            else -> Pair(
                R.color.rc_plan_free,
                null
            )
        }
        // The null title id from the fallback branch becomes an empty string here.
        return Pair(ContextCompat.getColor(context, colorId), id?.let{ resources.getString(it) } ?: run { "" })
    }

    /**
     * Any status without its own branch yields an empty string, so setStatus still prints the
     * label followed by ": " and nothing after it.
     */
    private fun getStatusText(status: SubscriptionStatus): String {
        val id = when (status) {
            SubscriptionStatus.PENDING -> R.string.rcinfo_status_pending
            SubscriptionStatus.SUBSCRIBED -> R.string.rcinfo_status_subscribed
            SubscriptionStatus.CANCELLED -> R.string.rcinfo_status_cancelled
            SubscriptionStatus.EXPIRED -> R.string.rcinfo_status_expired
            SubscriptionStatus.NONRENEWING -> R.string.rcinfo_status_nonrenewing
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
