/*
 * Keeps Google Play Billing results (product details, active purchases and purchase history
 * records) both as lists in the order they were added and as maps keyed by product ID for lookup.
 * Each add method appends the whole incoming list and then indexes every element by ID. A separate
 * path, addProductDetailsToJson, flattens product details into one JSON object keyed by product
 * ID. That JSON and the details map are filled independently, so a product can be in one without
 * being in the other.
 */
package com.renralia.joshige.common.purchase.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * グーグル課金情報を保持するクラス<br>
 *
 * 商品詳細情報とレシート情報及びレシート履歴情報のリストが対応<br>
 */
public class PurchaseBillingInventory {

    /* ---------------------------------- *
     *                変数                *
     * ---------------------------------- */

    public static final String SKU_KEY_TITLE_NAME = "title";
    /**
     * These constants are the field names inside each per-product object that
     * addProductDetailsToJson writes into mProductDetailsJson.
     */
    public static final String SKU_KEY_DESCRIPTION_NAME = "description";
    public static final String SKU_KEY_PRICE_NAME = "price";
    public static final String SKU_KEY_PRICE_MICROS_NAME = "price_amount_micros";
    public static final String SKU_KEY_CURRENCY_CODE_NAME = "price_currency_code";

    /**
     * The maps hold one entry per product ID, and a later entry with the same ID replaces the
     * earlier one. The lists keep every element in add order, so they can hold duplicates that the
     * maps have collapsed.
     */
    private Map<String, ProductDetails> mProductDetailsMap = new HashMap<>();
    private Map<String, Purchase> mPurchaseMap = new HashMap<>();
    private Map<String, PurchaseHistoryRecord> mPurchaseHistoryRecordMap = new HashMap<>();

    /**
     * Maps product ID to a summary object. Only addProductDetailsToJson writes to it.
     */
    private JSONObject mProductDetailsJson = new JSONObject();
    private List<ProductDetails> mProductDetailsList = new ArrayList<>();
    private List<Purchase> mPurchaseList = new ArrayList<>();
    private List<PurchaseHistoryRecord> mPurchaseHistoryRecordList = new ArrayList<>();

    /* ---------------------------------- *
     *               ゲッター             *
     * ---------------------------------- */

    public JSONObject getProductDetailsJson() {
        // Each getter returns the field itself, so a caller that changes the returned collection
        // or JSON changes this inventory's state.
        return mProductDetailsJson;
    }
    public List<ProductDetails> getProductDetailsList(){
        return mProductDetailsList;
    }
    public ProductDetails getProductDetails(String productId){
        // Returns null for an ID that no addProductDetails call has registered.
        return mProductDetailsMap.get(productId);
    }
    public Purchase getPurchase(String productId){
        return mPurchaseMap.get(productId);
    }
    public List<Purchase> getPurchaseList(){
        return mPurchaseList;
    }
    public PurchaseHistoryRecord getPurchaseHistoryRecord(String productId){
        return mPurchaseHistoryRecordMap.get(productId);
    }
    public List<PurchaseHistoryRecord> getPurchaseHistoryRecordList(){
        return mPurchaseHistoryRecordList;
    }

    /* ---------------------------------- *
     *                判定                *
     * ---------------------------------- */

    public boolean hasDetails(String productId){
        // True only after addProductDetails has run for the ID. addProductDetailsToJson does not
        // register IDs here.
        return mProductDetailsMap.containsKey(productId);
    }
    public boolean hasPurchase(String productId){
        return  mPurchaseMap.containsKey(productId);
    }

    /* ---------------------------------- *
     *               インベントリ追加      *
     * ---------------------------------- */

    public void addProductDetailsToJson(List<ProductDetails> skuDetailsList) throws JSONException {
        for (ProductDetails details : skuDetailsList) {
            JSONObject productDetailsInfoObj = new JSONObject();
            // A type of "inapp" reads the one-time offer's formatted price. Any other type reads
            // the first pricing phase of the first subscription offer. For example, a subscription
            // whose first offer has phases [trial, regular] reports the trial phase's price.
            String price = "inapp".equals(details.getProductType())
                    ? details.getOneTimePurchaseOfferDetails().getFormattedPrice()
                    : details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
            productDetailsInfoObj.put(SKU_KEY_PRICE_NAME, price);
            productDetailsInfoObj.put(SKU_KEY_DESCRIPTION_NAME, details.getDescription());
            productDetailsInfoObj.put(SKU_KEY_TITLE_NAME, details.getTitle());
            if ("inapp".equals(details.getProductType())) {
                productDetailsInfoObj.put(SKU_KEY_PRICE_MICROS_NAME, details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                productDetailsInfoObj.put(SKU_KEY_CURRENCY_CODE_NAME, details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            } else {
                // 定期購入は一回限りの購入情報を持たないため、最初の価格フェーズから取得
                ProductDetails.PricingPhase pricingPhase = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
                productDetailsInfoObj.put(SKU_KEY_PRICE_MICROS_NAME, pricingPhase.getPriceAmountMicros());
                productDetailsInfoObj.put(SKU_KEY_CURRENCY_CODE_NAME, pricingPhase.getPriceCurrencyCode());
            }
            // Re-adding the same product ID replaces its summary object rather than adding a
            // second one.
            mProductDetailsJson.put(details.getProductId(), productDetailsInfoObj);
        }
    }

    public void addProductDetails(List<ProductDetails> skuDetailsList) {
        // The list is appended before the map is updated, so a repeated ID appears twice in the
        // list but only once in the map.
        mProductDetailsList.addAll(skuDetailsList);
        for (ProductDetails details : skuDetailsList) {
            mProductDetailsMap.put(details.getProductId(), details);
        }
    }
    /**
     * Each purchase is indexed under only the first ID in its products list. A purchase covering
     * several products can be found by map only under that first ID, and a later purchase with the
     * same first ID replaces it.
     */
    public void addPurchase(List<Purchase> purchaseList){
        mPurchaseList.addAll(purchaseList);
        for(Purchase purchase : purchaseList){
            // 商品IDを1つピックアップして使用
            mPurchaseMap.put(purchase.getProducts().get(0), purchase);
        }
    }

    /**
     * History records are indexed the same way as purchases, under the first product ID with the
     * last one winning. The list keeps all of them.
     */
    public void addPurchaseHistoryRecord(List<PurchaseHistoryRecord> purchaseHistoryRecordList){
        mPurchaseHistoryRecordList.addAll(purchaseHistoryRecordList);
        for(PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList){
            // 商品IDを1つピックアップして使用
            mPurchaseHistoryRecordMap.put(purchaseHistoryRecord.getProducts().get(0), purchaseHistoryRecord);
        }
    }


}
