package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (the library is not served here): the product type
 * (BillingClient.ProductType) whose purchase history BillingClient.queryPurchaseHistoryAsync lists.
 */
public class QueryPurchaseHistoryParams {

    final String productType;

    private QueryPurchaseHistoryParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String mProductType;

        public Builder setProductType(@BillingClient.ProductType String productType) {
            mProductType = productType;
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams(mProductType);
        }
    }
}
