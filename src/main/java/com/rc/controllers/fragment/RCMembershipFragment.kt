/*
 * Membership screen fragment that shows the signed-in user's subscription details and offers
 * logout, terms of use and privacy links. Each resume posts a main-looper check. An
 * unauthenticated user is dismissed at once, a failed auto-login shows an error, and otherwise
 * subscription data is fetched on a background thread. The fetched data fills RCMembershipView,
 * after which the auto-login check runs again. Logout goes through a confirmation alert, and its
 * positive click is matched by request code before the user is logged out and the screen
 * dismissed.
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
import com.rc.models.RCUserSubscriptionData
import com.rc.models.SubscriptionSource
import com.rc.models.TierLevel
import com.rc.views.RCHeaderView
import com.rc.views.membership.RCMembershipView
import com.solritec.moviecombine.f.R

/**
 * Implementing the alert listener lets the logout confirmation, shown with this fragment as its
 * listener, call back into onDialogPositiveClick.
 */
class RCMembershipFragment : RCBaseFragment(), RCAlertDialogFragment.EventListener {

    companion object {
        /**
         * Create a new instance of this fragment.
         *
         * @param targetFragment holder of fragment that will handle when this fragment dismiss.
         * @param requestCode the requested code for target fragment.
         *      Note: targetFragment must implement [RCBaseFragment.EventListener]
         */
        fun newInstance(targetFragment: Fragment?, requestCode: Int = 0): RCMembershipFragment {
            val fragment = RCMembershipFragment()

            if (targetFragment is RCBaseFragment.EventListener) {
                fragment.setTargetFragment(targetFragment, requestCode)
            }

            return fragment
        }
    }

    /**
     * This request code ties the logout confirmation alert to the check in onDialogPositiveClick.
     */
    private val REQUEST_CODE_ALERT_LOGOUT = 10

    // ------------------------------------------------------------------------
    // ** UI **
    // ------------------------------------------------------------------------

    private val headerView: RCHeaderView?
        get() = view?.findViewById(R.id.header_view)

    private val membershipView: RCMembershipView?
        get() = view?.findViewById(R.id.membership_view)

    // ------------------------------------------------------------------------
    // ** Lifecycle **
    // ------------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rc_membership, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        headerView?.setEventListener(object : RCHeaderView.EventListener {
            override fun onClickCloseButton() {
                dismiss()
            }
        })

        membershipView?.setEventListener(object : RCMembershipView.EventListener {
            override fun onClickLogoutButton() {
                showAlert(getString(R.string.rcinfo_logout_title),
                    getString(R.string.rcinfo_logout_confirm),
                    requestCode = REQUEST_CODE_ALERT_LOGOUT)
            }

            override fun onClickTermOfUseButton() {
                show(RCTermOfUseFragment())
            }

            override fun onClickPrivacyButton() {
                val url = getString(R.string.rc_url_privacy)
                openUrl(url)
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // The check runs in a posted task after onResume returns rather than inside the lifecycle
        // callback itself.
        Handler(Looper.getMainLooper()).post {
            if (!RCManager.isAuthenticated) {
                dismiss()
                return@post
            }

            // Get user subscription[s]
            if (checkAutoLogin()) {
                // This is reached only when auto-login has not failed, and a failure shows its
                // error and leaves the view unchanged.
                getUserSubscriptions()
            }
        }
    }

    override fun onDialogPositiveClick(requestCode: Int) {
        // Any other request code is ignored, so other alerts' positive clicks do nothing here.
        if (requestCode == REQUEST_CODE_ALERT_LOGOUT) {
            RCManager.logoutUser()
            dismiss()
        }
    }

    // ------------------------------------------------------------------------
    // ** getUserSubscription **
    // ------------------------------------------------------------------------

    private fun getUserSubscriptions() {
        showLoading()

        // getUserSubscriptionData blocks, so it runs on a new thread and its result is posted back
        // to the main looper.
        Thread {
            // Get subscription data
            val userSubscriptionData = RCManager.getUserSubscriptionData()

            // Update UI
            Handler(Looper.getMainLooper()).post {
                updateMembershipView(userSubscriptionData)
                dismissLoading()
                // The return value is ignored here because the check is used only for its error
                // alert.
                checkAutoLogin()
            }
        }.start()
    }

    private fun updateMembershipView(data: RCUserSubscriptionData?) {
        membershipView?.let {
            // Missing data falls back to FREE for both source and tier, so a null result still
            // renders as a free membership.
            it.setGuideText(data?.subscriptionSourceId ?: SubscriptionSource.FREE)
            it.setTierLevel(data?.tierLevel ?: TierLevel.FREE)
            it.setStatus(data?.statusId)
            it.setCreatedDate(data?.createdDate)

            // If subscription expiring => show expiring date
            val expiringDate = data?.expiringDate
            // The expiring date takes priority, so when both dates are set the next charge date is
            // never passed to the view.
            if (expiringDate != null) {
                it.setExpiringDate(expiringDate)
                return
            }

            // If subscription renewing => show next invoice
            val nextInvoiceDate = data?.dateNextCharge
            // This is reached only when there is no expiring date.
            if (nextInvoiceDate != null) {
                it.setNextChargeDate(nextInvoiceDate)
                return
            }

            // Else, hide information
            it.setNextChargeDate(null)
        }
    }

    private fun checkAutoLogin(): Boolean {
        val isFailed = RCManager.isFailedAutoLogin
        if (isFailed) {
            val authState = RCManager.authState
            // A null authState shows no alert, but the method still returns false and the fetch is
            // skipped.
            if (authState != null) {
                val msg = RCAuthState.getAutoLoginErrorMessage(authState, App.getContext())
                msg?.let { showErrorAlert(it) }
            }

            return false
        }

        // Nothing failed
        return true
    }

}
