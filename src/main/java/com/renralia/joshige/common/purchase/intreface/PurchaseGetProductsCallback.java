package com.renralia.joshige.common.purchase.intreface;

import org.json.JSONObject;

/**
 * 課金時の商品情報取得に対してコールバックするクラス
 */
public interface PurchaseGetProductsCallback {

    /**
     * 商品情報取得後にコールバックする
     * @param products jsonオブジェクトの商品情報
     */
    public void callbackGetProducts(JSONObject products);
}
