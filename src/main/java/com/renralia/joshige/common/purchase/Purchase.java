/*
 * Wraps in-app billing in one shared instance. Each public operation connects through the billing
 * helper, shows a waiting alert that cannot be cancelled and runs its query or purchase step. On
 * the result it disconnects, closes that alert and hands the outcome to the registered listener.
 * Failures at any stage go through returnError, which reports the code to the listener and shows a
 * message looked up by that code. Texts come from a JSON asset read on each lookup, so
 * initPurchase must run first to set the context that lookup needs and the flag that turns alerts
 * on or off.
 */
package com.renralia.joshige.common.purchase;

import static com.renralia.joshige.common.purchase.PurchaseConstants.PRODUCT_ID_KEY;
import static com.renralia.joshige.common.purchase.PurchaseConstants.PURCHASE_CONNECTING_MESSAGE_KEY;
import static com.renralia.joshige.common.purchase.PurchaseConstants.PURCHASE_ERROR_DOUBLE_REQUEST;
import static com.renralia.joshige.common.purchase.PurchaseConstants.PURCHASE_ERROR_NETWORK;
import static com.renralia.joshige.common.purchase.PurchaseConstants.PURCHASE_MESSAGE_FILE;
import static com.renralia.joshige.common.purchase.PurchaseConstants.PURCHASE_PLAYPOINTS_MESSAGE_KEY;
import static com.renralia.joshige.common.purchase.PurchaseConstants.PURCHASE_PURCHASED_MESSAGE_KEY;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.renralia.joshige.common.purchase.billing.PurchaseBilling;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリ内課金処理クラス
 */
public class Purchase {

    // インスタンス
    private static Purchase sPurchaseInstance;

    // アラート
    private AlertDialog blockerAlert = null;

    /**
     * Application context taken in initPurchase and used only to open the message asset; while it
     * is null, every message lookup returns "Initialization error".
     */
    private Context mContext;
    /**
     * When false, neither the waiting alert nor any result alert is shown; the listeners are still
     * called.
     */
    private boolean mShowAlert;
    /**
     * Receives purchase, finish, check and failure results; it is read at each callback, so it can
     * be set or replaced at any time, and a null value just skips the call.
     */
    public PurchaseListener listener;
    /**
     * Receives only product detail results; getProducts failures go to listener instead.
     */
    public PurchaseGetProductsListener productsListener;

    /**
     * コンストラクタ(直接呼び出すのはNG)
     */
    private Purchase() {
    }

    /**
     * シングルトン
     */
    public static Purchase sharedManager(){
        // Created on the first call; every later caller shares this instance, its listeners and
        // its alert flag.
        if(sPurchaseInstance == null){
            sPurchaseInstance = new Purchase();
        }
        return sPurchaseInstance;
    }

    /**
     * 初期化
     * @param activity アクティビティ
     * @param isShowAlert アラート表示有効
     */
    public void initPurchase (final Activity activity, boolean isShowAlert) {
        // With a null activity nothing is set, so mContext keeps its earlier value (null on first
        // use) and initPurchaseBilling is not called.
        if (activity == null) {
            PurchaseLogger.logError("PURCHASE_ERROR", "initPurchase:Activity is null");
            return;
        }
        mContext = activity.getApplicationContext();
        PurchaseBilling.sharedManager().initPurchaseBilling(activity);
        mShowAlert = isShowAlert;
    }

    /**
     * 商品情報取得
     * @param ids アプリ内課金ID
     * @param activity アクティビティ
     */
    public void getProducts(final ArrayList<String> ids, final Activity activity) {
        PurchaseLogger.logDebug("getProducts");
        // The query starts only inside the connection callback, and the JSON result is forwarded
        // as a string after disconnecting, which also closes the waiting alert.
        connectService(new PurchaseBillingListener() {
            @Override
            public void connectServiceListener() {
                PurchaseBilling.sharedManager().queryProductDetailsAsync(ids, new PurchaseBilling.ProductsResponseListener() {
                    @Override
                    public void onProductsResponse(JSONObject json) {
                        disconnectService();
                        if (productsListener != null) {
                            productsListener.getProductsListener(json.toString());
                        }
                    }
                    @Override
                    public void onFailedProductsResponse(int billingResponseCode) {
                        returnError(billingResponseCode, activity);
                    }
                });
            }
        }, activity);
    }

    /**
     * 購入済み情報取得
     * @param ids アプリ内課金ID
     * @param activity アクティビティ
     */
    public void checkPurchased(final ArrayList<String> ids, final Activity activity) {
        PurchaseLogger.logDebug("checkPurchased");
        connectService(new PurchaseBillingListener() {
            @Override
            public void connectServiceListener() {
                // Same connect, query and disconnect sequence as getProducts, but the result goes
                // to listener.checkPurchasedListener.
                PurchaseBilling.sharedManager().queryPurchases(ids, new PurchaseBilling.CheckPurchasedResponseListener() {
                    @Override
                    public void onCheckPurchasedResponse(JSONObject json) {
                        disconnectService();
                        if (listener != null) {
                            listener.checkPurchasedListener(json.toString());
                        }
                    }
                    @Override
                    public void onFailedCheckPurchasedResponse(int billingResponseCode) {
                        returnError(billingResponseCode, activity);
                    }
                });
            }
        }, activity);
    }

