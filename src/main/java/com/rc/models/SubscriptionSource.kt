/*
 * Maps a numeric source id to an enum constant; any unlisted id, or null, gives UNKNOWN.
 */
package com.rc.models

enum class SubscriptionSource {
    FREE,
    PROMO,
    FASTSPRING,
    GOOGLE,
    APPLE,
    UNKNOWN,
    ;

    companion object {
        fun from(value: Int?): SubscriptionSource = when (value) {
            1 -> FREE
            5 -> FASTSPRING
            6 -> GOOGLE
            7 -> APPLE
            else -> UNKNOWN
        }
    }
}
