/*
 * Pairs each of the three names TES, UAT and PRD with a client ID string.
 */
package com.rc.models

enum class GPFClientId(val value: String) {
    TES("YOUR_TES_CLIENT_ID"),
    UAT("YOUR_UAT_CLIENT_ID"),
    PRD("YOUR_PRD_CLIENT_ID")
}
