package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (the library is not served here): names the purchase (by its
 * token) that BillingClient.acknowledgePurchase is about.
 */
public class AcknowledgePurchaseParams {

    final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String mPurchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            mPurchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            // An unset token passes here; Play Billing throws.
            return new AcknowledgePurchaseParams(mPurchaseToken);
        }
    }
}
