/*
 * Runs in-app purchases through PurchasePlugin and records each step in JsgChargeHelper, whose
 * stored action code chooses the next step. startService and startProductService ask the plugin
 * which configured products are owned. callbackCheckPurchased then resumes an owned product,
 * reports that no interrupted purchase exists, or dispatches on the action: 1 starts buying, 3
 * finishes the stored purchase, and anything else just reports. Success and failure both store
 * action 2, a finished purchase stores action 4 and clears the pending flag, and results reach the
 * caller through actionCallback.
 */
package com.renralia.joshige.ouji2.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.renralia.joshige.common.adv.AdvHelper;
import com.renralia.joshige.common.purchase.PurchaseDao;
import com.renralia.joshige.common.purchase.PurchasePlugin;
import com.renralia.joshige.common.purchase.intreface.PurchaseActionCallback;
import com.renralia.joshige.common.purchase.intreface.PurchaseFailedCallback;
import com.renralia.joshige.common.purchase.intreface.PurchaseGetProductsCallback;
import com.renralia.joshige.common.purchase.intreface.PurchaseSuccessCallback;
import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.WebviewActivity;
import com.renralia.joshige.ouji2.delegate.ItemInfoDelegate;
import com.renralia.joshige.ouji2.util.ItemInfo;
import com.renralia.joshige.ouji2.util.JsgChargeHelper;
import com.renralia.joshige.ouji2.util.JsgLogHelper;
import com.renralia.joshige.ouji2.util.ResGetter;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseService {

    private final Activity activity;

    private JsgChargeHelper mJoshigeChargeIf;
    private JsgLogHelper mJoshigeLogIf;
    private PurchasePlugin purchasePlugin;
    /**
     * Created lazily and reused; set back to null only when it is cancelled while showing.
     */
    private ProgressDialog dialog;

    /**
     * Set by startService. When true and no product is owned, the user is told there is no
     * interrupted purchase and the stored charge data is reset, instead of dispatching on the
     * action.
     */
    private boolean mIsRestartIncompletePurchase = false;
    /**
     * Set by startProductService. If a purchase finishes while it is set,
     * WebviewActivity.incompleteSettlementing is raised, which makes the next startBuyFlow cancel
     * instead of buying.
     */
    private boolean mIsCheckPurchase = false;
    private PurchaseActionCallback actionCallback;

    public PurchaseService(final Activity activity, final JsgChargeHelper joshigeChargeIf, final PurchaseActionCallback actionCallback) {
        this.activity = activity;
        mJoshigeChargeIf = joshigeChargeIf;
        this.actionCallback = actionCallback;
        // The log helper gets the environment URL, the app id and the advertisement flag and type
        // resources. The plugin is initialized last, after the fields its callbacks use are set.
        mJoshigeLogIf = new JsgLogHelper(activity,
                App.getEnvironmentHelper().getJoshigeUrl(),
                App.getEnvironmentHelper().getAppId(),
                App.getInstance().getString(R.string.advertisement_flag),
                App.getInstance().getString(R.string.advertisement_type));
        initPurchasePlugin();
    }

    public void startService(boolean isRestarPendingPurchase) {
        // Only this entry shows the spinner; startProductService runs the same check without it
        // and leaves the restart flag unchanged.
        showProgressDialog();
        mIsCheckPurchase = false;
        mIsRestartIncompletePurchase = isRestarPendingPurchase;
        purchasePlugin.checkPurchased(getProductIds(), activity);
    }

    public void startProductService() {
        mIsCheckPurchase = true;
        purchasePlugin.checkPurchased(getProductIds(), activity);
    }

    public void finishPurchaseFlow() {
        try {
            // The product id comes from the stored purchase data and signature. If these cannot be
            // parsed, the spinner is closed and the result is reported without finishing anything.
            PurchaseDao purchaseDao = new PurchaseDao(mJoshigeChargeIf.getPurchaseDate(), mJoshigeChargeIf.getSignatureData());
            String productId = purchaseDao.getItemId();
            purchasePlugin.finishPurchase(productId, true, activity);
        } catch (JSONException e) {
            cancelProgressDialog();
            actionCallback.callbackPurchaseResult();
        }
    }

    public void getProducts(JSONArray requestId, final ItemInfoDelegate delegate) {
        // requestId is sent as its JSON text, for example ["a","b"]. Any failure while reading the
        // reply goes to onError instead of onLoaded.
        String results = requestId.toString();
        purchasePlugin.getProducts(results, activity, new PurchaseGetProductsCallback() {
            @Override
            public void callbackGetProducts(JSONObject products) {
                try {
                    ItemInfo items = getItemData(products);
                    delegate.onLoaded(items);
                } catch (Exception e) {
                    delegate.onError();
                }
            }
        });
    }

    public void getAllProducts(final ItemInfoDelegate delegate){
        // Same as getProducts, but for every configured product; when none is configured the
        // plugin receives an empty string.
        String requestId = getProductIds();
        purchasePlugin.getProducts(requestId, activity, new PurchaseGetProductsCallback() {
            @Override
            public void callbackGetProducts(JSONObject products) {
                try {
                    ItemInfo items = getItemData(products);
                    delegate.onLoaded(items);
                } catch (Exception e) {
                    delegate.onError();
                }
            }
        });
    }

    private void initPurchasePlugin() {
        purchasePlugin = new PurchasePlugin(new PurchaseSuccessCallback() {
            @Override
            public void callbackCheckPurchased(JSONObject table) {
                // results maps each product id to an object with a purchased flag. Only the first
                // owned product found is handled, and then the method returns. A parse error is
                // ignored and falls through to the checks below.
                if (table.has("results")) {
                    try {
                        JSONObject results = table.getJSONObject("results");
                        Iterator<String> keys = results.keys();
                        while (keys.hasNext()) {
                            String productId = keys.next();
                            JSONObject purchasedInfo = results.getJSONObject(productId);

                            if (purchasedInfo.getBoolean("purchased")) {
                                // An owned product is recorded the way callbackPurchased records a
                                // success: response code 0, action 2, and its purchase data and
                                // signature.
                                cancelProgressDialog();
                                mIsRestartIncompletePurchase = false;
                                mJoshigeChargeIf.setItemId(productId);
                                mJoshigeChargeIf.setResponseCode(0);
                                mJoshigeChargeIf.saveResponseData();
                                mJoshigeChargeIf.setAction(2);
                                mJoshigeChargeIf.setPurchaseDate(purchasedInfo.getString("purchaseData"));
                                mJoshigeChargeIf.setSignatureData(purchasedInfo.getString("dataSignature"));
                                mJoshigeChargeIf.setProductId(productId);
                                mJoshigeChargeIf.saveData();

                                // Products ending in .rew are reported straight away; any other
                                // owned product is passed to startPurchase again with the stored
                                // SNS id.
                                if (isGppItem(productId)) {
                                    mIsCheckPurchase = false;
                                    WebviewActivity.chargeErrorReponseCode = 0;
                                    actionCallback.callbackPurchaseResult();
                                } else {
                                    purchasePlugin.startPurchase(productId, mJoshigeChargeIf.getSnsId(), activity);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                if (mIsRestartIncompletePurchase) {
                    // The dialog work is posted to the UI thread. The charge state is cleared here
                    // without calling callbackPurchaseResult.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            cancelProgressDialog();
                            finishAfterShowDialogMessage("中断された購入がありません");
                        }
                    });
                    mJoshigeChargeIf.saveIsPending(false);
                    mJoshigeChargeIf.resetData();
                    mJoshigeChargeIf.saveRequestUrl("");
                    mIsRestartIncompletePurchase = false;
                    return;
                }

                // For example, action 1 starts buying and 3 finishes the stored purchase; 0, 2, 4
                // or any other value closes the spinner and reports.
                int action = mJoshigeChargeIf.getAction();
                switch (action) {
                    default:
                        cancelProgressDialog();
                        actionCallback.callbackPurchaseResult();
                        break;
                    case 1:
                        startBuyFlow();
                        break;
                    case 3:
                        finishPurchaseFlow();
                        break;
                }
            }

            // Stores the new purchase as action 2 with response code 0. If purchaseData or
            // dataSignature is missing, the exception is swallowed and callbackPurchaseResult is
            // not reached.
            @Override
            public void callbackPurchased(JSONObject purchaseDate) {
                try {
                    // 購入成功時
                    mJoshigeChargeIf.setResponseCode(0);
                    mJoshigeChargeIf.saveResponseData();
                    WebviewActivity.chargeErrorReponseCode = 0;
                    mJoshigeChargeIf.setAction(2);
                    mJoshigeChargeIf.setPurchaseDate(purchaseDate.getString("purchaseData"));
                    mJoshigeChargeIf.setSignatureData(purchaseDate.getString("dataSignature"));
                    mJoshigeChargeIf.saveData();

                    actionCallback.callbackPurchaseResult();
                } catch (Exception e) {
                }
            }

            // The ad purchase event is sent with the order id and the looked-up item info. Whether
            // or not that step succeeds, action 4 is then saved, the pending flag is cleared and
            // the result is reported.
            @Override
            public void callbackFinishPurchase() {
                try {
                    cancelProgressDialog();
                    PurchaseDao purchaseDao = new PurchaseDao(
                            mJoshigeChargeIf.getPurchaseDate(),
                            mJoshigeChargeIf.getSignatureData());
                    final String orderId = purchaseDao.getOrderId();

                    final JSONArray requestId = new JSONArray();
                    requestId.put(purchaseDao.getItemId());

                    getProducts(requestId, new ItemInfoDelegate() {
                        @Override
                        public void onLoaded(ItemInfo items) {
                            try {
                                // The JSONException fallback uses the item id from purchaseDao,
                                // which is the same value placed in requestId.
                                AdvHelper advHelper = new AdvHelper(requestId.get(0).toString(), items);
                                advHelper.registerPurchase(orderId);
                            } catch (JSONException e) {
                                AdvHelper advHelper = new AdvHelper(purchaseDao.getItemId(), items);
                                advHelper.registerPurchase(orderId);
                            }
                        }

                        @Override
                        public void onError() {
                            try {
                                // When the product lookup fails, the event is still sent, with an
                                // empty ItemInfo.
                                AdvHelper advHelper = new AdvHelper(requestId.get(0).toString(), new ItemInfo());
                                advHelper.registerPurchase(orderId);
                            } catch (JSONException e) {
                                AdvHelper advHelper = new AdvHelper(purchaseDao.getItemId(), new ItemInfo());
                                advHelper.registerPurchase(orderId);
                            }
                        }
                    });
                } catch (Exception e) {
                }

                // Set when the finish came from startProductService, so the next startBuyFlow
                // cancels instead of buying.
                if (mIsCheckPurchase) {
                    WebviewActivity.incompleteSettlementing = true;
                    mIsCheckPurchase = false;
                }
                mJoshigeChargeIf.setAction(4);
                mJoshigeChargeIf.saveData();
                // 未決済を解除して、完了コールバックを呼ぶ
                mJoshigeChargeIf.saveIsPending(false);
                actionCallback.callbackPurchaseResult();
            }
        }, new PurchaseFailedCallback() {
            @Override
            public void callbackFailed(JSONObject purchaseError) {
                cancelProgressDialog();

                // 購入失敗時
                int responseCode = 1;
                try {
                    // If errorCode is missing, the code stays 1. Code 60 is also saved as pending:
                    // for example, errorCode 60 leaves isPending true and publishes 60 to
                    // WebviewActivity.chargeErrorReponseCode.
                    responseCode = purchaseError.getInt("errorCode");

                    // 購入中断時
                    if (responseCode == 60) {
                        // 未決済として保存
                        mJoshigeChargeIf.saveIsPending(true);
                    }
                } catch (Exception e) {
                }
                mJoshigeChargeIf.setResponseCode(responseCode);
                mJoshigeChargeIf.saveResponseData();
                WebviewActivity.chargeErrorReponseCode = responseCode;
                mJoshigeChargeIf.setAction(2);
                // Failure is stored as action 2 like a success, but with blank purchase data and
                // signature; the saved response code is what differs.
                mJoshigeChargeIf.setPurchaseDate("");
                mJoshigeChargeIf.setSignatureData("");
                mJoshigeChargeIf.saveData();
                actionCallback.callbackPurchaseResult();
            }
        });
        purchasePlugin.initPurchase(false, activity);
    }

    /**
     * Runs for action 1. The incompleteSettlementing flag, raised by a finish during a
     * startProductService check, is consumed here. In that case the request URL is cleared, action
     * 0 is saved, and the caller is told the settlement was cancelled instead of a purchase
     * starting.
     */
    private void startBuyFlow() {
        // 未決済時のコンティニューを検出する
        if (WebviewActivity.incompleteSettlementing) {
            WebviewActivity.incompleteSettlementing = false;

            // リクエストURLを削除
            mJoshigeChargeIf.saveRequestUrl("");
            mJoshigeChargeIf.setAction(0);
            mJoshigeChargeIf.saveData();
            actionCallback.callbackCanceledIncompleteSettlement();
        } else {
            // Otherwise the charge start is logged, the retry message flag is set, and the stored
            // item id is bought with the stored SNS id.
            mJoshigeLogIf.ChargeStartHistory();
            WebviewActivity.retryMessage = true;
            purchasePlugin.startPurchase(mJoshigeChargeIf.getItemId(), mJoshigeChargeIf.getSnsId(), activity);
        }
    }

    public static boolean isGppItem(String productId) {
        // For example, "coin.rew" gives true and "coin.rew2" gives false; a null id throws.
        if (productId.endsWith(".rew")) {
            return true;
        }
        return false;
    }

    private String getProductIds() {
        JSONArray requestId = new JSONArray();
        // Reads the product_quantity resource, then product_id_1 up to product_id_N. With quantity
        // 2 the result is the JSON text of two ids; with 0 or less it is "" rather than "[]".
        int productQuantity = ResGetter.getInteger("product_quantity");
        for(int i = 1 ; i <= productQuantity ; i++){
            String resourceStr = "product_id_" + String.valueOf(i);
            requestId.put(ResGetter.getStr(resourceStr));
        }
        String results = null;
        if (requestId.length() == 0) {
            results = "";
        } else {
            results = requestId.toString();
        }
        return results;
    }

    private void finishAfterShowDialogMessage(String message) {
        // Only shows a non-cancelable message with an OK button that just dismisses it; the
        // activity is not finished.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.setCancelable(false);
        builder.show();
    }

    private ItemInfo getItemData(JSONObject purchaseData) throws Exception {
        // Throws when the reply has no products object, which the callers turn into onError;
        // entries that are not JSON objects are skipped.
        JSONObject products = purchaseData.getJSONObject("products");
        Iterator<String> keys = products.keys();
        ItemInfo itemInfo = new ItemInfo();
        while (keys.hasNext()) {
            String productId = keys.next();
            try {
                JSONObject product = products.getJSONObject(productId);
                itemInfo.put(productId, product);
            } catch (JSONException e) {
            }
        }

        return itemInfo;
    }

    private void showProgressDialog() {
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("処理中・・・");
        }
        dialog.show();
    }

    private void cancelProgressDialog() {
        // A dialog that was created but is not showing is kept, so showProgressDialog reuses it;
        // null is set only after a visible one is cancelled.
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
    }
}
