/*
 * Builds and sends Adjust events. Each event carries a combined VID, the platform, contents and
 * SNS ids, and its own token as callback parameters. Revenue and order id are added only when
 * AdvInfo has a positive price and a currency. The three-argument trackEvent also copies each
 * entry of a JSON object as a callback parameter. purchase sends the purchase event, plus a second
 * event for two specific products.
 */
package com.renralia.joshige.ouji2.adv;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.util.ItemInfo;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adjustにreport管理クラスです
 */

public class ReportAdjust {
    /**
     * Shared by all calls and overwritten by each getAdjustEvent, so it holds only the latest
     * currency.
     */
    private static String currencyCode = "";

    public static void trackEvent(String eventToken, AdvInfo advInfo) {
        AdjustEvent event = getAdjustEvent(eventToken,advInfo);
        Adjust.trackEvent(event);
    }

    public static void trackEvent(String eventToken, AdvInfo advInfo, JSONObject customInfo) {
        AdjustEvent event = getAdjustEvent(eventToken,advInfo);
        event = addAdjustParam(event,customInfo);
        Adjust.trackEvent(event);
    }

    public static void purchase(String productId, ItemInfo itemInfo, String orderId) throws Exception {
        AdvInfo advInfo = new AdvInfo(productId, itemInfo, orderId);
        trackEvent(App.getInstance().getString(R.string.adjust_android_purchase), advInfo);
        // 特定商品購入時の追加イベント
        if (productId.equals(App.getInstance().getString(R.string.product_id_8)) || productId.equals(App.getInstance().getString(R.string.product_id_16))) {
            trackEvent(App.getInstance().getString(R.string.adjust_android_48Hcoin), new AdvInfo());
        }
    }

    public static AdjustEvent getAdjustEvent(String eventToken, AdvInfo advInfo) {
        JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
        // Fills the helper from stored start data before its SNS id is read below.
        Preference.loadAppStartData(helper);
        //イベント名設定
        AdjustEvent event = new AdjustEvent(eventToken);
        //成果測定callbackパーラメーターを設定
        String vid1 = VLinkHelper.getVID1();
        String vid3 = VLinkHelper.getVID3();
        // Joins the two ids with two commas, e.g. "a" and "b" give "a,,b".
        String vid = vid1 +",," + vid3;
        event.addCallbackParameter("VID", vid);
        event.addCallbackParameter("platform_id", App.getInstance().getString(R.string.plat_form_id));
        event.addCallbackParameter("contents_id", App.getInstance().getString(R.string.contents_id));
        event.addCallbackParameter("sns_id", helper.getAppSnsId());
        event.addCallbackParameter("token", eventToken);
        //課金処理の場合
        double revenue = advInfo.getPrice();
        currencyCode = advInfo.getCurrencyCode();
        // The default AdvInfo (price 0, empty currency) fails this check and is sent as a plain
        // event.
        if (revenue > 0.0 && !currencyCode.equals("")) {
            event.setRevenue(revenue, currencyCode);
            event.setOrderId(advInfo.getOrderId());
        }
        return event;
    }

    private static AdjustEvent addAdjustParam(AdjustEvent event, JSONObject customInfo) {
        // An empty object returns the event unchanged. A JSONException stops the copy but keeps
        // the parameters already added.
        if (customInfo.length() <= 0) {
            return event;
        }
        Iterator<String> keys = customInfo.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                String value = customInfo.getString(key);
                event.addCallbackParameter(key, value);
            }
        } catch (JSONException e) {
        }
        return event;
    }

}
