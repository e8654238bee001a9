/*
 * Stand-in for the Play billing client library (com.android.billingclient.api, 2.x/3.0 API),
 * which is not served here. It holds only the members the app calls and answers as a device
 * without the Play store does: billing unavailable, nothing purchased.
 */
package com.android.billingclient.api;

/**
 * A response code.
 */
public final class BillingResult {
    private int mResponseCode;

    public int getResponseCode() {
        return mResponseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private int mResponseCode;

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            mResponseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.mResponseCode = mResponseCode;
            return result;
        }
    }
}
