package com.android.billingclient.api;

/*
 * Stand-in for the Play Billing library, which no open registry serves. Only the members the app
 * calls; see BillingClient for what it answers.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
