/*
 * Login screen fragment that collects credentials through RCLoginView and authenticates them off
 * the main thread. A login press shows the loading indicator and runs RCManager.authenticateUser
 * on a new thread. It then posts back to the main looper to hide the indicator and either dismiss
 * with RESULT_CODE_LOGGED_IN or show an error alert. Cancel dismisses with the default cancelled
 * result, and forgot-password opens an external account page.
 */
package com.rc.controllers.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.app.App
import com.rc.RCManager
import com.rc.models.RCAuthState
import com.rc.views.login.RCLoginView
import com.solritec.moviecombine.f.R

class RCLoginFragment : RCBaseFragment() {

    companion object {

        /**
         * Fragment result code when user has successfully logged in.
         */
        const val RESULT_CODE_LOGGED_IN = 10

        /**
         * Create a new instance of this fragment.
         *
         * @param targetFragment holder of fragment that will handle when this fragment dismiss.
         * @param requestCode the requested code for target fragment.
         *      Note: targetFragment must implement [RCBaseFragment.EventListener]
         */
        fun newInstance(targetFragment: Fragment?, requestCode: Int = 0): RCLoginFragment {
            val fragment = RCLoginFragment()

            // A target that does not implement EventListener is not attached, so no dismissal
            // result is delivered to it.
            if (targetFragment is RCBaseFragment.EventListener) {
                fragment.setTargetFragment(targetFragment, requestCode)
            }

            return fragment
        }
    }

    // ------------------------------------------------------------------------
    // ** UI **
    // ------------------------------------------------------------------------

    private val loginView: RCLoginView?
        get() = view?.findViewById(R.id.login_view)

    // ------------------------------------------------------------------------
    // ** Lifecycle **
    // ------------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rc_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // loginView is looked up on each access, so the listener is attached only when the
        // inflated layout contains login_view.
        loginView?.setEventListener(object : RCLoginView.EventListener {
            override fun onClickForgotPasswordButton() {
                // Open the account login page
                openUrl("https://www.cloud-service.example/account/login")
            }

            override fun onClickLoginButton(email: String, password: String) {
                showLoading()

                // authenticateUser blocks, so it runs on a plain thread, and every UI call after
                // it must go back through the main looper.
                Thread {
                    // Login
                    val loginState = RCManager.authenticateUser(email, password)

                    // On main thread
                    Handler(Looper.getMainLooper()).post {
                        dismissLoading()

                        // Only SUCCESS dismisses the screen, and any other state keeps it open for
                        // another attempt.
                        if (loginState == RCAuthState.SUCCESS) {
                            dismiss(RESULT_CODE_LOGGED_IN)
                        } else {
                            // Show error message
                            val message = RCAuthState.getLoginErrorMessage(loginState, App.getContext())
                            // No alert appears when no message is mapped for the failed state.
                            message?.let { showErrorAlert(it) }
                        }
                    }
                }.start()
            }

            override fun onClickCancelButton() {
                dismiss()
            }
        })
    }

}
