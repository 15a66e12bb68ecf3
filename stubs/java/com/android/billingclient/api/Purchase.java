package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play Billing (the library is not served here): a purchase the stand-in store
 * holds for the user. Only a test's call to StandInPlayStore makes one. Its signature is no real
 * signature (the stand-in has no key): it is the fixed text StandInPlayStore.UNSIGNED.
 */
public class Purchase {

    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mJson;

    Purchase(String originalJson, String signature) throws JSONException {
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
     * Reads only "productId", so always one entry; Play Billing also reads a "productIds" list.
     */
    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        products.add(mJson.optString("productId"));
        return products;
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }

    /** PurchaseState; the purchase data itself holds 0 for paid and 4 for pending */
    public int getPurchaseState() {
        switch (mJson.optInt("purchaseState", -1)) {
            case 0:
                return PurchaseState.PURCHASED;
            case 4:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public boolean isAcknowledged() {
        return mJson.optBoolean("acknowledged");
    }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
