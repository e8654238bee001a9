/*
 * Wraps subscription records in a serializable list under data, which cannot be null.
 */
package com.rc.models

import kotlinx.serialization.Serializable

@Serializable
data class UserSubscriptionsRes(
    val data: List<UserSubscriptionDataRes>
)
