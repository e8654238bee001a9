/*
 * Base fragment that forwards navigation, loading, alert and URL requests to the hosting
 * RCActivity, and does nothing or returns false when the host is not an RCActivity. On attach it
 * keeps the target fragment as its dismissal listener. On resume it registers itself with the
 * activity, which is how back presses reach onBackPressed. dismiss asks the activity to remove the
 * fragment, and only when that returns true does it post onDismiss with the target request code
 * and result code to the main looper.
 */
package com.rc.controllers.fragment

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import com.rc.controllers.activity.RCActivity

open class RCBaseFragment : Fragment(), RCActivity.EventListener {

    interface EventListener {
        fun onDismiss(requestCode: Int, resultCode: Int)
    }

    private var eventListener: EventListener? = null

    // ------------------------------------------------------------------------
    // ** Lifecycle **
    // ------------------------------------------------------------------------

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This is null when no target fragment was set or the target does not implement
        // EventListener, and in that case dismiss notifies nobody.
        eventListener = targetFragment as? EventListener
    }

    override fun onResume() {
        // Registration repeats on every resume, so the activity's events reach this fragment each
        // time it becomes active again.
        super.onResume()
        (activity as? RCActivity)?.setEventListener(this)
    }

    // ------------------------------------------------------------------------
    // ** Public **
    // ------------------------------------------------------------------------

    override fun onBackPressed() {
        dismiss()
    }

    fun show(fragment: Fragment) {
        (activity as? RCActivity)?.show(fragment)
    }

    fun dismiss(resultCode: Int = Activity.RESULT_CANCELED) {
        // A host that is not an RCActivity counts as false, so the target is not notified.
        val shouldNotify = (activity as? RCActivity)?.dismiss(resultCode) ?: false
        // Posting defers the callback until the current main-thread work has finished, so the
        // listener runs after the activity has handled the dismissal.
        if (!shouldNotify) return

        // Notify target fragment
        Handler(Looper.getMainLooper()).post { eventListener?.onDismiss(targetRequestCode, resultCode) }
    }

    fun finish(resultCode: Int? = null) {
        (activity as? RCActivity)?.finish(resultCode)
    }

    fun showLoading() {
        (activity as? RCActivity)?.showLoading()
    }

    fun dismissLoading() {
        (activity as? RCActivity)?.dismissLoading()
    }

    fun showAlert(title: String,
                  message: String,
                  isCancelable: Boolean = true,
                  requestCode: Int? = null) {
        (activity as? RCActivity)?.showAlert(title, message, isCancelable, this, requestCode)
    }

    fun showErrorAlert(message: String,
                       requestCode: Int? = null) {
        (activity as? RCActivity)?.showErrorAlert(message, this, requestCode)
    }

    fun openUrl(url: String): Boolean {
        return (activity as? RCActivity)?.openUrl(url) ?: false
    }

}
