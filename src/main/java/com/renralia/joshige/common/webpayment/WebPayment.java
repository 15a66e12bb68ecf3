/*
 * Turns a JSON web-payment result string into a receipt popup. checkWebPayment reads the payment,
 * bonus, exchange and subscribe sections and folds subscription items into the payment lists. It
 * then sums granted amounts per category from receive_item_data_list and pairs them with the
 * largest total_amount per category from sum_item_data to build "before → after" lines. It may
 * register the sale with AdvHelper, picks the title and sections from the failure and error flags,
 * and shows an AlertDialog. Amounts, flags, title and message are instance fields that are added
 * to and never reset, so each instance reflects every call made on it. Any exception ends the call
 * without a dialog.
 */
package com.renralia.joshige.common.webpayment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renralia.joshige.common.adv.AdvHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebPayment {

    /**
     * Resource names are resolved at run time through getIdentifier in the activity's own package,
     * with KEY_STRING as the resource type.
     */
    private static final String KEY_ADVERTISEMENT_FLAG = "advertisement_flag";
    private static final String KEY_STRING = "string";

    /* 文言用項目定数 */
    private static final String KEY_ITEM_CATEGORY_COIN = "item_category_name_coin";
    /**
     * These name and unit keys are resolved to display strings by getItemCategoryStringMap.
     */
    private static final String KEY_ITEM_CATEGORY_UNIT_COIN = "item_category_unit_coin";
    private static final String KEY_ITEM_CATEGORY_DIA = "item_category_name_dia";
    private static final String KEY_ITEM_CATEGORY_UNIT_DIA = "item_category_unit_dia";
    private static final String KEY_ITEM_CATEGORY_LOVEPASS = "item_category_name_lovepass";
    private static final String KEY_ITEM_CATEGORY_UNIT_LOVEPASS = "item_category_unit_lovepass";
    private static final String KEY_STOCK_NAME = "stock_name";

    /* 各文言 */
    private static String WEB_PAYMENT_COMMON_POPUP_TITLE = "ボルパスからの受取のお知らせ";

    /**
     * Used only when no coins, dia or lovepass were granted and there are no bonus, exchange or
     * subscription items.
     */
    private static String WEB_PAYMENT_ERROR_POPUP_TITLE = "アイテムを受け取れませんでした";

    /**
     * Appended whenever any failure or data-error flag from the payment, subscribe, bonus or
     * exchange sections is set.
     */
    private static String WEB_PAYMENT_POPUP_CAUTION_MESSAGE = "※受け取れていないアイテムがございます。再度アプリを起動し、お受け取りください。\n※起動後に受け取れない場合は、アプリ内のお問い合わせ窓口へご連絡ください。";
    private static String WEB_PAYMENT_POPUP_NEW_LINE_PARTS = "\n";
    private static String WEB_PAYMENT_POPUP_CHANGE = "→";
    private static String WEB_PAYMENT_POPUP_SPACE_PARTS = "　";
    private static String WEB_PAYMENT_POPUP_BUTTON_OK = "OK";
    /**
     * The header of receivedMessage. One line follows for each source that contributed items.
     */
    private static String WEB_PAYMENT_RECEIVED_MESSAGE = "下記アイテムを受け取りました\n";
    private static String WEB_PAYMENT_RECEIVED_ITEM = "・購入したアイテム\n";
    private static String WEB_PAYMENT_RECEIVED_SUBSCRIBE_ITEM = "・加入した定期購入のアイテム\n";
    private static String WEB_PAYMENT_RECEIVED_BONUS = "・購入特典アイテム\n";
    private static String WEB_PAYMENT_RECEIVED_EXCHANGE_ITEM = "・ボルパスptで交換したアイテム\n";
    /**
     * The stock_name string resource is placed between this text and WEB_BONUS_ITEM_ANNOUNCE_02.
     */
    private static String WEB_BONUS_ITEM_ANNOUNCE_01 = "※ボルパス購入特典や、ボルパスptの交換アイテムがある場合は、";
    private static String WEB_BONUS_ITEM_ANNOUNCE_02 = "からご確認ください。";
    private static String WEB_RELOAD_ANNOUNCE = "※更新状況により、本ポップアップとゲーム内の所持数表記に差が出る場合がございます。その場合はページの再読み込み、もしくは再起動をお試しください。";

    /*---- データ内格納用 ----*/

    private int coinAmount = 0;        //  取得済みコイン数

    /**
     * These running totals are added to in checkWebPayment and never cleared.
     */
    private int diaAmount = 0;            //  取得済みダイヤ数

    private int lovepassAmount = 0;        //  取得済みボルパスPt数

    /**
     * The sum of "price" over all received items, including subscription ones. When it is zero,
     * the advertisement registration is skipped.
     */
    private int sumPrice = 0;            //  価格計

    /**
     * Overwritten on each received item, so it ends up holding the payment_id of the last item in
     * the list.
     */
    private String paymentId = "";        //  決済ID

    /**
     * optBoolean yields false when a key is absent.
     */
    private boolean isExistReceiptItem = false;        //  決済で受け取れていないアイテムがあるか否か

    private boolean isExistBonusItem = false;            // 購入ボーナスで受け取れていないアイテムがあるか否か

    private boolean isExistExchangeItem = false;    // 交換アイテムで受け取れていないアイテムがあるか否か

    private boolean isItemDataError = false;                // 決済で取得したアイテムデータがエラー判定か否か

    private boolean isBonusItemDataError = false;        // ボーナスで取得したアイテムデータがエラー判定か否か

    /**
     * This flag and isExistSubscriptionItem are only ever set to true, never back to false.
     */
    private boolean isExistPaymentItem = false;            // 決済で取得したアイテムがあるか否か

    private boolean isExistSubscriptionItem = false; // 定期購入で取得したアイテムがあるか否か

    private boolean isExchangeItemDataError = false;    // 交換ボーナスで取得したデータがエラー判定か否か

    //  データカテゴリの種別
    private final int CATEGORY_COIN = 0;
    /**
     * These codes are compared with item_category_type. Any other value matches no case in either
     * switch and is skipped there.
     */
    private final int CATEGORY_DIA = 1;
    private final int CATEGORY_LOVEPASS = 2;

    /**
     *   ----------------------------
     *   ▽▽▽ メイン関数群       ▽▽▽
     *   ----------------------------
     */

    /**
     * [checkWebPayment]
     * WebPaymentチェック　&　表示処理
     *
     * @param webPaymentData WebPaymentデータ内容
     */
    public void checkWebPayment(String webPaymentData, final Activity activity) {
        // A parse failure, a missing required key, a null value or a missing resource all land in
        // the catch at the end, which returns without showing anything.
        try {
            // An empty string returns before parsing. A null string throws here and is caught.
            if (webPaymentData.equals("")) {
                return;
            }

            // webPaymentResultData文字列をJSONObjectに変換
            JSONObject json = new JSONObject(webPaymentData);

            // ステータスコードが存在しない、もしくは0以外の場合はエラー扱いで処理を抜ける
            if (!json.optString("status").equals("0")) {
                // optString returns "" for a missing status, so a missing status exits the same
                // way as a non-zero one.
                return;
            }

            // paymentラベルの情報を取得
            JSONObject paymentJson = json.optJSONObject("payment");

            // 決済の付与アイテムデータがある場合はフラグを立てる
            JSONArray receiveItems = paymentJson.optJSONArray("receive_item_data_list");
            if ((receiveItems != null) && (receiveItems.length() > 0)) {
                isExistPaymentItem = true;
            }

            // Subscription totals are appended to this array later, so it must be read before the
            // subscribe section runs.
            JSONArray sumItems = paymentJson.optJSONArray("sum_item_data");
            isExistReceiptItem = paymentJson.optBoolean("exist_receipt_failure_items");
            isItemDataError = paymentJson.optBoolean("is_item_data_error");

            /**
             *   ----------------------------
             *           ▽ボーナスチェック▽
             *   ----------------------------
             */

            JSONArray bonusItems = new JSONArray();
            // Empty defaults let the later length() checks work when a bonus or exchange section
            // is absent.
            JSONArray exchangeItems = new JSONArray();

            // bonusラベル取得
            if (!json.isNull("bonus")) {
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case takes the else branch and clears the flags.
                JSONObject bonusObject = json.optJSONObject("bonus");
                bonusItems = bonusObject.optJSONArray("receive_item_data_list");
                isExistBonusItem = bonusObject.optBoolean("exist_failure_items");
                isBonusItemDataError = bonusObject.optBoolean("is_item_data_error");
            }
            else {
                isExistBonusItem = false;
                isBonusItemDataError = false;
            }

            // exchangeラベル取得
            if (!json.isNull("exchange")) {
                JSONObject exchangeObject = json.optJSONObject("exchange");
                exchangeItems = exchangeObject.optJSONArray("receive_item_data_list");
                isExistExchangeItem = exchangeObject.optBoolean("exist_failure_items");
                isExchangeItemDataError = exchangeObject.optBoolean("is_item_data_error");
            }
            else {
                isExistExchangeItem = false;
                isExchangeItemDataError = false;
            }

            // subscribeラベル取得
            if (!json.isNull("subscribe")) {
                // Subscription items are appended into receiveItems so they count toward the
                // per-category sums and sumPrice just like paid items.
                JSONObject subscribeObject = json.optJSONObject("subscribe");
                if (subscribeObject != null) {
                    if (subscribeObject.has("receive_item_data_list")) {
                        JSONArray subscriptionItems = subscribeObject.optJSONArray("receive_item_data_list");
                        if (subscriptionItems != null && subscriptionItems.length() > 0) {
                            isExistSubscriptionItem = true;
                            for (int i = 0; i < subscriptionItems.length(); i++) {
                                receiveItems.put(subscriptionItems.getJSONObject(i));
                            }
                        }
                    }
                    if (subscribeObject.has("sum_item_data")) {
                        JSONArray subscriptionSumItems = subscribeObject.optJSONArray("sum_item_data");
                        if (subscriptionSumItems != null && subscriptionSumItems.length() > 0) {
                            for (int i = 0; i < subscriptionSumItems.length(); i++) {
                                // Subscription totals join sumItems so the per-category maximum
                                // below also considers them.
                                sumItems.put(subscriptionSumItems.getJSONObject(i));
                            }
                        }
                    }
                    // 決済・ボーナス・交換以外からの取得だった場合のエラーを取得
                    if (isExistReceiptItem == false) {
                        // The subscribe section can only raise these flags. A true value from the
                        // payment section is never cleared here.
                        isExistReceiptItem = subscribeObject.optBoolean("exist_receipt_failure_items");
                    }
                    if (isItemDataError == false) {
                        isItemDataError = subscribeObject.optBoolean("is_item_data_error");
                    }
                }
            }

            // いずれもデータが無い場合にはポップアップを表示せず処理をここで抜ける
            if ((receiveItems == null || receiveItems.length() == 0) && !isExistReceiptItem && !isItemDataError
                && (bonusItems == null || bonusItems.length() == 0) && !isExistBonusItem && !isBonusItemDataError
                && (exchangeItems == null || exchangeItems.length() == 0) && !isExistExchangeItem && !isExchangeItemDataError
                && !isExistSubscriptionItem) {
                // Exits without a popup when no section has items, failures or data errors.
                return;
            }

            /*---- ポップアップ文言用変数 ----*/
            Map<String, Map<String, String>> greatMap = new LinkedHashMap<>();
            Map<String, String> subMap = null;
            // Holds the amount granted in this payload per category, which is subtracted from the
            // totals to get each "before" value.
            Map<Integer, Integer> beforeAmountMap = new LinkedHashMap<>();

            /*---- 付与前の処理 ----*/
            // 付与されたアイテム数をカテゴリごとに集計し、Map内に格納
            for (int receiveDataNum = 0; receiveDataNum < receiveItems.length(); receiveDataNum++) {

                JSONObject receiveItemDataList = receiveItems.getJSONObject(receiveDataNum);

                // Items with an unknown category add no amount, but their payment_id and price are
                // still taken.
                switch (receiveItemDataList.getInt("item_category_type")) {
                    case CATEGORY_COIN: {
                        coinAmount += receiveItemDataList.getInt("amount");
                        break;
                    }
                    case CATEGORY_DIA: {
                        diaAmount += receiveItemDataList.getInt("amount");
                        break;
                    }
                    case CATEGORY_LOVEPASS: {
                        lovepassAmount += receiveItemDataList.getInt("amount");
                        break;
                    }
                }

                paymentId = receiveItemDataList.getString("payment_id");

                // Example: two items priced 120 and 480 give sumPrice 600.
                sumPrice += receiveItemDataList.getInt("price");

            }

            /*---- 広告機能 ----*/
            // 設定の読み取り
            String advertisementFlag = activity.getResources().getString(
                    activity.getResources().getIdentifier(KEY_ADVERTISEMENT_FLAG, KEY_STRING, activity.getPackageName()));
            // フラグが0の場合のみ処理
            // paymentIdと支払額の2つの値を渡す
            if (advertisementFlag.equals("0") && sumPrice != 0) {
                // 広告機能インスタンス
                AdvHelper advHelper = new AdvHelper(paymentId, String.valueOf(sumPrice));
                // Registration happens only when the advertisement_flag resource is "0" and
                // sumPrice is non-zero. It is given the last payment_id and the price sum as a
                // string.
                advHelper.registerWebPayment();
            }

            // These are the summed granted amounts per category, looked up below by
            // item_category_type.
            beforeAmountMap.put(CATEGORY_COIN, coinAmount);
            beforeAmountMap.put(CATEGORY_DIA, diaAmount);
            beforeAmountMap.put(CATEGORY_LOVEPASS, lovepassAmount);


            /*---- 付与後の処理 ----*/
            JSONObject sumItemDataList;

            // Starting from 0 means a category whose totals are all 0 or negative never gets a
            // popup line.
            int coinMaxAmount = 0;
            int diaMaxAmount = 0;
            int lovepassMaxAmount = 0;

            // カテゴリごとに最大の合計個数を格納
            for (int sumCategory = 0; sumCategory < sumItems.length(); sumCategory++) {

                sumItemDataList = sumItems.getJSONObject(sumCategory);

                // カテゴリごとの合計個数
                int targetCategory = sumItemDataList.getInt("item_category_type");

                // A fresh map is made on every iteration, but it is stored only when the
                // category's maximum rises.
                subMap = new LinkedHashMap<>();

                int totalAmount = sumItemDataList.getInt("total_amount");
                boolean isUpdated = false;
                switch (targetCategory) {
                    case CATEGORY_COIN: {
                        if (coinMaxAmount < totalAmount) {
                            coinMaxAmount = totalAmount;
                            isUpdated = true;
                        }
                        break;
                    }
                    case CATEGORY_DIA: {
                        if (diaMaxAmount < totalAmount) {
                            diaMaxAmount = totalAmount;
                            isUpdated = true;
                        }
                        break;
                    }
                    case CATEGORY_LOVEPASS: {
                        if (lovepassMaxAmount < totalAmount) {
                            lovepassMaxAmount = totalAmount;
                            isUpdated = true;
                        }
                        break;
                    }
                }

                // 値更新フラグが真の場合のみ格納
                if (isUpdated) {
                    // 付与前後の表示用のデータ
                    subMap.put("before", String.valueOf(totalAmount - beforeAmountMap.get(targetCategory)));
                    // "before" (set on the previous line) is the total minus the amount granted
                    // now. For example, total_amount 1500 with 500 coins granted gives before
                    // "1000" and after "1500".
                    subMap.put("after", String.valueOf(totalAmount));
                    // Each call resolves both the name and unit resources, and only one key of the
                    // result is used.
                    subMap.put("name", (String) getItemCategoryStringMap(activity, targetCategory).get("name_key"));
                    subMap.put("unit", (String) getItemCategoryStringMap(activity, targetCategory).get("unit_key"));
                    // A later, larger total for the same category replaces the earlier line.
                    greatMap.put(String.valueOf(targetCategory), subMap);
                }

            }

            // 付与するアイテムのデータ取得・表示用
            if (coinAmount != 0 || diaAmount != 0 || lovepassAmount != 0) {
                // Category lines are written only when some coin, dia or lovepass amount was
                // granted. Each has the form "name before → afterunit" and ends with a newline.
                for (Map.Entry<String, Map<String, String>> categoryMap : greatMap.entrySet()) {
                    Map<String, String> bufferMap = categoryMap.getValue();
                    message += bufferMap.get("name") + WEB_PAYMENT_POPUP_SPACE_PARTS + bufferMap.get("before")
                            + WEB_PAYMENT_POPUP_SPACE_PARTS + WEB_PAYMENT_POPUP_CHANGE + WEB_PAYMENT_POPUP_SPACE_PARTS
                            + bufferMap.get("after") + bufferMap.get("unit") + WEB_PAYMENT_POPUP_NEW_LINE_PARTS;
                }
            }

            // 付与アイテムなし
            if (coinAmount == 0 && diaAmount == 0 && lovepassAmount == 0 && bonusItems.length() == 0 && exchangeItems.length() == 0 && !isExistSubscriptionItem) {

                // In this branch receivedMessage is not set, so the body is just message.
                title = WEB_PAYMENT_ERROR_POPUP_TITLE;

            }
            // 付与アイテムあり
            else {

                // The header is followed by one line for each source present: paid items,
                // subscription, bonus, exchange.
                title = WEB_PAYMENT_COMMON_POPUP_TITLE;
                receivedMessage = WEB_PAYMENT_RECEIVED_MESSAGE;
                if (isExistPaymentItem == true) receivedMessage += WEB_PAYMENT_RECEIVED_ITEM;
                if (isExistSubscriptionItem == true) receivedMessage += WEB_PAYMENT_RECEIVED_SUBSCRIBE_ITEM;
                if (bonusItems.length() > 0) receivedMessage += WEB_PAYMENT_RECEIVED_BONUS;
                if (exchangeItems.length() > 0) receivedMessage += WEB_PAYMENT_RECEIVED_EXCHANGE_ITEM;

                // アナウンス　[機能名]から確認ください。文言表示部分
                String stockName = activity.getResources().getString(activity.getResources().getIdentifier(KEY_STOCK_NAME, KEY_STRING, activity.getPackageName()));
                // The stock_name announcement and the reload note come after any category lines.
                message += WEB_PAYMENT_POPUP_NEW_LINE_PARTS + WEB_BONUS_ITEM_ANNOUNCE_01 + stockName + WEB_BONUS_ITEM_ANNOUNCE_02 + WEB_PAYMENT_POPUP_NEW_LINE_PARTS + WEB_RELOAD_ANNOUNCE;
            }

            // The caution text is appended in both branches, so an error-titled popup still
            // explains that items are missing.
            if (isExistReceiptItem == true || isItemDataError == true || isExistBonusItem == true || isBonusItemDataError == true || isExistExchangeItem == true || isExchangeItemDataError == true) {
                message += WEB_PAYMENT_POPUP_NEW_LINE_PARTS + WEB_PAYMENT_POPUP_CAUTION_MESSAGE;
            }

            /*---- データ集計結果を表示 ----*/
            // AlertDialog.Builderインスタンス生成
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // ダイアログタイトル設定
            builder.setTitle(title);
            // ダイアログ本文設定
            builder.setMessage(receivedMessage + message);
            // OKボタンを作成
            builder.setPositiveButton(WEB_PAYMENT_POPUP_BUTTON_OK, new DialogInterface.OnClickListener() {
                // The OK button does nothing beyond the dialog's default dismissal.
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // The body is receivedMessage followed by message.
            builder.show();
        } catch (Exception e) {
            // 例外時はポップアップを表示せずに終了する
            return;
        }
    }


    /**
     *   ----------------------------
     *           文言取得処理
     *   ----------------------------
     */
    /**
     * 分岐した項目分の文言を辞書配列に入れて返却
     */
    private Map getItemCategoryStringMap(Context context, int categoryType) {

        // An unknown category keeps empty keys, and their lookup below fails and throws.
        String nameKey = "";
        String unitKey = "";

        switch (categoryType) {
            case CATEGORY_COIN:

                nameKey = KEY_ITEM_CATEGORY_COIN;
                unitKey = KEY_ITEM_CATEGORY_UNIT_COIN;
                break;

            case CATEGORY_DIA:

                nameKey = KEY_ITEM_CATEGORY_DIA;
                unitKey = KEY_ITEM_CATEGORY_UNIT_DIA;
                break;

            case CATEGORY_LOVEPASS:

                nameKey = KEY_ITEM_CATEGORY_LOVEPASS;
                unitKey = KEY_ITEM_CATEGORY_UNIT_LOVEPASS;
                break;
        }

        // Maps "name_key" and "unit_key" to resource names. The returned map uses the same keys
        // but holds the resolved strings.
        Map langKeyCategoryMap = new LinkedHashMap();
        langKeyCategoryMap.put("name_key", nameKey);
        langKeyCategoryMap.put("unit_key", unitKey);
        Map categoryMap = new LinkedHashMap();
        for (Object o : langKeyCategoryMap.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws
            // Resources.NotFoundException. That exception reaches checkWebPayment's catch.
            int resourceId = context.getResources().getIdentifier((String) e.getValue(), KEY_STRING, context.getPackageName());
            String langStr = context.getResources().getString(resourceId);
            categoryMap.put(e.getKey(), langStr);
        }

        return categoryMap;
    }

    /**
     * These fields are appended to with += in checkWebPayment, so a second call on the same
     * instance extends the previous text.
     */
    private String title = "";
    private String receivedMessage = "";
    private String message = "";


}
