package com.rc.models

import com.app.App
import jp.co.solritec.rolandgenericpaymentframeworkstub.RolandGenericPaymentFramework
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json

/**
 * Wraps the Generic Payment Framework: sign-in, purchases and the user's subscriptions.
 */
object GPFService {

    /**
     * The response carries keys the models don't declare and may omit nullable ones.
     */
    @OptIn(ExperimentalSerializationApi::class)
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    /**
     * Setting it configures and initialises the framework for the production environment.
     */
    var rolandCloudClientID: Int = 0
        set(value) {
            field = value
            RolandGenericPaymentFramework.GPFSetClientID(GPFClientId.PRD.value)
            RolandGenericPaymentFramework.GPFSetRolandCloudClientID(value)
            RolandGenericPaymentFramework.GPFSetEnvironment(GPFEnvironment.PRD.value)
            RolandGenericPaymentFramework.GPFInitialize(App.getContext())
        }

    /**
     * A result code that RCAuthState doesn't know counts as a connection error.
     */
    fun authenticateUser(email: String, password: String): RCAuthState =
        RCAuthState.from(RolandGenericPaymentFramework.GPFAuthenticateUser(email, password))
            ?: RCAuthState.ERROR_CONNECTING

    fun purchaseItem(productId: String, isSubscription: Boolean) {
        RolandGenericPaymentFramework.GPFPurchaseItem(productId, isSubscription)
    }

    /**
     * Null while the purchase is still processing.
     */
    fun getPurchaseSuccess(): Boolean? =
        if (RolandGenericPaymentFramework.GPFProcessingPurchase()) null
        else RolandGenericPaymentFramework.GPFGetPurchaseSuccess()

    /**
     * Null when the response can't be decoded.
     */
    fun getUserSubscriptions(forceRefresh: Boolean): List<RCUserSubscriptionData>? = runCatching {
        json.decodeFromString<UserSubscriptionsRes>(RolandGenericPaymentFramework.GPFGetUserSubscriptions(forceRefresh))
            .data.map { RCUserSubscriptionData(it) }
    }.getOrNull()
}
