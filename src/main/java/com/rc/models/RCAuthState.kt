/*
 * Encodes the outcome of a login attempt as a numeric code and turns each failure into a
 * user-facing string resource. Manual login and automatic login each have their own wording for
 * the same three failure states.
 */
package com.rc.models

import android.content.Context
import com.solritec.moviecombine.f.R

enum class RCAuthState(val value: Int) {
    SUCCESS(0),
    ERROR_EMAIL_PASSWORD(1),
    ERROR_CONNECTING(2),
    ERROR_INITIALIZING(3);

    companion object {
        /**
         * Every state except SUCCESS counts as an error, so any entry added later is treated as an
         * error unless this check changes.
         */
        fun isError(value: RCAuthState): Boolean {
            return value != SUCCESS
        }

        /**
         * SUCCESS falls to the else branch and yields null, so callers get a message only for the
         * three failure states.
         */
        fun getLoginErrorMessage(value: RCAuthState, context: Context): String? {
            return when (value) {
                ERROR_EMAIL_PASSWORD -> context.getString(R.string.rclogin_err_email_passwd)
                ERROR_CONNECTING -> context.getString(R.string.rclogin_err_connecting)
                ERROR_INITIALIZING -> context.getString(R.string.rclogin_err_initialized)
                else -> null
            }
        }

        /**
         * Same mapping as the manual-login messages but with the auto-login string resources;
         * SUCCESS again gives null.
         */
        fun getAutoLoginErrorMessage(value: RCAuthState, context: Context): String? {
            return when (value) {
                ERROR_EMAIL_PASSWORD -> context.getString(R.string.rc_auto_login_error_credential)
                ERROR_CONNECTING -> context.getString(R.string.rc_auto_login_error_network)
                ERROR_INITIALIZING -> context.getString(R.string.rc_auto_login_error_initialize)
                else -> null
            }
        }

        /**
         * Reverse lookup from a stored number; an unknown number such as 7 returns null rather
         * than throwing.
         */
        fun from(value: Int): RCAuthState? {
            return values().find { it.value == value }
        }
    }
}
