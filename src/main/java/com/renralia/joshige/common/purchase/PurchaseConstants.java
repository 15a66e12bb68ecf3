/*
 * String keys for purchase data and for the message asset, plus numeric error codes. Purchase
 * looks up error messages by the decimal form of these codes.
 */
package com.renralia.joshige.common.purchase;

/**
 * Purchase定数クラス
 */
public class PurchaseConstants {
    // 購入完了時購入データキー
    public static final String DATA_SIGNATURE_KEY = "dataSignature";
    public static final String PURCHASE_DATA_KEY = "purchaseData";
    public static final String PRODUCT_ID_KEY = "productId";
    public static final String PURCHASED_KEY = "purchased";
    public static final String RESTORE_KEY = "restore";

    // アラートメッセージキー
    public static final String PURCHASE_MESSAGE_FILE = "purchase_message_aos.json";
    public static final String PURCHASE_CONFIRM_BUTTON_KEY = "BUTTON";
    public static final String PURCHASE_CONNECTING_MESSAGE_KEY = "CONNECTING";
    public static final String PURCHASE_PLAYPOINTS_MESSAGE_KEY = "PLAYPOINTS";
    public static final String PURCHASE_PURCHASED_MESSAGE_KEY = "PURCHASED";

    // エラーコード
    public static final int PURCHASE_ERROR_NETWORK = -1;
    /**
     * These codes reach returnError and become message keys such as "1"; a code with no entry in
     * the asset shows ERROR.
     */
    public static final int PURCHASE_ERROR_PAYMENT_CANCELLED = 1;
    public static final int PURCHASE_ERROR_UNKNOWN = 6;
    public static final int PURCHASE_ERROR_ITEM_ALREADY_OWNED = 7;

    // 独自定義エラー
    public static final int PURCHASE_ERROR_INIT = 100;
    public static final int PURCHASE_ERROR_INPUT = 101;
    /**
     * returnError skips disconnecting for this code.
     */
    public static final int PURCHASE_ERROR_DOUBLE_REQUEST = 102;
    /**
     * Listed with the custom codes, though its value lies outside the 100 range.
     */
    public static final int PURCHASE_ERROR_STATE_PENDING = 60;
}
