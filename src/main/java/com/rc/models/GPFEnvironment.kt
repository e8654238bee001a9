/*
 * Lists four environment names, and each entry's string value is its own name.
 */
package com.rc.models

enum class GPFEnvironment(val value: String) {
    DEV("DEV"),
    TES("TES"),
    UAT("UAT"),
    PRD("PRD")
}