    /**
     * 商品購入開始
     * @param id アプリ内課金ID
     * @param activity アクティビティ
     */
    public void startPurchase(final String id, final String userId, final Activity activity) {
        PurchaseLogger.logDebug("startPurchase");
        connectService(new PurchaseBillingListener() {
            @Override
            public void connectServiceListener() {
                // Success does not disconnect here; responsePurchased does that before parsing the
                // purchase data.
                PurchaseBilling.sharedManager().launchBillingFlow(id, userId, activity, new PurchaseBilling.PurchasedResponseListener() {
                    @Override
                    public void onPurchasedResponse(String purchaseData, String dataSignature, boolean isChangeable) {
                        // 成功
                        responsePurchased(purchaseData, dataSignature, isChangeable, activity);
                    }
                    @Override
                    public void onFailedPurchasedResponse(int billingResponseCode) {
                        returnError(billingResponseCode, activity);
                    }
                });
            }
        }, activity);
    }

    /**
     * 商品購入完了
     * @param id アプリ内課金ID
     * @param isConsumable 消耗型
     * @param activity アクティビティ
     */
    public void finishPurchase(final String id, final boolean isConsumable, final Activity activity) {
        PurchaseLogger.logDebug("finishPurchase");
        connectService(new PurchaseBillingListener() {
            @Override
            public void connectServiceListener() {
                // isConsumable is passed on to the billing helper; the listener learns only that
                // the step finished, with no result value.
                PurchaseBilling.sharedManager().ConsumeAcknowledgePurchase(id, isConsumable, new PurchaseBilling.FinishPurchaseResponseListener() {
                    @Override
                    public void onFinishPurchaseResponse() {
                        disconnectService();
                        if (listener != null) {
                            listener.finishPurchaseListener();
                        }
                    }
                });
            }
        }, activity);
    }

    /**
     * Google Play Billing クライアントへ接続
     * @param listener リスナ
     * @param activity アクティビティ
     */
    private void connectService(final PurchaseBillingListener listener, final Activity activity) {
        PurchaseLogger.logDebug("connectService");
        // 接続中アラート有効化
        final String message = getPurchaseMessage(PURCHASE_CONNECTING_MESSAGE_KEY);
        PurchaseBilling.sharedManager().connectBillingClientService(new PurchaseBilling.BillingClientListener() {
            @Override
            public void stateListener() {
                // The waiting alert appears only after the connection succeeds and before the
                // operation starts, so the operation's later disconnect can close it.
                enableBlockerAlert(message, activity);
                listener.connectServiceListener();
            }
            @Override
            public void failedListener(int billingResponseCode) {
                // A connection failure skips the operation entirely and goes straight to error
                // reporting.
                returnError(billingResponseCode, activity);
            }
        });
    }

    /**
     * Google Play Billing クライアントから切断
     */
    private void disconnectService() {
        PurchaseLogger.logDebug("disconnectService");
        PurchaseBilling.sharedManager().disconnectBillingClientService();

        // 接続中アラート無効化
        disableBlockerAlert();
    }

    /**
     * 購入結果
     * @param purchaseData 購入データ
     * @param dataSignature 動作確認用署名
     * @param isChangeable 動的ID変更可否
     * @param activity アクティビティ
     */
    private void responsePurchased(String purchaseData, String dataSignature, boolean isChangeable, Activity activity) {
        // Disconnects first, so the waiting alert is gone before the listener runs and the
        // completion alert appears.
        disconnectService();
        try {
            // 商品ID取得
            JSONObject json = new JSONObject(purchaseData);
            // optString gives an empty string when productId is missing, and an empty ID matches
            // no suffix below.
            String productId = json.optString(PRODUCT_ID_KEY);

            // リスナー
            if (listener != null) {
                listener.purchasedListener(productId, purchaseData, dataSignature, isChangeable);
            }

            // 購入完了アラート有効化
            String purchasedMessage = getPurchaseMessage(PURCHASE_PURCHASED_MESSAGE_KEY);
            // Playポイント
            if (productId.endsWith(".rew")) {
                // Example: a product ID such as coin.rew ends with .rew, so the PLAYPOINTS text
                // replaces the PURCHASED text.
                purchasedMessage = getPurchaseMessage(PURCHASE_PLAYPOINTS_MESSAGE_KEY);
            }
            // An empty lookup result, which getPurchaseMessage returns for a missing key or an
            // unreadable file, falls back to the literal FINISH.
            showConfirmAlert("", (purchasedMessage.length() > 0) ? purchasedMessage : "FINISH", activity);
        } catch (JSONException e) {
            // Unparsable purchase data is reported as PURCHASE_ERROR_NETWORK (-1);
            // purchasedListener is not called in that case, because parsing fails before it.
            returnError(PURCHASE_ERROR_NETWORK, activity);
        }
    }

