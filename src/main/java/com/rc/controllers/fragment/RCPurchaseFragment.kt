/*
 * Runs the purchase screen for the monthly and yearly items, together with promo items, login,
 * skip and close controls. A purchase goes through checkAutoLogin, a confirmation alert, an
 * optional login, purchaseItem on a background thread, and then a Timer that polls RCManager every
 * TIMER_INTERVAL until getPurchaseSuccess stops being null. Product prices are loaded the same
 * way, with fetchProducts followed by a polling timer. isPurchasing and the two timers are the
 * shared state: onResume and onPause read isPurchasing to choose which timer to restart or stop.
 * isPurchasing and the prices are saved so that a recreated fragment can resume.
 */
package com.rc.controllers.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.app.App
import com.rc.RCManager
import com.rc.RCProductType
import com.rc.RCPromoItem
import com.rc.models.RCAuthState
import com.rc.UpgradableGoMixer
import com.rc.views.RCHeaderView
import com.rc.views.purchase.RCPurchaseView
import com.solritec.moviecombine.f.R
import java.util.Timer
import java.util.TimerTask

class RCPurchaseFragment : RCBaseFragment(), RCAlertDialogFragment.EventListener, RCBaseFragment.EventListener {
    companion object {
        private const val ARGS_KEY_SKIPPABLE = "ARGS_KEY_SKIPPABLE"
        private const val BUNDLE_KEY_IS_PURCHASING = "BUNDLE_KEY_IS_PURCHASING"
        private const val BUNDLE_KEY_PRICE_MONTHLY = "BUNDLE_KEY_PRICE_MONTHLY"
        private const val BUNDLE_KEY_PRICE_YEARLY = "BUNDLE_KEY_PRICE_YEARLY"
        private const val TIMER_INTERVAL = 500L
        /**
         * A target fragment is set only when it implements EventListener, so results reach only
         * listeners. The skippable flag travels in the arguments and is read in onViewCreated.
         */
        fun newInstance(targetFragment: Fragment?, requestCode: Int = 0, skippable: Boolean = false): RCPurchaseFragment {
            val fragment = RCPurchaseFragment()
            val args = Bundle().apply {
                putBoolean(ARGS_KEY_SKIPPABLE, skippable)
            }
            fragment.arguments = args
            if (targetFragment is EventListener) fragment.setTargetFragment(targetFragment, requestCode)
            return fragment
        }
        /**
         * The two item codes are used as alert request codes and are mapped back to products by
         * getRCProductType: 20 maps to monthly and 30 to yearly.
         */
        const val REQUEST_CODE_PURCHASE_ITEM_MONTHLY = 20
        const val REQUEST_CODE_PURCHASE_ITEM_YEARLY = 30
        const val REQUEST_CODE_ALERT_PURCHASED = 40
        const val REQUEST_CODE_MEMBERSHIP = 15
        const val REQUEST_CODE_LOGIN = 10
        const val RESULT_CODE_START_PURCHASE_LTK = 20
        const val RESULT_CODE_PURCHASED = 10
    }

    /**
     * Both views are looked up on every access, so they are null before onCreateView and after the
     * view is destroyed; that is why every use is null-safe.
     */
    private val headerView: RCHeaderView?
        get() = view?.findViewById(R.id.header_view) as? RCHeaderView

    private val purchaseView: RCPurchaseView?
        get() = view?.findViewById(R.id.purchase_view) as? RCPurchaseView

    /**
     * Set in purchaseItem and cleared only when getPurchaseSuccess posts a result. While it is
     * true, onResume polls for the purchase result instead of fetching products.
     */
    private var isPurchasing = false
    private var purchaseSuccessTimer: Timer? = null
    private var fetchProductsTimer: Timer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_rc_purchase, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        headerView?.setEventListener(object : RCHeaderView.EventListener {
            override fun onClickCloseButton() = dismiss()
        })
        purchaseView?.setEventListener(object: RCPurchaseView.EventListener {
            override fun onClickTermOfUseButton() {
                val fragment = RCTermOfUseFragment()
                this@RCPurchaseFragment.show(fragment)
            }

            override fun onClickPrivacyButton() {
                val url = getString(R.string.rc_url_privacy)
                openUrl(url)
            }

            override fun onClickSkipButton() = dismiss()
            override fun onClickPromoItemButton(item: RCPromoItem) { openUrl(item.urlStr) }
            override fun onClickMoreDetailButton() { openUrl("https://www.example-vendor.example/account/memberships") }
            override fun onClickLoginButton() {
                val fragment = RCLoginFragment.newInstance(this@RCPurchaseFragment, REQUEST_CODE_LOGIN)
                show(fragment)
            }
            override fun onClickBuyLTKButton() = dismiss(RESULT_CODE_START_PURCHASE_LTK)
            override fun onClickPurchaseItemButton(itemType: RCPurchaseView.ItemType) {
                // If auto-login failed, checkAutoLogin has already shown the error, so no
                // confirmation alert is shown. The alert's request code records which item was
                // tapped.
                if (!checkAutoLogin()) return
                val stringResId = when (RCManager.getConfig().upgradableGoMixer) {
                    UpgradableGoMixer.ANY -> R.string.rcstore_go_mixer_alert
                    UpgradableGoMixer.PRO_ONLY -> R.string.rcstore_go_mixer_pro_alert
                }
                val message = getString(stringResId)
                showAlert("", message, false, getRequestCode(itemType))
            }
        })

