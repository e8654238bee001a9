/*
 * Describes one serializable subscription record; every field accepts null, and dates stay as
 * unparsed strings.
 */
package com.rc.models

import kotlinx.serialization.Serializable

@Serializable
data class UserSubscriptionDataRes(
    val statusId: Int?,
    val tierLevel: Int?,
    val tierDescription: String?,
    val createdDate: String?,
    val expiringDate: String?,
    val dateNextCharge: String?,
    val subscriptionSourceId: Int?
)
