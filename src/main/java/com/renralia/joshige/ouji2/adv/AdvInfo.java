/*
 * Holds the values for one Adjust event: price, currency and order id. The default instance has
 * price 0 and empty currency, which ReportAdjust sends without revenue. The purchase constructor
 * reads price and currency from ItemInfo and falls back to resource prices in JPY.
 */
package com.renralia.joshige.ouji2.adv;

import com.renralia.joshige.ouji2.util.ItemInfo;
import com.renralia.joshige.ouji2.util.ResGetter;

/**
 * adjustに用いるパラメータを保持するクラスです
 */
public class AdvInfo {
    private int price = 0;
    private String currencyCode = "";
    private String orderId;

    public AdvInfo() {

    }

    public AdvInfo(String id, ItemInfo itemInfo, String orderId) throws Exception {
        this.price = itemInfo.getItemPrice(id);
        this.currencyCode = itemInfo.getPriceCurrencyCode(id);
        this.orderId = orderId;
        // For example, if ItemInfo gives price 0 for the id of product 2, the price comes from
        // product_price_2 and the currency becomes JPY. An id that is not configured leaves the
        // price at 0.
        if (this.price == 0 || this.currencyCode.equals("")) {
            //価格情報が取れない場合はリソースの価格を使う
            this.price = this.getAppItemData(id);
            this.currencyCode = "JPY";
        }
    }

    public int getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getOrderId() {
        return orderId;
    }

    //リソースからアイテム価格を取得する
    public int getAppItemData(String id) {
        int retPrice = 0;
        for (int cn = 1; cn <= ResGetter.getInteger("product_quantity"); cn++) {
            String productId = ResGetter.getStr("product_id_" + String.valueOf(cn));
            if (id.equals(productId)) {
                retPrice = getItemPrice(cn);
                break;
            }
        }
        return retPrice;
    }

    private int getItemPrice(int num) {
        String priceKey = "product_price_" + String.valueOf(num);
        return ResGetter.getInteger(priceKey);
    }
}
