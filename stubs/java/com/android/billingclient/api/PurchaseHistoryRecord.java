package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play Billing (the library is not served here): one past purchase (consumed
 * or not) of the stand-in store's history, with the same data and (no real) signature as the
 * purchase it records.
 */
public class PurchaseHistoryRecord {

    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mJson;

    PurchaseHistoryRecord(String originalJson, String signature) throws JSONException {
        mOriginalJson = originalJson;
        mSignature = signature;
        mJson = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    /**
     * Reads only "productId"; Play Billing also reads a "productIds" list.
     */
    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        products.add(mJson.optString("productId"));
        return products;
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }
}
