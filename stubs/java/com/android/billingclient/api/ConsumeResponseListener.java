package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (the library is not served here): the callback for the answer of BillingClient.consumeAsync.
 * Called on the main looper.
 */
public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
