package com.renralia.joshige.common.purchase.intreface;

import org.json.JSONObject;

/**
 * 課金時の成功に対してコールバックするクラス
 */
public interface PurchaseSuccessCallback {

    /**
     * 決済コンプリート結果のコールバック<br>
     * ＊＊＊注意＊＊＊<br>
     * 決済処理途中で起動されていた場合、コールバックが発生しないことがあります<br>
     * 
     * @param result　返却結果を格納しているjsonオブジェクト
     */
    public void callbackPurchased(JSONObject result);

    /**
     * 購入した商品一覧結果のコールバック<br>
     * ＊＊＊注意＊＊＊<br>
     * ・アプリ起動時にキューに入っているレシート情報を自動で取得します<br>
     * ・これにより、決済処理途中で起動されていた場合のコールバックが<br>
     *    発生しないケースをある程度は回避できるものの、キューに入っている<br>
     *    レシート情報が時間差で送られてくることもあります<br>
     * ・そのため、コールバックが発生しない<br>
     *    可能性があることをご理解ください<br>
     *  
     * @param result　返却結果を格納しているjsonオブジェクト
     */
    public void callbackCheckPurchased(JSONObject result);

    /**
     * 購入完了後の後処理に対してのコールバック<br>
     */
    public void callbackFinishPurchase();

}
