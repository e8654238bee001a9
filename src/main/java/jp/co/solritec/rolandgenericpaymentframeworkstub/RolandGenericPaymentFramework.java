/*
 * Static entry points for client setup, sign-in, purchases and entitlement queries that keep no
 * state and ignore their arguments. Callers get empty strings, false or 0, so any parsing or
 * purchase flow built on them must cope with empty input and failure. GPFGetUserSubscriptions is
 * the only call that returns data: the same JSON text on every call, whatever the refresh flag.
 */
package jp.co.solritec.rolandgenericpaymentframeworkstub;

import android.content.Context;

/**
 * Stub of the Generic Payment Framework; every call does nothing and returns a default value.
 */

public class RolandGenericPaymentFramework {

    static public void GPFSetClientID(String appJsonFileName) {}

    static public void GPFSetRolandCloudClientID(int anClientID) {}

    static public void GPFSetSSOTokens(String inIDToken, String inAccessToken, String inRefreshToken) {}

    static public void GPFSetEnvironment(String environment) {}

    static public void GPFInitialize(Context context) {}

    /**
     * Returns 0 for any title and content, and shows no prompt.
     */
    static public int GPFAuthenticateUser(String alertTitle, String alertContent) {
        return 0;
    }

    /**
     * Always false, so a caller checking email verification always sees an unverified user.
     */
    static public boolean GPFGetSSOEmailVerified(){ return false; }

    static public String GPFGetSSOToken() {
        return "";
    }

    static public String GPFGetSSOEmail() {
        return "";
    }

    static public String GPFGetSSOSub() {
        return "";
    }

    static public String GPFGetVersion() {
        return "";
    }

    static public String GPFGetApplicationBundleName() {
        return "";
    }

    static public String GPFGetPurchaseMessage() {
        return "";
    }

    static public String GPFGetPurchaseReceipt() {
        return "";
    }

    static public String GPFGetPurchaseToken() {
        return "";
    }

    static public String GPFGetOrderId() {
        return "";
    }

    static public String GPFGetProductId() {
        return "";
    }

    static public String GPFGetPurchaseTime() {
        return "";
    }

    static public boolean GPFGetPurchaseSuccess() {
        return false;
    }

    /**
     * Always false, and GPFGetPurchaseSuccess is also false, so no purchase flow can reach a
     * success branch.
     */
    static public boolean GPFPurchaseItem(String productID, boolean isSubscription) {
        return false;
    }

    static public boolean GPFConsumePurchase(String strReceipt, String strToken) {
        return false;
    }

    static public boolean GPFProcessingPurchase() { return false; }

    /**
     * The empty string is not valid JSON, so a caller that parses this result gets empty input
     * rather than an empty list.
     */
    static public String GPFGetUserEntitlements(boolean bForceRefresh) {
        return "";
    }

    /**
     * Returns a fixed sample JSON response listing two subscriptions.
     */
    static public String GPFGetUserSubscriptions(boolean bForceRefresh) {return "{\"statusCode\": 200,\"isSuccess\": true,\"message\": \"\",\"errorCode\": null,\"data\": [{\"subscriptionSourceId\": 5,\"createdDate\": \"2021-05-28T00:00:00.000\",\"expiringDate\": null,\"dateNextCharge\": null,\"tierLevel\": 2,\"statusId\": 4},{\"subscriptionSourceId\": 5,\"createdDate\": \"2021-06-28T00:00:00.000\",\"expiringDate\": \"2021-07-28T00:00:00.000\",\"dateNextCharge\": null,\"tierLevel\": 3,\"statusId\": 3}],\"exception\": null}";}
}
