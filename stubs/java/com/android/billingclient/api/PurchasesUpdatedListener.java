package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing (the library is not served here): the callback for the end of a purchase flow started by BillingClient.launchBillingFlow.
 * Called on the main looper.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
