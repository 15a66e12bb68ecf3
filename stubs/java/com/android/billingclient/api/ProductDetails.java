package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing (the library is not served here): one product of the store's
 * list as BillingClient.queryProductDetailsAsync answers it. The stand-in store offers one-time
 * (INAPP) products only and knows no prices: a price reads 0 with no currency, so the app falls
 * back to its own price list.
 */
public class ProductDetails {

    private final String mProductId;
    private final String mProductType;
    private final OneTimePurchaseOfferDetails mOneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> mSubscriptionOfferDetails;

    ProductDetails(String productId, String productType, OneTimePurchaseOfferDetails oneTime,
                   List<SubscriptionOfferDetails> subscriptionOffers) {
        mProductId = productId;
        mProductType = productType;
        mOneTimePurchaseOfferDetails = oneTime;
        mSubscriptionOfferDetails = subscriptionOffers;
    }

    public String getProductId() {
        return mProductId;
    }

    @BillingClient.ProductType
    public String getProductType() {
        return mProductType;
    }

    /**
     * Returns the product id, unlike Play Billing, which gives the product's title as the store
     * lists it.
     */
    public String getTitle() {
        return mProductId;
    }

    /**
     * Returns the product id again, where Play Billing gives the product's description.
     */
    public String getDescription() {
        return mProductId;
    }

    /** null for a subscription */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTimePurchaseOfferDetails;
    }

    /** null for a one-time product */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOfferDetails;
    }

    public static class OneTimePurchaseOfferDetails {

        private final long mPriceAmountMicros;
        private final String mPriceCurrencyCode;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode) {
            mPriceAmountMicros = priceAmountMicros;
            mPriceCurrencyCode = priceCurrencyCode;
        }

        /**
         * Keeps whole units and no currency symbol: 1990000 micros in USD reads "1 USD", and an
         * empty code reads "". Play Billing instead formats the price for the user's locale, as
         * "$1.99".
         */
        public String getFormattedPrice() {
            return mPriceCurrencyCode.isEmpty() ? "" : (mPriceAmountMicros / 1000000) + " " + mPriceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return mPriceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return mPriceCurrencyCode;
        }
    }

    public static class SubscriptionOfferDetails {

        private final String mOfferToken;
        private final PricingPhases mPricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            mOfferToken = offerToken;
            mPricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return mOfferToken;
        }

        public PricingPhases getPricingPhases() {
            return mPricingPhases;
        }
    }

    public static class PricingPhases {

        private final List<PricingPhase> mPricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            mPricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return mPricingPhaseList;
        }
    }

    public static class PricingPhase {

        private final OneTimePurchaseOfferDetails mPrice;

        PricingPhase(long priceAmountMicros, String priceCurrencyCode) {
            mPrice = new OneTimePurchaseOfferDetails(priceAmountMicros, priceCurrencyCode);
        }

        public String getFormattedPrice() {
            return mPrice.getFormattedPrice();
        }

        public long getPriceAmountMicros() {
            return mPrice.getPriceAmountMicros();
        }

        public String getPriceCurrencyCode() {
            return mPrice.getPriceCurrencyCode();
        }
    }
}
