/*
 * Parses a purchase JSON string into separate fields and keeps the raw data and signature beside
 * them; only the order ID and item ID have getters.
 */
package com.renralia.joshige.common.purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 購入結果データクラス
 */
public class PurchaseDao {
    // 購入結果データ
    String mPurchaseData;
    // 署名データ
    String mSignatureData;

    // 注文ID
    String mOrderId;
    // パッケージ名
    String mPackageName;
    // 商品ID（アイテムID）
    String mItemId;
    // 購入日時
    long mPurchaseTime;
    // 状態
    int mPurchaseState;
    // 予備情報
    String mDeveloperPayload;
    // 購入ID
    String mToken;

    /**
     * コンストラクタ
     * @param purchaseData 購入データ
     * @param signature 署名
     */
    public PurchaseDao(String purchaseData, String signature) throws JSONException {
        mPurchaseData = purchaseData;
        // A malformed string throws JSONException out of the constructor, while missing fields
        // fall back to an empty string or zero through the opt getters.
        JSONObject json = new JSONObject(mPurchaseData);
        mOrderId = json.optString("orderId");
        mPackageName = json.optString("packageName");
        mItemId = json.optString("productId");
        mPurchaseTime = json.optLong("purchaseTime");
        mPurchaseState = json.optInt("purchaseState");
        mDeveloperPayload = json.optString("developerPayload");
        // Uses token when present, otherwise purchaseToken, otherwise an empty string.
        mToken = json.optString("token", json.optString("purchaseToken"));
        mSignatureData = signature;
    }

    /**
     * 注文ID取得
     * @return 注文ID
     */
    public String getOrderId() {
        return mOrderId;
    }

    /**
     * アイテムID取得
     * @return アイテムID
     */
    public String getItemId() {
        return mItemId;
    }
}
