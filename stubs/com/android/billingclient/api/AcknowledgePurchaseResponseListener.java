/*
 * Stand-in for the Play billing client library (com.android.billingclient.api, 2.x/3.0 API),
 * which is not served here. It holds only the members the app calls and answers as a device
 * without the Play store does: billing unavailable, nothing purchased.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
