/*
 * Builds a login form from the view_rc_login layout and forwards its button taps to one
 * EventListener. The constructor inflates the layout, starts the password field masked, and lets a
 * tap on the field's right drawable toggle masking through updatePasswordEditTextInputType. Child
 * views are looked up by id on each use. A missing or differently typed child turns that step into
 * a no-op.
 */
package com.rc.views.login

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.rc.views.RCEditText
import com.solritec.moviecombine.f.R

class RCLoginView : ConstraintLayout {

    interface EventListener {
        fun onClickForgotPasswordButton()
        fun onClickLoginButton(email: String, password: String)
        fun onClickCancelButton()
    }

    /**
     * Button taps are dropped while this is null. setEventListener replaces any earlier listener.
     */
    private var eventListener: EventListener? = null

    private fun getEmailEditText(): RCEditText? {
        return findViewById<View>(R.id.email_edit_text) as? RCEditText
    }

    private fun getPasswordEditText(): RCEditText? {
        return findViewById<View>(R.id.password_edit_text) as? RCEditText
    }

    private fun getForgotPasswordButton(): Button? {
        return findViewById<View>(R.id.forgot_password_button) as? Button
    }

    private fun getLoginButton(): Button? {
        return findViewById<View>(R.id.login_button) as? Button
    }

    private fun getCancelButton(): Button? {
        return findViewById<View>(R.id.cancel_button) as? Button
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : super(context, attrs, defStyle) {
        // Inflation must come first, because every lookup below searches the inflated children.
        LayoutInflater.from(getContext()).inflate(
            R.layout.view_rc_login,
            this,
            true
        )

        // binding
        updatePasswordEditTextInputType(true)
        getPasswordEditText()?.setEventListener(object : RCEditText.EventListener {
            override fun onClickDrawableRight() {
                // The current state is read from the transformation method. A masked field is
                // unmasked on tap, and any other state is masked again.
                val isSecure = getPasswordEditText()?.transformationMethod is PasswordTransformationMethod
                updatePasswordEditTextInputType(!isSecure)
            }
        })
        getForgotPasswordButton()?.setOnClickListener {
            eventListener?.onClickForgotPasswordButton()
        }
        getLoginButton()?.setOnClickListener {
            // A missing field or null text becomes an empty string, so the listener always gets
            // two non-null values.
            val email = getEmailEditText()?.text?.toString() ?: ""
            val password = getPasswordEditText()?.text?.toString() ?: ""
            eventListener?.onClickLoginButton(email, password)
        }
        getCancelButton()?.setOnClickListener {
            eventListener?.onClickCancelButton()
        }
    }

    fun setEventListener(l: EventListener) {
        eventListener = l;
    }

    /**
     * Keeps masking and the eye icon in step: true gives PasswordTransformationMethod with
     * rc_visibility_off, and false gives HideReturnsTransformationMethod with rc_visibility.
     */
    internal fun updatePasswordEditTextInputType(isSecureTextEntry: Boolean) {
        getPasswordEditText()?.let {
            it.transformationMethod = if(isSecureTextEntry) {
                PasswordTransformationMethod.getInstance()
            }
            else {
                HideReturnsTransformationMethod.getInstance()
            }

            val id = if (isSecureTextEntry) {
                R.drawable.rc_visibility_off
            } else {
                R.drawable.rc_visibility
            }
            // All four compound drawables are replaced, so any left, top or bottom drawable on the
            // field is cleared.
            it.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(context, id),
                null
            )
        }
    }
}