    /**
     * エラー
     * @param errorCode エラーコード（BillingResponseCode）
     * @param activity アクティビティ
     */
    private void returnError(int errorCode, Activity activity) {
        // A double-request error (102) leaves open the connection and waiting alert of the request
        // already in progress; every other code closes them before reporting.
        if (errorCode != PURCHASE_ERROR_DOUBLE_REQUEST) {
            disconnectService();
        }

        // リスナー
        if (listener != null) {
            listener.failedListener(errorCode);
        }

        // エラーアラート有効化
        String message = getPurchaseMessage(String.valueOf(errorCode));
        // The message key is the code in decimal: for example, 7 looks up key "7" and -1 looks up
        // "-1", and an empty result shows ERROR.
        showConfirmAlert("", (message.length() > 0) ? message : "ERROR", activity);
    }

    /**
     * 接続中アラート表示 ※処理待ち用
     * @param message アラートに表示するメッセージ
     * @param activity アクティビティ
     */
    private void enableBlockerAlert(final String message, Activity activity) {
        // Both alert methods return quietly when alerts are off; a null activity is only logged.
        if (mShowAlert == false) {
            return;
        }
        if (activity == null) {
            PurchaseLogger.logError("PURCHASE_ERROR", "enableBlockerAlert:Activity is null");
            return;
        }
        // The dialog is built through runOnUiThread, so this can be called from any thread.
        activity.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(message);
                    // Not cancelable, so the user cannot close it with the back button; only
                    // disableBlockerAlert dismisses it.
                    builder.setCancelable(false);
                    // Stored in the shared field so that disconnectService can find and dismiss it
                    // later.
                    blockerAlert = builder.create();
                    blockerAlert.show();
                }
            }
        );
    }

    /**
 * 接続中アラート非表示 ※処理待ち用
 */
    private void disableBlockerAlert(){
        // Clearing the field makes a second call do nothing.
        if(blockerAlert != null){
            blockerAlert.dismiss();
            blockerAlert = null;
        }
    }

    /**
     * アラート表示
     * @param title アラートに表示するタイトル
     * @param message アラートに表示するメッセージ
     * @param activity アクティビティ
     */
    private void showConfirmAlert(String title, final String message, Activity activity) {
        if (mShowAlert == false) {
            return;
        }
        if (activity == null) {
            PurchaseLogger.logError("PURCHASE_ERROR", "showConfirmAlert:Activity is null");
            return;
        }
        final String t = title;
        activity.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    // The button label is looked up in the asset each time and falls back to OK
                    // when empty.
                    String buttonMessage = getPurchaseMessage("BUTTON");
                    if (buttonMessage.length() <= 0) {
                        buttonMessage = "OK";
                    }
                    AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                    ad.setTitle(t);
                    ad.setMessage(message);
                    // A null click listener means the button only closes the dialog.
                    ad.setPositiveButton(buttonMessage, null);
                    ad.setCancelable(false);
                    ad.create().show();
                }
            }
        );
    }
    /**
     * Json読み込み：Purchase用
     * @param key キー
     */
    private String getPurchaseMessage(String key) {
        // Stays empty when the file cannot be read or the key is absent, and callers treat an
        // empty value as a cue to use their default text.
        String value = "";
        if(mContext == null) return "Initialization error";

        InputStream inputStream = null;
        BufferedReader reader = null;
        try{
            inputStream = mContext.getAssets().open(PURCHASE_MESSAGE_FILE);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            String jsonString = "";
            // Lines are joined with no separator, then the whole text is parsed as one JSON
            // object.
            while ((line = reader.readLine()) != null) {
                jsonString += line;
            }
            JSONObject jsonObj = new JSONObject(jsonString);
            // getString throws for a missing key, which lands in the JSONException branch and
            // leaves value empty.
            value = jsonObj.getString(key);
        } catch(IOException e){
            PurchaseLogger.logError("PURCHASE_ERROR", "purchase_message_aos.json Read Error");
        } catch(JSONException e) {
            PurchaseLogger.logError("PURCHASE_ERROR", "purchase_message_aos.json Format Error KEY:" + key);
        } finally {
            // Both streams are closed in finally, and errors while closing are ignored so the
            // lookup still returns its value.
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return value;
    }

    /**
     * Purchaseの状態リスナー
     */
    public interface PurchaseListener {
        /**
         * Called with the productId read from purchaseData, plus the raw data and signature as
         * received.
         */
        void purchasedListener(String id, String purchaseData, String dataSignature, boolean isChangeable);
        void finishPurchaseListener();
        void failedListener(int errorCode);
        /**
         * Receives the result of the purchase check as a JSON string.
         */
        void checkPurchasedListener(String response);
    }

    /**
     * Purchaseの商品情報取得リスナー
     */
    public interface PurchaseGetProductsListener {
        void getProductsListener(String response);
    }

    /**
     * Google Play Billing クライアント接続リスナー
     */
    private interface PurchaseBillingListener {
        /**
         * Invoked once the billing connection is ready; each public operation supplies its own
         * step here.
         */
        void connectServiceListener();
    }
}
