/*
 * Runs the auto-login step: on resume it checks the stored login flag and, when the flag is set,
 * authenticates on a background thread and hands the result back to the main thread. Success and a
 * missing login both end the screen with RESULT_CODE_ON_NEXT. A failure with a message shows an
 * error alert whose OK ends the screen with RESULT_CODE_ON_ERROR.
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
import com.rc.models.RCSharedPrefs
import com.solritec.moviecombine.f.R

class RCAutoLoginFragment : RCBaseFragment(), RCAlertDialogFragment.EventListener {
    companion object {
        private const val REQUEST_CODE_ALERT_AUTO_LOGIN_ERROR = 10

        const val RESULT_CODE_ON_NEXT = 10
        const val RESULT_CODE_ON_ERROR = 20

        fun newInstance(targetFragment: Fragment?, requestCode: Int = 0): RCAutoLoginFragment {
            val fragment = RCAutoLoginFragment()
            // The target is kept only when it implements RCBaseFragment.EventListener.
            if (targetFragment is RCBaseFragment.EventListener) {
                fragment.setTargetFragment(targetFragment, requestCode)
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_rc_auto_login, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Posting defers the attempt until after onResume returns, and it runs again on every
        // resume.
        Handler(Looper.getMainLooper()).post {
            attemptAutoLogin()
        }
    }

    override fun onDialogPositiveClick(requestCode: Int) {
        when (requestCode) {
            REQUEST_CODE_ALERT_AUTO_LOGIN_ERROR -> {
                dismiss(RESULT_CODE_ON_ERROR)
            }
            else -> {
            }
        }
    }

    private fun attemptAutoLogin() {
        // ユーザーがログインしているかチェックする。
        if (RCSharedPrefs.getBoolean(RCSharedPrefs.Key.IS_LOGGED_IN) != true) {
            // ログインしていない場合は処理を完了する。
            dismiss(RESULT_CODE_ON_NEXT)
            return
        }

        // The authentication call runs on a new thread, and its outcome is posted back to the main
        // looper before any fragment work.
        Thread(Runnable {
            // ログインしている場合は認証処理を開始する。
            val authState = RCManager.autoAuthenticateUser()

            Handler(Looper.getMainLooper()).post {
                // Failure is read from RCManager.isFailedAutoLogin, not from authState. With a
                // null state or no message, nothing is shown and the screen stays open.
                if (RCManager.isFailedAutoLogin) {
                    // 認証に失敗した場合はエラーメッセージを表示する。
                    authState?.let {
                        val errorMessage = RCAuthState.getAutoLoginErrorMessage(it, App.getContext())
                        if (errorMessage != null) {
                            showErrorAlert(errorMessage, REQUEST_CODE_ALERT_AUTO_LOGIN_ERROR)
                        }
                    }
                } else {
                    // 認証に成功した場合は処理を完了する。

                    dismiss(RESULT_CODE_ON_NEXT)
                }
            }
        }).start()
    }
}
