package com.renralia.joshige.common.purchase.intreface;

/**
 * 課金時のアクションに対してコールバックするクラス
 *
 */
public interface PurchaseActionCallback {

    /**
     * 決済成功時にコールバックする
     */
    public void callbackPurchaseResult();

    /**
     * 決済の不整合やキャンセルが発生した時にコールバックする
     */
    public void callbackCanceledIncompleteSettlement();

}
