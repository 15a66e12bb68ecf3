package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing (the library is not served here): the callback for the answer of BillingClient.queryProductDetailsAsync.
 * Called on the main looper.
 */
public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
