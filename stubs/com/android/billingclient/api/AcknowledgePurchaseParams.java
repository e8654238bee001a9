/*
 * Stand-in for the Play billing client library (com.android.billingclient.api, 2.x/3.0 API),
 * which is not served here. It holds only the members the app calls and answers as a device
 * without the Play store does: billing unavailable, nothing purchased.
 */
package com.android.billingclient.api;

/**
 * The purchase token to acknowledge.
 * The stand-in answers every request alike, so the values are not kept.
 */
public class AcknowledgePurchaseParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
