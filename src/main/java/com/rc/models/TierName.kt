/*
 * Uppercase words used as regex patterns when a tier is inferred from description text.
 */
package com.rc.models

enum class TierName(val value: String) {
    ULTIMATE("ULTIMATE"),
    PRO("PRO"),
    CORE("CORE"),
    FREE("FREE"),
}
