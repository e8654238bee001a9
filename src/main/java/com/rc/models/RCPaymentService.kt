/*
 * Queries Google Play Billing for subscription product details and caches them for price lookups.
 * fetchProducts routes through waitConnecting, which reuses a live connection, starts one through
 * startConnection, or polls the connection state on a timer until it settles. The shared
 * connectionState and isFetching flags coordinate these steps. completion is invoked on both
 * success and failure, and when polling it runs on a Timer thread.
 */
package com.rc.models

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.app.App
import java.util.Timer
import java.util.TimerTask

object RCPaymentService {

    /**
     * Purchase updates are ignored here, but the billing client builder still requires a listener.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { _, _ ->
    }
    
    internal var billingClient = BillingClient.newBuilder(App.getContext())
        .setListener(purchasesUpdatedListener)
        .enablePendingPurchases()
        .build()

    /**
     * True from the start of a fetch until its completion runs, which blocks overlapping fetches.
     */
    var isFetching = false
        internal set
    private val CONNECTION_CHECK_INTERVAL: Long = 500
    internal var connectionState = ConnectionState.DISCONNECTED
    /**
     * Replaced as a whole by each finished query, and empty until the first one finishes.
     */
    internal var products: List<SkuDetails> = listOf()

    internal enum class ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    /**
     * Returns null while a fetch is in progress and true otherwise; it never returns false, even
     * after a failed fetch.
     */
    fun getFetchProductsSuccess() : Boolean ?  {
        return if (isFetching) {
            null
        } else {
            true
        }
    }

    //商品を取得
    fun fetchProducts(productIds: List<String>, completion: (() -> Unit)?) {
        // A second call during a fetch returns at once, and its completion is never invoked.
        if (isFetching) return
        isFetching = true

        waitConnecting( { //接続済み
            val skuDetailsParams =
                SkuDetailsParams.newBuilder().setSkusList(productIds).setType(BillingClient.SkuType.SUBS)

            // The billing result is not inspected; a null list becomes an empty list and replaces
            // any earlier products.
            billingClient.querySkuDetailsAsync(skuDetailsParams.build()) { _, skuDetailsList ->
                products = skuDetailsList ?: listOf()

                Log.d("RCPaymentService: products", products.toString())

                // Cleared before completion runs, so the completion itself can start another
                // fetch.
                isFetching = false
                completion?.invoke()
            }

        }, {  //接続できなかった
            // Completion runs here too, with products left as they were after any earlier fetch.
            isFetching = false
            completion?.invoke()
        })
    }

    //ProductIDを指定して価格を取得
    fun getLocalePrice(productId: String): String? {
        // A linear scan returns the formatted price of the first match, or null when nothing has
        // been fetched or the ID is absent.
        for (product in products) {
            if (product.sku == productId) {
                return product.price
            }
        }
        return null
    }
    
    private fun startConnection(successProc: (() -> Unit)? , failureProc: (() -> Unit)?) {
        // A connect already in progress makes this return without calling either callback.
        if (connectionState == ConnectionState.CONNECTING) return
        
        connectionState = ConnectionState.CONNECTING
        
        billingClient.startConnection(object: BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    Log.d("RCPaymentService", "Connected GooglePlay.")

                    // State is set before successProc runs, so pollers in waitConnecting see
                    // CONNECTED.
                    connectionState = ConnectionState.CONNECTED
                    successProc?.invoke()

                } else {
                    Log.d("RCPaymentService", "BillingClient is not available.")

                    connectionState = ConnectionState.DISCONNECTED
                    failureProc?.invoke()
                }
            }

            /**
             * 未接続
             */
            override fun onBillingServiceDisconnected() {
                Log.d("RCPaymentService", "Disconnected GooglePlay.")
                
                // Only the state changes here; the next waitConnecting call starts a new
                // connection.
                connectionState = ConnectionState.DISCONNECTED
            }
        })
    }

    //Billing接続完了まで待つ
    private fun waitConnecting(onSuccess: () -> Unit, onFailure: () -> Unit) {
        var timer: Timer? = null
        // Called on every timer tick; once the state leaves CONNECTING it cancels the timer and
        // calls onSuccess or onFailure.
        val checkConnection: () -> Unit =  {
            if (connectionState != ConnectionState.CONNECTING) {
                timer?.cancel()
            }

            when (connectionState) {
                ConnectionState.CONNECTED -> {
                    onSuccess()
                }
                ConnectionState.DISCONNECTED -> {
                    onFailure()
                }
                else -> { // CONNECTING

                }
            }
        }

        when (connectionState) {
            ConnectionState.DISCONNECTED -> {//切断されている
                // The callbacks go straight to startConnection, which calls one of them when setup
                // finishes.
                startConnection(onSuccess, onFailure)
            }
            ConnectionState.CONNECTING -> {
                // Polls every 500 ms, starting after 500 ms. If setup finishes at 1.2 s, the
                // checks at 0.5 s and 1.0 s see CONNECTING, and the check at 1.5 s cancels the
                // timer and calls onSuccess.
                timer = Timer()
                timer.schedule(object: TimerTask() {
                    override fun run() {
                        checkConnection()
                    }
                }, CONNECTION_CHECK_INTERVAL, CONNECTION_CHECK_INTERVAL)
            }
            ConnectionState.CONNECTED -> {
                onSuccess()
            }
        }
    }
}
