/*
 * Hosts one flow screen per launch: the Helper methods start this activity for a result with a
 * Kind extra, and onCreate puts the matching fragment into container_view. show() puts each
 * fragment on the back stack, and dismiss() pops entries until one is left, then finishes with an
 * optional result code. Back presses go to a registered EventListener, or else to dismiss().
 * Hosted fragments also use it for loading and alert dialogs and for opening URLs.
 */
package com.rc.controllers.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View

import com.rc.controllers.fragment.RCAlertDialogFragment
import com.rc.controllers.fragment.RCAutoLoginFragment
import com.rc.controllers.fragment.RCBaseFragment
import com.rc.controllers.fragment.RCLoadingDialogFragment
import com.rc.controllers.fragment.RCLoginFragment
import com.rc.controllers.fragment.RCMembershipFragment
import com.rc.controllers.fragment.RCPurchaseFragment
import com.rc.controllers.fragment.RCTermOfUseFragment
import com.solritec.moviecombine.f.R

class RCActivity : FragmentActivity() {
    /**
     * Launch helpers: each adds the Kind extra through createIntent and starts the activity for a
     * result, so the caller gets onActivityResult with its own requestCode.
     */
    object Helper {
        enum class Kind {
            LOGIN,
            MEMBERSHIP,
            PURCHASE,
            TERM_OF_USE,
            AUTO_LOGIN
        }

        fun startLogin(activity: Activity, requestCode: Int) {
            val intent = createIntent(activity, Kind.LOGIN)
            activity.startActivityForResult(intent, requestCode)
        }

        fun startMembership(activity: Activity, requestCode: Int) {
            val intent = createIntent(activity, Kind.MEMBERSHIP)
            activity.startActivityForResult(intent, requestCode)
        }

        fun startPurchase(activity: Activity, requestCode: Int, skippable: Boolean) {
            val intent = createIntent(activity, Kind.PURCHASE)
            intent.putExtra(INTENT_KEY_PURCHASE_SKIPPABLE, skippable)
            activity.startActivityForResult(intent, requestCode)
        }

        fun startTermOfUse(activity: Activity, requestCode: Int) {
            val intent = createIntent(activity, Kind.TERM_OF_USE)
            activity.startActivityForResult(intent, requestCode)
        }

        fun startAutoLogin(activity: Activity, requestCode: Int) {
            val intent = createIntent(activity, Kind.AUTO_LOGIN)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * The enum is stored as a Serializable extra, and onCreate reads it back with
         * getSerializableExtra.
         */
        private fun createIntent(activity: Activity, kind: Kind): Intent {
            val intent = Intent(activity, RCActivity::class.java)
            intent.putExtra(INTENT_KEY_KIND, kind)
            return intent
        }
    }

    interface EventListener {
        fun onBackPressed()
    }

    companion object {
        const val INTENT_KEY_KIND = "KIND"
        const val INTENT_KEY_PURCHASE_SKIPPABLE = "INTENT_KEY_PURCHASE_SKIPPABLE"
        const val TAG_LOADING_DIALOG_FRAGMENT = "RC_LOADING_DIALOG_FRAGMENT"
    }

    /**
     * While this is set, back presses go only to this listener, and the activity neither pops nor
     * finishes on its own.
     */
    private var eventListener: EventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_rc)

        // A restored instance skips this, since the fragment manager restores the fragment stack
        // itself.
        if (savedInstanceState == null) {
            if (findViewById<View>(R.id.container_view) != null) {
                val serializableExtra = intent.getSerializableExtra(INTENT_KEY_KIND)
                // A missing extra, or a value of another type, casts to null and leaves the
                // container empty.
                when (serializableExtra as? RCActivity.Helper.Kind) {
                    RCActivity.Helper.Kind.LOGIN -> {
                        show(RCLoginFragment.newInstance(null))
                    }
                    RCActivity.Helper.Kind.MEMBERSHIP -> {
                        show(RCMembershipFragment.newInstance(null))
                    }
                    RCActivity.Helper.Kind.PURCHASE -> {
                        val isSkippable = intent.getBooleanExtra(INTENT_KEY_PURCHASE_SKIPPABLE, false)
                        show(RCPurchaseFragment.newInstance(null, skippable = isSkippable))
                    }
                    RCActivity.Helper.Kind.TERM_OF_USE -> {
                        show(RCTermOfUseFragment.newInstance(null))
                    }
                    RCActivity.Helper.Kind.AUTO_LOGIN -> {
                        val fragment = RCAutoLoginFragment.newInstance(null)
                        show(fragment)
                    }
                    null -> {
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        if (eventListener == null) {
            dismiss()
        } else {
            eventListener?.onBackPressed()
        }
    }

    fun setEventListener(l: EventListener) {
        eventListener = l
    }

    /**
     * The first fragment is also added to the back stack, so it counts as entry 1. dismiss()
     * relies on that count, so it never pops the last fragment and leaves an empty container.
     */
    fun show(fragment: Fragment) {
        supportFragmentManager
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container_view, fragment)
                .commit()
    }

    fun dismiss(resultCode: Int? = null): Boolean {
        // Example: after LOGIN and one more show(), the count is 2. The first call pops back to
        // the login fragment, and a second call finishes the activity.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
            return true
        } else {
            finish(resultCode)
            return false
        }
    }

    fun finish(resultCode: Int? = null) {
        // A null code leaves the result unchanged, which by Android's default is RESULT_CANCELED
        // if nothing was set.
        if (resultCode != null) {
            setResult(resultCode)
        }
        finish()
    }

    fun showLoading() {
        RCLoadingDialogFragment().let {
            it.isCancelable = false
            // showNow commits at once, so dismissLoading can find the dialog by this tag right
            // after the call. Because it is not cancelable, it stays until dismissLoading.
            it.showNow(supportFragmentManager, TAG_LOADING_DIALOG_FRAGMENT)
        }
    }

    fun dismissLoading() {
        (supportFragmentManager.findFragmentByTag(TAG_LOADING_DIALOG_FRAGMENT) as? RCLoadingDialogFragment)?.let {
            it.dismiss()
        }
    }

    fun showAlert(title: String, message: String, isCancelable: Boolean, targetFragment: Fragment?, requestCode: Int? = null) {
        // A null requestCode becomes 0. The code reaches the target only when the target
        // implements RCAlertDialogFragment.EventListener.
        RCAlertDialogFragment.newInstance(title, message, isCancelable, targetFragment, requestCode ?: 0).let {
            it.isCancelable = isCancelable
            it.showNow(supportFragmentManager, it.tag)
        }
    }

    fun showErrorAlert(message: String, targetFragment: Fragment?, requestCode: Int? = null) {
        showAlert(getString(R.string.rcstore_error_title), message, false, targetFragment, requestCode)
    }

    fun openUrl(url: String): Boolean {
        // Any failure, such as no app being able to handle the URL, returns false instead of
        // throwing.
        return try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (ex: Throwable) {
            false
        }
    }
}
