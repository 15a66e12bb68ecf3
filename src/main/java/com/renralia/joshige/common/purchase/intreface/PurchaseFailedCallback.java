package com.renralia.joshige.common.purchase.intreface;

import org.json.JSONObject;

/**
 * 課金時の失敗に対してコールバックするクラス
 *
 */
public interface PurchaseFailedCallback {
    /**
     * 失敗時にコールバック
     * @param result　返却結果を格納しているjsonオブジェクト
     */
    public void callbackFailed(JSONObject result);
}
