package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (the library is not served here): the callback for the setup result of BillingClient.startConnection.
 * Called on the main looper.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
