package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (the library is not served here): the product type
 * (BillingClient.ProductType) whose owned purchases BillingClient.queryPurchasesAsync lists.
 */
public class QueryPurchasesParams {

    final String productType;

    private QueryPurchasesParams(String productType) {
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

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(mProductType);
        }
    }
}
