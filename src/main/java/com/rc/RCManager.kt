/*
 * Keeps one app-wide login session and subscription tier, passing the actual work to GPFService
 * and RCPaymentService. A successful login stores the credentials in encrypted prefs, sets a
 * twelve-hour limit date and refreshes the tier from the user's subscriptions. Purchases and
 * subscription queries first pass checkLoginLimitDate, which logs in again from the stored
 * credentials once that limit has passed. Product ids and config come from a delegate that must
 * exist before the init block runs.
 */
package com.rc

import com.rc.models.GPFService
import com.rc.models.RCAuthState
import com.rc.models.RCEncryptedSharedPrefs
import com.rc.models.RCPaymentService
import com.rc.models.RCSharedPrefs
import com.rc.models.RCUserSubscriptionData
import com.rc.models.SubscriptionStatus
import com.rc.models.TierLevel
import java.util.Calendar
import java.util.Date

object RCManager {

    /**
     * Declared above the init block so it is initialized before init reads the client id from it.
     */
    private val delegate: Delegate = RCManagerDelegateImpl()

    /**
     * Null until a successful login and again after logout, which makes checkLoginLimitDate fail
     * and blocks purchases and subscription queries.
     */
    private var loginLimitDate: Date? = null
    /**
     * Only getUserSubscriptionData changes it from FREE, and logout resets it to FREE.
     */
    private var tierLevel: TierLevel = TierLevel.FREE
    /**
     * A direct login only ever sets SUCCESS here, and only autoAuthenticateUser stores a failed
     * result, so a failed manual login leaves the previous state in place.
     */
    var authState: RCAuthState? = null
        private set

    interface Delegate {
        val config: RCConfig
        val rolandCloudClientId: Int
        fun getProductId(type: RCProductType): String
    }

    val isAuthenticated
        get() = authState != null
    val isFailedAutoLogin
        get() = authState?.let { RCAuthState.isError(it) } ?: false
    val isPurchased
        get() = tierLevel != TierLevel.FREE

    init {
        GPFService.rolandCloudClientID = delegate.rolandCloudClientId
    }

    fun authenticateUser(email: String, password: String): RCAuthState {
        val result = GPFService.authenticateUser(email, password)

        if (result == RCAuthState.SUCCESS) {
            authState = RCAuthState.SUCCESS
            // Example: a login at 09:00 gives a limit of 21:00 the same day.
            loginLimitDate = Calendar.getInstance().run {
                time = Date()
                add(Calendar.HOUR, 12)
                time
            }
            RCSharedPrefs.put(RCSharedPrefs.Key.IS_LOGGED_IN, true)
            RCEncryptedSharedPrefs.put(RCEncryptedSharedPrefs.Key.EMAIL, email)
            RCEncryptedSharedPrefs.put(RCEncryptedSharedPrefs.Key.PASSWORD, password)

            // Runs after loginLimitDate is set, so its limit check passes and the tier is
            // refreshed right away.
            getUserSubscriptionData()
        }

        return result
    }

    fun autoAuthenticateUser(): RCAuthState? {
        // If either credential is missing, it returns null and leaves authState untouched.
        val email = RCEncryptedSharedPrefs.get(RCEncryptedSharedPrefs.Key.EMAIL) ?: return null
        val password = RCEncryptedSharedPrefs.get(RCEncryptedSharedPrefs.Key.PASSWORD) ?: return null
        authState = authenticateUser(email, password)
        return authState
    }

    fun logoutUser() {
        authState = null
        loginLimitDate = null
        RCSharedPrefs.put(RCSharedPrefs.Key.IS_LOGGED_IN, false)
        tierLevel = TierLevel.FREE
        RCEncryptedSharedPrefs.remove(RCEncryptedSharedPrefs.Key.EMAIL)
        RCEncryptedSharedPrefs.remove(RCEncryptedSharedPrefs.Key.PASSWORD)
    }

    fun purchaseItem(type: RCProductType) {
        if (!checkLoginLimitDate()) return
        GPFService.purchaseItem(delegate.getProductId(type), true)
    }

    fun getPurchaseSuccess() = GPFService.getPurchaseSuccess()

    fun getUserSubscriptionData(): RCUserSubscriptionData? {
        if (!checkLoginLimitDate()) return null

        val useItems = GPFService.getUserSubscriptions(true) ?: return null
        // A pending subscription takes precedence over an active one
        val pending = useItems.find { it.statusId == SubscriptionStatus.PENDING }
        if (pending != null) {
            tierLevel = pending.tierLevel
            return pending
        }
        val active = useItems.find { it.statusId == SubscriptionStatus.SUBSCRIBED }
        // No match resets the tier to FREE and returns null, while the null service result above
        // returns early and leaves the tier unchanged.
        tierLevel = active?.tierLevel ?: TierLevel.FREE
        return active
    }

    fun fetchProducts() {
        // Every enum value is mapped, so a new RCProductType also needs a product id from the
        // delegate.
        val productIds = RCProductType.values().map { delegate.getProductId(it) }
        RCPaymentService.fetchProducts(productIds, null)
    }

    fun getFetchProductsSuccess() = RCPaymentService.getFetchProductsSuccess()

    fun getLocalePrice(type: RCProductType) =
        RCPaymentService.getLocalePrice(delegate.getProductId(type))

    fun getConfig() = delegate.config

    // Re-authenticates once the login has expired; false if never logged in or re-login failed
    private fun checkLoginLimitDate(): Boolean {
        val limitDate = loginLimitDate ?: return false
        if (limitDate.before(Date())) {
            // On success this comes back into the check through getUserSubscriptionData, but the
            // limit date has already been renewed by then, so that inner check returns true
            // without looping.
            autoAuthenticateUser()
            return !isFailedAutoLogin
        } else {
            return true
        }
    }
}
