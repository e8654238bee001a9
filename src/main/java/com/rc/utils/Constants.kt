/*
 * Play Store link prefixes (app scheme and web) to append a package id to, plus two account page
 * URLs.
 */
package com.rc.utils

const val RC_GOOGLE_PLAY_APP_URL = "market://details?id="
const val RC_GOOGLE_PLAY_BROWSER_URL = "https://play.google.com/store/apps/details?id="

const val RC_URL_LOGIN = "https://www.vendorcloud.example/account/login"
const val RC_URL_MEMBERSHIPS = "https://www.vendorcloud.example/account/memberships"
