package com.android.billingclient.api;

/*
 * Stand-in for the Play Billing library, which no open registry serves. Only the members the app
 * calls; see BillingClient for what it answers.
 */
public final class BillingResult {

    private int mResponseCode;

    public static Builder newBuilder() {
        return new Builder();
    }

    static BillingResult of(int responseCode) {
        return newBuilder().setResponseCode(responseCode).build();
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public static final class Builder {
        private final BillingResult mResult = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            mResult.mResponseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return mResult;
        }
    }

}
