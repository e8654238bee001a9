/*
 * Holds a user's subscription state built from a UserSubscriptionDataRes response. Numeric status
 * and source ids are mapped to enums, the dates are reformatted, and the tier is inferred from the
 * description text.
 */
package com.rc.models

import com.rc.utils.getFormattedDate

data class RCUserSubscriptionData constructor(
    val statusId: SubscriptionStatus,
    var tierLevel: TierLevel,
    val createdDate: String,
    val expiringDate: String?,
    val dateNextCharge: String?,
    val subscriptionSourceId: SubscriptionSource,
) {
    /**
     * createdDate falls back to "" when formatting fails, while the optional dates stay null.
     * tierLevel starts as FREE and is then replaced in the body. For example, "Pro Plan" becomes
     * "PRO PLAN", which matches PRO.
     */
    constructor(res: UserSubscriptionDataRes) : this(
        statusId = SubscriptionStatus.from(res.statusId),
        tierLevel = TierLevel.FREE,
        createdDate = getFormattedDate(res.createdDate) ?: "",
        expiringDate = res.expiringDate?.let { getFormattedDate(it) },
        dateNextCharge = res.dateNextCharge?.let { getFormattedDate(it) },
        subscriptionSourceId = SubscriptionSource.from(res.subscriptionSourceId),
    ) {
        // The tier is taken from the description text, highest matching tier first.
        tierLevel = res.tierDescription?.uppercase()?.let { if (Regex(TierName.ULTIMATE.value).containsMatchIn(it)) TierLevel.ULTIMATE
        else if (Regex(TierName.PRO.value).containsMatchIn(it)) TierLevel.PRO
        else if (Regex(TierName.CORE.value).containsMatchIn(it)) TierLevel.CORE
        else TierLevel.FREE
    } ?: TierLevel.FREE
}
}
