package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing (the library is not served here): the callback for the answer of BillingClient.queryPurchasesAsync.
 * Called on the main looper.
 */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
