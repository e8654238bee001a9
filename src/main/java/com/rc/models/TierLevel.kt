/*
 * from maps ids 1 to 4 onto the tiers in declaration order, and any other id or null gives
 * UNKNOWN.
 */
package com.rc.models

enum class TierLevel {
    ULTIMATE,
    PRO,
    CORE,
    FREE,
    UNKNOWN,
    ;

    companion object {
        fun from(value: Int?): TierLevel = when (value) {
            1 -> ULTIMATE
            2 -> PRO
            3 -> CORE
            4 -> FREE
            else -> UNKNOWN
        }
    }
}
