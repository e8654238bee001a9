/*
 * Maps a numeric status id to a status; only 3 and 4 are recognized, and anything else gives
 * UNKNOWN.
 */
package com.rc.models

enum class SubscriptionStatus {
    PENDING,
    SUBSCRIBED,
    CANCELLED,
    EXPIRED,
    NONRENEWING,
    UNKNOWN,
    ;

    companion object {
        fun from(value: Int?) = when (value) {
            3 -> PENDING
            4 -> SUBSCRIBED
            else -> UNKNOWN
        }
    }
}