        // 閉じるボタンの表示スイッチ
        val skippable = arguments?.getBoolean(ARGS_KEY_SKIPPABLE, false) ?: false
        // The skip button is shown only when skippable, and the close button is hidden in that
        // case, so only one of the two exits is visible.
        purchaseView?.hideSkipButton(!skippable)
        headerView?.hideCloseButton(skippable)

        // プロモの登録
        purchaseView?.setPromoItems(RCManager.getConfig().promoItems)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after onViewCreated, so purchaseView exists and the saved prices show right away
        // instead of waiting for a new fetch.
        savedInstanceState?.apply {
            isPurchasing = getBoolean(BUNDLE_KEY_IS_PURCHASING, false)
            purchaseView?.setPurchaseItemPrice(getString(BUNDLE_KEY_PRICE_MONTHLY), RCPurchaseView.ItemType.MONTHLY)
            purchaseView?.setPurchaseItemPrice(getString(BUNDLE_KEY_PRICE_YEARLY), RCPurchaseView.ItemType.YEARLY)
        }
    }

    override fun onResume() {
        super.onResume()

        // This is re-checked on every resume because a login fragment opened from this screen may
        // have authenticated the user.
        purchaseView?.hideLoginButton(RCManager.isAuthenticated)
        purchaseView?.startAutoScrollPromoView(true)

        // Posted to the main looper so the work runs after onResume returns. A purchase in
        // progress resumes polling its result instead of fetching products again.
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            if (isPurchasing) {
                startPurchaseSuccessTimer()
                return@post
            }

            showLoading()
            RCManager.fetchProducts()
            startFetchProductsTimer()
        }
    }

    override fun onPause() {
        purchaseView?.stopAutoScrollPromoView()
        // Both timers are stopped so nothing polls while the fragment is paused. Loading stays up
        // during a purchase because onResume restarts the purchase polling.
        if (isPurchasing) stopPurchaseSuccessTimer()
        else if (fetchProductsTimer != null) {
            dismissLoading()
            stopFetchProductsTimer()
        }

        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.apply {
            putBoolean(BUNDLE_KEY_IS_PURCHASING, isPurchasing)
            // getPurchaseItemPrice may give null, which onActivityCreated passes back to
            // setPurchaseItemPrice unchanged.
            putString(BUNDLE_KEY_PRICE_MONTHLY, purchaseView?.getPurchaseItemPrice(RCPurchaseView.ItemType.MONTHLY))
            putString(BUNDLE_KEY_PRICE_YEARLY, purchaseView?.getPurchaseItemPrice(RCPurchaseView.ItemType.YEARLY))
        }
    }

    override fun onDialogPositiveClick(requestCode: Int) {
        when (requestCode) {
            REQUEST_CODE_PURCHASE_ITEM_MONTHLY, REQUEST_CODE_PURCHASE_ITEM_YEARLY -> {
                // When the user is not authenticated, login opens with the item's request code.
                // onDismiss then continues the purchase only if the result equals
                // RESULT_CODE_PURCHASED.
                if (RCManager.isAuthenticated) getRCProductType(requestCode)?.let { purchaseItem(it) }
                else {
                    val fragment = RCLoginFragment.newInstance(this, requestCode)
                    show(fragment)
                }
            }
            REQUEST_CODE_ALERT_PURCHASED -> showMembership(true)
            else -> {}
        }
    }

    override fun onDismiss(requestCode: Int, resultCode: Int) {
        when (requestCode) {
            REQUEST_CODE_LOGIN -> {
                // Closing login without logging in leaves this screen as it is. Membership is
                // shown in both other cases, but it finishes this screen on dismiss only if the
                // user has already purchased.
                if (resultCode != RCLoginFragment.RESULT_CODE_LOGGED_IN) return
                if (RCManager.isPurchased) showMembership(true)
                else showMembership(false)
            }
            REQUEST_CODE_MEMBERSHIP -> {
                finish(RESULT_CODE_PURCHASED)
            }
            REQUEST_CODE_PURCHASE_ITEM_MONTHLY, REQUEST_CODE_PURCHASE_ITEM_YEARLY -> {
                if (resultCode == RESULT_CODE_PURCHASED) {
                    getRCProductType(requestCode)?.let { purchaseItem(it) }
                }
            }
        }
    }

    private fun showMembership(finishOnDismiss: Boolean) {
        // Request code 0 matches no branch in onDismiss, so closing membership keeps this screen
        // open.
        val requestCode = if (finishOnDismiss) REQUEST_CODE_MEMBERSHIP else 0
        val fragment = RCMembershipFragment.newInstance(this, requestCode)
        show(fragment)
    }

    /**
     * Runs on the Timer thread every TIMER_INTERVAL. While fetchProductsSuccess is null the timer
     * keeps polling; the timer is stopped and the UI updated on the main thread.
     */
    private fun getFetchProductsSuccess() {
        // Called on the Timer thread. A null result means the fetch has not finished. Any non-null
        // value stops polling, and prices are shown from getLocalePrice whatever that value is.
        if (RCManager.getFetchProductsSuccess() == null) return
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            stopFetchProductsTimer()
            dismissLoading()

            // 商品一覧取得結果を表示
            purchaseView?.setPurchaseItemPrice(RCManager.getLocalePrice(RCProductType.PURCHASE_ITEM_MONTHLY), RCPurchaseView.ItemType.MONTHLY)
            purchaseView?.setPurchaseItemPrice(RCManager.getLocalePrice(RCProductType.PURCHASE_ITEM_YEARLY), RCPurchaseView.ItemType.YEARLY)
        }
    }

    private fun startFetchProductsTimer() {
        // The guard keeps a second timer from starting when onResume runs twice. The first check
        // comes 500 ms after scheduling, then every 500 ms.
        if (fetchProductsTimer != null) return

        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() = getFetchProductsSuccess()
        }, TIMER_INTERVAL, TIMER_INTERVAL)
        fetchProductsTimer = timer
    }

    private fun stopFetchProductsTimer() {
        fetchProductsTimer?.cancel()
        fetchProductsTimer = null
    }

    private fun purchaseItem(productType: RCProductType) {
        // A user who has already purchased goes to membership instead of buying again.
        if (RCManager.isPurchased) {
            showMembership(true)
            return
        }

        isPurchasing = true
        showLoading()

        // The store purchase runs off the main thread. The follow-up is posted back to the main
        // thread because it shows alerts or starts the timer.
        Thread(Runnable {
            // ストアから購入を実行
            RCManager.purchaseItem(productType)

            android.os.Handler(android.os.Looper.getMainLooper()).post {
                if (checkAutoLogin()) startPurchaseSuccessTimer()
                else dismissLoading()
            }
        }).start()
    }

    private fun getPurchaseSuccess() {
        // A null result keeps the timer polling. Cancelling from inside run prevents any further
        // runs, so the result is posted only once.
        val isSuccess = RCManager.getPurchaseSuccess() ?: return
        stopPurchaseSuccessTimer()

        android.os.Handler(android.os.Looper.getMainLooper()).post {
            dismissLoading()
            isPurchasing = false
            if (isSuccess) {
                val title = getString(R.string.rcstore_complete_title)
                val message = getString(R.string.rcstore_complete_purchase)
                // REQUEST_CODE_ALERT_PURCHASED makes onDialogPositiveClick open membership, which
                // finishes this screen when it is dismissed.
                showAlert(title, message, false, REQUEST_CODE_ALERT_PURCHASED)
            } else {
                val message = getString(R.string.rcstore_error_purchase_failed)
                showErrorAlert(message)
            }
        }
    }

    private fun startPurchaseSuccessTimer() {
        if (purchaseSuccessTimer != null) return

        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() = getPurchaseSuccess()
        }, TIMER_INTERVAL, TIMER_INTERVAL)
        purchaseSuccessTimer = timer
    }

    private fun stopPurchaseSuccessTimer() {
        purchaseSuccessTimer?.cancel()
        purchaseSuccessTimer = null
    }

    private fun getRequestCode(itemType: RCPurchaseView.ItemType) = when (itemType) {
        RCPurchaseView.ItemType.MONTHLY -> REQUEST_CODE_PURCHASE_ITEM_MONTHLY
        RCPurchaseView.ItemType.YEARLY -> REQUEST_CODE_PURCHASE_ITEM_YEARLY
    }

    /**
     * For example, 30 gives PURCHASE_ITEM_YEARLY; any other code gives null, so no purchase is
     * started.
     */
    private fun getRCProductType(requestCode: Int) = when (requestCode) {
        REQUEST_CODE_PURCHASE_ITEM_MONTHLY -> RCProductType.PURCHASE_ITEM_MONTHLY
        REQUEST_CODE_PURCHASE_ITEM_YEARLY -> RCProductType.PURCHASE_ITEM_YEARLY
        else -> null
    }

    /**
     * 自動ログインに失敗していればエラーをAlertする。
     * true: 自動ログイン失敗なし
     * false: 自動ログイン失敗
     */
    private fun checkAutoLogin(): Boolean {
        // Returns false whenever auto-login failed. An error alert is shown only when authState is
        // not null and gives a message.
        return if (!RCManager.isFailedAutoLogin) true
        else {
            val errorMessage = RCManager.authState?.let { RCAuthState.getAutoLoginErrorMessage(it, App.getContext()) }
            if (errorMessage != null) showErrorAlert(errorMessage)

            // オートログイン失敗
            false
        }
    }
}
