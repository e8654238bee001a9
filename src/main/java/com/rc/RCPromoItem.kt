/*
 * One promoted app: title, comment and image resources plus a link.
 */
package com.rc

data class RCPromoItem (
    val appTitleResId: Int,
    val appCommentResId: Int,
    val imageResId: Int,
    val urlStr: String)
