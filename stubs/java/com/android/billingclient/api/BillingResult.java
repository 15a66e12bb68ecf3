package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (the library is not served here): the response code of a
 * billing call (BillingClient.BillingResponseCode).
 */
public class BillingResult {

    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
