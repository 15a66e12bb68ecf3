/*
 * Wraps a single Play Billing BillingClient behind a lazily created shared instance. It turns the
 * client's callbacks into simpler listeners for product details, owned purchases, purchase
 * history, purchasing, and consume or acknowledge. Callers must run initPurchaseBilling, then
 * connectBillingClientService, and wait for stateListener before any query, because every query
 * goes through mBillingClient and only the connect step creates it. Most operations chain two
 * asynchronous queries, in-app first and subscriptions second, and merge both results into one
 * PurchaseBillingInventory before calling back. Purchase results reach onPurchasesUpdated, which
 * forwards them to the listener stored by the latest launchBillingFlow call.
 */
package com.renralia.joshige.common.purchase.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.renralia.joshige.common.purchase.PurchaseLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 課金処理のバックエンド
 */
public class PurchaseBilling implements com.android.billingclient.api.PurchasesUpdatedListener {

    /**
     * Single shared instance, created on the first sharedManager call and kept for the life of the
     * process; every caller works on the same client, flags and pending purchase listener.
     */
    private static PurchaseBilling sPurchaseBillingInstance = null;
    /**
     * Application context captured by initPurchaseBilling; it is the context given to
     * BillingClient.newBuilder each time a connection is made.
     */
    private Context mContext;
    /**
     * Null until connectBillingClientService builds it, and reset to null by
     * disconnectBillingClientService; every query, consume, acknowledge and billing-flow call
     * dereferences it, so those calls need a prior connect.
     */
    private BillingClient mBillingClient;
    /**
     * Listener of the billing flow in progress, set by the private launchBillingFlow;
     * onPurchasesUpdated and the product-detail failures of that flow report through it, so a
     * second flow started before the first finishes redirects where the first flow's result goes.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener;
    /**
     * Set by initPurchaseBilling and never cleared, so later init calls keep the first context;
     * connectBillingClientService refuses to run while it is false.
     */
    private boolean mIsInit;
    /**
     * True from the start of connectBillingClientService until disconnectBillingClientService;
     * while true, a further connect attempt is rejected with 102, and a service disconnection does
     * not clear it.
     */
    private boolean mIsConnecting;

    /**
     * コンストラクタ
     */
    private PurchaseBilling() {
    }

    /**
     * インスタンス取得
     */
    public static PurchaseBilling sharedManager() {

        // Lazy creation: the first call builds the instance, later calls return the same one.
        if (sPurchaseBillingInstance == null) {
            sPurchaseBillingInstance = new PurchaseBilling();
        }
        return sPurchaseBillingInstance;
    }

    /**
     * 課金処理の準備
     */
    public void initPurchaseBilling(Activity activity) {
        // A null activity leaves the manager uninitialised, so a later connect fails with 100.
        if (activity == null) {
            PurchaseLogger.logError("PURCHASE_ERROR", "initPurchaseBilling:Activity is null");
            return;
        }
        // Repeat calls are ignored, keeping the context and connection flag from the first
        // successful call.
        if (mIsInit) {
            return;
        }
        // The application context is kept instead of the activity, so the long-lived shared
        // instance does not hold on to the activity itself.
        mContext = activity.getApplicationContext();
        mIsInit = true;
        mIsConnecting = false;
    }

    /**
     * プロダクト情報を取得
     *
     * @param productList          プロダクトIDの一覧
     */
    public void queryProductDetailsAsync (ArrayList<String> productList, final ProductsResponseListener productsResponseListener) {

        PurchaseLogger.logDebug("queryProductDetailsAsync");

        // In-app and subscription details are fetched one after the other and merged, and the
        // merged inventory is then serialised to JSON for the caller.
        querySkuDetailsInappSubsAsync(productList, new ProductDetailsInappSubsResponseListener() {
            @Override
            public void onProductDetailsResponse(PurchaseBillingInventory productDetailsnventory) {
                try {
                    // The inventory converts its own detail list into its JSON form, which
                    // getProductDetailsJson then returns; a JSONException while building it is
                    // reported as failure code -1.
                    productDetailsnventory.addProductDetailsToJson(productDetailsnventory.getProductDetailsList());
                    productsResponseListener.onProductsResponse(productDetailsnventory.getProductDetailsJson());
                } catch (JSONException e) {
                    productsResponseListener.onFailedProductsResponse(-1);
                }
            }

            @Override
            public void onFailedProductDetailsResponse(int errorCode) {
                // Carries the -1 from querySkuDetailsInappSubsAsync when either detail query
                // returned a negative response code.
                productsResponseListener.onFailedProductsResponse(errorCode);
            }
        });
    }

    /**
     * プロダクト情報を取得
     *
     * @param productList          プロダクトIDの一覧
     * @param productType          プロダクトの種類
     */
    private void queryProductDetailsAsync (List<String> productList, @BillingClient.ProductType String productType, final ProductDetailsResponseListener productDetailsResponseListener) {

        // Every ID gets the same product type, so one call queries only in-app or only
        // subscription products; querySkuDetailsInappSubsAsync calls this twice to cover both.
        List<QueryProductDetailsParams.Product> productArray = new ArrayList<>();
        for(String product : productList) {
            productArray.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(product)
                            .setProductType(productType)
                            .build()
            );
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productArray)
                        .build();

        // The result is passed through unchanged, including a non-OK BillingResult, so callers
        // decide what counts as failure.
        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        productDetailsResponseListener.onProductDetailsResponse(billingResult, productDetailsList);
                    }
                }
        );
    }
    /**
     * プロダクト情報を取得（inapp・subs）
     *
     * @param productList          プロダクトIDの一覧
     */
    private void querySkuDetailsInappSubsAsync(List<String> productList, final ProductDetailsInappSubsResponseListener productDetailsInappSubsResponseListener) {

        // The in-app query runs first, and the subscription query only starts from inside its
        // callback, so the two never overlap and both add into one inventory. Example: IDs
        // ["coin", "vip"], where coin is in-app and vip is a subscription, give one detail from
        // each query, and the merged inventory holds both.
        queryProductDetailsAsync(productList, BillingClient.ProductType.INAPP, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult,
                                                 List<ProductDetails> productDetailsList) {
                // Only negative response codes stop the chain with -1; OK and any positive code
                // continue with whatever list was returned.
                if (billingResult.getResponseCode() < BillingResponseCode.OK) {
                    productDetailsInappSubsResponseListener.onFailedProductDetailsResponse(-1);
                    return;
                }

                // Created per request and captured by the inner callback, so the subscription
                // results land in the same object as the in-app ones.
                final PurchaseBillingInventory productDetailsnventory = new PurchaseBillingInventory();
                productDetailsnventory.addProductDetails(productDetailsList);

                queryProductDetailsAsync(productList, BillingClient.ProductType.SUBS, new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        // Same negative-code check for the second query; a failure here discards
                        // the in-app details already collected.
                        if (billingResult.getResponseCode() < BillingResponseCode.OK) {
                            productDetailsInappSubsResponseListener.onFailedProductDetailsResponse(-1);
                            return;
                        }
                        productDetailsnventory.addProductDetails(productDetailsList);
                        // Reached only after both queries, so the caller sees one inventory
                        // holding both product types.
                        productDetailsInappSubsResponseListener.onProductDetailsResponse(productDetailsnventory);
                    }
                });
            }
        });
    }

    /**
     * 購入済み情報の取得
     *
     * @param productIdList         プロダクトIDの一覧
     */
    public void queryPurchases(final ArrayList<String> productIdList, final CheckPurchasedResponseListener checkPurchasedResponseListener) {

        PurchaseLogger.logDebug("queryPurchases");

        // Both in-app and subscription purchases are read before the JSON is built; this path has
        // no failure callback, so a failed store query just yields products marked as not
        // purchased.
        queryPurchasesAlreadyOwnedAsync(productIdList, new PurchaseInappSubsResponseListener() {
            @Override
            public void onQueryPurchasesResponse(PurchaseBillingInventory purchaseInventory) {
                // The result maps each requested ID to an object with purchased, purchaseData and
                // dataSignature. Example: for ["coin"] with no owned purchase, the result is
                // {"coin":{"purchased":false,"purchaseData":"","dataSignature":""}}.
                JSONObject json = new JSONObject();
                try {
                    for (String productId : productIdList) {
                        JSONObject purchaseJson = new JSONObject();
                        boolean purchased = false;
                        String purchaseData = "";
                        String dataSignature = "";
                        // The defaults stay empty strings for IDs with no owned purchase, so every
                        // requested ID appears in the JSON even when not owned.
                        if (purchaseInventory.hasPurchase(productId)) {
                            purchased = true;
                            // The raw purchase JSON and its signature are passed on together, so
                            // the receiver can check one against the other.
                            purchaseData = purchaseInventory.getPurchase(productId).getOriginalJson();
                            dataSignature = purchaseInventory.getPurchase(productId).getSignature();
                        }
                        purchaseJson.put("purchased", purchased);
                        purchaseJson.put("purchaseData", purchaseData);
                        purchaseJson.put("dataSignature", dataSignature);
                        // A duplicate ID in the list overwrites its earlier entry with the same
                        // content.
                        json.put(productId, purchaseJson);
                    }
                    checkPurchasedResponseListener.onCheckPurchasedResponse(json);
                } catch (JSONException e) {
                    // 101 is the only failure this method reports, and only when JSON building
                    // throws.
                    checkPurchasedResponseListener.onFailedCheckPurchasedResponse(101);
                }
            }
        });
    }

    /**
     * 課金アイテムの購入情報を取得
     *
     * @param productList           プロダクトIDの一覧
     * @param productType           プロダクトの種類
     */
    private void queryPurchasesAsync(final List<String> productList, @BillingClient.ProductType String productType, final PurchasesResponseListener purchasesResponseListener) {

        // Filled only on an OK response, so any other result hands the callback an empty list
        // alongside the BillingResult.
        final List<Purchase> purchaseList = new ArrayList<>();
        // The store returns every purchase it holds for the account of this product type, and the
        // loop below narrows them to the requested IDs.
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(productType)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse (BillingResult billingResult,
                                                          List<Purchase> purchases) {
                        if ((billingResult.getResponseCode() == BillingResponseCode.OK) && !purchases.isEmpty()) {
                            for (String productId : productList) {
                                for (Purchase purchase : purchases) {
                                    // Only the first product ID of each purchase is compared, so a
                                    // purchase covering several products matches through its first
                                    // one only. Output follows the order of productList: IDs
                                    // ["a","b"] against purchases [P(b), P(a)] give [P(a), P(b)],
                                    // and an ID listed twice adds its purchase twice.
                                    if (productId.equals(purchase.getProducts().get(0))) {
                                        purchaseList.add(purchase);
                                    }
                                }
                            }
                        }
                        // Called on every response, OK or not, so the chained caller always
                        // continues.
                        purchasesResponseListener.onQueryPurchasesResponse(billingResult, purchaseList);
                    }
                }
        );
    }

    /**
     * 購入済みアイテムの購入情報を取得（inapp・subs）
     *
     * @param productList         プロダクトIDの一覧
     */
    private void queryPurchasesAlreadyOwnedAsync(final List<String> productList, final PurchaseInappSubsResponseListener purchaseInappSubsResponseListener) {

        // Neither callback checks the BillingResult; a failed query just contributes an empty
        // list, so the caller always gets an inventory, possibly an empty one.
        queryPurchasesAsync(productList, BillingClient.ProductType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult,
                                                 List<Purchase> purchaseList) {
                final PurchaseBillingInventory purchaseInventory = new PurchaseBillingInventory();
                purchaseInventory.addPurchase(purchaseList);

                // The subscription query starts only after the in-app results are stored, adding
                // into the same inventory.
                queryPurchasesAsync(productList, BillingClient.ProductType.SUBS, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> purchaseList) {
                        purchaseInventory.addPurchase(purchaseList);
                        purchaseInappSubsResponseListener.onQueryPurchasesResponse(purchaseInventory);
                    }
                });
            }
        });
    }

    /**
     * 課金アイテムの購入履歴を取得
     *
     * @param productList           プロダクトIDの一覧
     * @param productType           プロダクトの種類
     */
    private void queryPurchaseHistoryAsync(final List<String> productList, @BillingClient.ProductType String productType, final PurchaseHistoryResponseListener purchaseHistoryResponseListener) {

        mBillingClient.queryPurchaseHistoryAsync(
                QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(productType)
                        .build(),
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                          List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        // Unlike queryPurchasesAsync, the list is built whatever the response
                        // code, from whatever record list arrived.
                        List<PurchaseHistoryRecord> purchaseHistorystList = new ArrayList<>();
                        for (String productId : productList) {
                            for (PurchaseHistoryRecord purchaseHistory : purchaseHistoryRecordList) {
                                // The break keeps at most one record per requested ID, the first
                                // in the order the store returned them; as in the purchase filter,
                                // only the first product ID of each record is compared.
                                if (productId.equals(purchaseHistory.getProducts().get(0))) {
                                    purchaseHistorystList.add(purchaseHistory);
                                    break;
                                }
                            }
                        }
                        purchaseHistoryResponseListener.onPurchaseHistoryResponse(billingResult, purchaseHistorystList);
                    }
                }
        );
    }

    /**
     * 課金アイテムの購入履歴を取得（inapp・subs）
     *
     * @param productList         プロダクトIDの一覧
     */
    public void queryPurchaseHistoryAlreadyOwnedAsync(final List<String> productList, final PurchaseHistoryInappSubsResponseListener purchaseHistoryInappSubsResponseListener) {

        // Two-step history lookup, in-app then subscriptions, merged into one inventory;
        // launchBillingFlow uses it to recover a signature that a live purchase lacks.
        queryPurchaseHistoryAsync(productList, BillingClient.ProductType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse (BillingResult billingResult,
                                                   List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                // Negative response codes end the chain with -1; other codes continue with the
                // filtered records.
                if (billingResult.getResponseCode() < BillingResponseCode.OK) {
                    purchaseHistoryInappSubsResponseListener.onFailedPurchaseHistoryResponse(-1);
                    return;
                }

                final PurchaseBillingInventory purchaseHistoryRecordInventory = new PurchaseBillingInventory();
                purchaseHistoryRecordInventory.addPurchaseHistoryRecord(purchaseHistoryRecordList);

                queryPurchaseHistoryAsync(productList, BillingClient.ProductType.SUBS, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                          List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        // A subscription-side failure drops the in-app records already collected.
                        if (billingResult.getResponseCode() < BillingResponseCode.OK) {
                            purchaseHistoryInappSubsResponseListener.onFailedPurchaseHistoryResponse(-1);
                            return;
                        }
                        purchaseHistoryRecordInventory.addPurchaseHistoryRecord(purchaseHistoryRecordList);
                        purchaseHistoryInappSubsResponseListener.onPurchaseHistoryResponse(purchaseHistoryRecordInventory);
                    }
                });
            }
        });
    }

    /**
     * 課金（購入）処理（非同期処理）
     *
     * @param productId          商品ID
     * @param uniqueId            ユニークID
     * @param activity              アクティビティ
     */
    public void launchBillingFlow(final String productId, final String uniqueId, final Activity activity, final PurchasedResponseListener purchasedResponseListener) {

        // Wraps the internal flow: restore is true when the product was already owned and no
        // purchase screen was shown, and false when the result came back from the billing flow.
        launchBillingFlow(productId, uniqueId, activity,new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(PurchaseBillingInventory purchaseInventory, boolean restore) {

                PurchaseLogger.logDebug(String.format("launchBillingFlow:purchaseInventory.getPurchase(productId).getOriginalJson=%s", purchaseInventory.getPurchase(productId).getOriginalJson()));
                PurchaseLogger.logDebug(String.format("launchBillingFlow:purchaseInventory.getPurchase(productId).getSignature=%s", purchaseInventory.getPurchase(productId).getSignature()));
                PurchaseLogger.logDebug(String.format("launchBillingFlow:restore=%s", restore));

                // Only the PURCHASED and PENDING states produce a callback; any other state leaves
                // the listener without a response.
                if (purchaseInventory.getPurchase(productId).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // An empty purchase JSON fails with code 1, as there is no purchase data to
                    // hand to the caller.
                    if (purchaseInventory.getPurchase(productId).getOriginalJson().isEmpty()) {
                        purchasedResponseListener.onFailedPurchasedResponse(1);
                    }
                    // 署名が空の場合は購入履歴の署名を利用
                    else if (purchaseInventory.getPurchase(productId).getSignature().isEmpty()) {
                        // With an empty signature, the history records are fetched and their
                        // signature is used instead, but only from the record whose purchase token
                        // matches this purchase.
                        queryPurchaseHistoryAlreadyOwnedAsync(Arrays.asList(productId), new PurchaseHistoryInappSubsResponseListener() {
                            @Override
                            public void onPurchaseHistoryResponse(PurchaseBillingInventory purchaseHistoryRecordInventory) {

                                PurchaseLogger.logDebug(String.format("launchBillingFlow:purchaseHistoryRecordInventory.getPurchaseHistoryRecord(productId).getOriginalJson=%s", purchaseHistoryRecordInventory.getPurchaseHistoryRecord(productId).getOriginalJson()));
                                PurchaseLogger.logDebug(String.format("launchBillingFlow:purchaseHistoryRecordInventory.getPurchaseHistoryRecord(productId).getSignature=%s", purchaseHistoryRecordInventory.getPurchaseHistoryRecord(productId).getSignature()));

                                // The token comparison ties the history record to this exact
                                // purchase; if the tokens differ, neither listener method is
                                // called.
                                if (purchaseInventory.getPurchase(productId).getPurchaseToken().equals(purchaseHistoryRecordInventory.getPurchaseHistoryRecord(productId).getPurchaseToken())) {
                                    purchasedResponseListener.onPurchasedResponse(
                                            purchaseInventory.getPurchase(productId).getOriginalJson(),
                                            purchaseHistoryRecordInventory.getPurchaseHistoryRecord(productId).getSignature(),
                                            restore);
                                }
                            }

                            @Override
                            public void onFailedPurchaseHistoryResponse(int errorCode) {
                                // Any history failure, whatever its code, is reported as
                                // BillingResponseCode.ERROR.
                                purchasedResponseListener.onFailedPurchasedResponse(BillingResponseCode.ERROR);
                            }
                        });
                    } else {
                        // Usual case: the purchase JSON and signature are both present and are
                        // passed through with the restore flag.
                        purchasedResponseListener.onPurchasedResponse(
                                purchaseInventory.getPurchase(productId).getOriginalJson(),
                                purchaseInventory.getPurchase(productId).getSignature(),
                                restore);
                    }
                }else if(purchaseInventory.getPurchase(productId).getPurchaseState() == Purchase.PurchaseState.PENDING){
                    PurchaseLogger.logInfo("PURCHASE_PENDING", "onPurchasesUpdated() - purchase pending flow : "+ purchaseInventory.getPurchase(productId).getPurchaseState());
                    // A pending purchase is not yet completed, so it is reported through the
                    // failure path with code 60.
                    purchasedResponseListener.onFailedPurchasedResponse(60);
                }
            }

            @Override
            public void onFailedPurchasesUpdated(int errorCode) {
                purchasedResponseListener.onFailedPurchasedResponse(errorCode);
            }
        });
    }

    /**
     * 課金（購入）処理
     *
     * @param productId          商品ID
     * @param uniqueId             ユニークID
     * @param activity               アクティビティ
     */
    private void launchBillingFlow(final String productId, final String uniqueId, final Activity activity, final PurchasesUpdatedListener purchasesUpdatedListener) {

        PurchaseLogger.logDebug("launchBillingFlow");

        // Stored before anything else, because onPurchasesUpdated, which the store calls after the
        // purchase screen, has no other way to reach this listener.
        mPurchasesUpdatedListener = purchasesUpdatedListener;

        // Owned purchases are checked first, so a product already held is returned as a restore
        // instead of opening a second purchase.
        queryPurchasesAlreadyOwnedAsync(Arrays.asList(productId), new PurchaseInappSubsResponseListener() {
            @Override
            public void onQueryPurchasesResponse(PurchaseBillingInventory purchaseInventory) {

                // Here the passed listener is called directly with restore set to true, and the
                // billing flow is never launched.
                if (purchaseInventory.hasPurchase(productId)) {
                    purchasesUpdatedListener.onPurchasesUpdated(purchaseInventory, true);
                    return;
                }

                querySkuDetailsInappSubsAsync(Arrays.asList(productId), new ProductDetailsInappSubsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(PurchaseBillingInventory productDetailsInventory) {

                        // An ID that neither query returned cannot be bought, so the flow ends
                        // with ERROR.
                        if (!productDetailsInventory.hasDetails(productId)) {
                            mPurchasesUpdatedListener.onFailedPurchasesUpdated(BillingResponseCode.ERROR);
                            return;
                        }

                        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        // Subscriptions need an offer token, and the first offer of the product is
                        // always used; in-app products are sent with their details alone.
                        if(BillingClient.ProductType.SUBS.equals(productDetailsInventory.getProductDetails(productId).getProductType()))
                            productDetailsParamsList.add(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetailsInventory.getProductDetails(productId))
                                            .setOfferToken(productDetailsInventory.getProductDetails(productId).getSubscriptionOfferDetails().get(0).getOfferToken())
                                            .build()
                            );
                        else
                            productDetailsParamsList.add(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetailsInventory.getProductDetails(productId))
                                            .build()
                            );
                        builder.setProductDetailsParamsList(productDetailsParamsList).setObfuscatedAccountId(uniqueId);

                        // Opens the store purchase screen; the outcome arrives later in
                        // onPurchasesUpdated, not here.
                        mBillingClient.launchBillingFlow(activity, builder.build());
                    }

                    @Override
                    public void onFailedProductDetailsResponse(int errorCode) {
                        // Detail failures, such as the -1 from a negative response code, go to the
                        // stored listener.
                        mPurchasesUpdatedListener.onFailedPurchasesUpdated(errorCode);
                    }
                });
            }
        });
    }

    /**
     * ビリング完了後に課金アイテムの消費＆（非消費アイテムの）承認を行うメソッド
     *
     * @param productId                   プロダクトID
     * @param consumable                    消費型アイテムかどうか？
     */
    public void ConsumeAcknowledgePurchase(final String productId, final boolean consumable, final FinishPurchaseResponseListener finishPurchaseResponseListener) {

        PurchaseLogger.logDebug("ConsumeAcknowledgePurchase");

        // Details are fetched first so the product type is known, then the current purchase is
        // read; both are needed to choose between consume and acknowledge.
        querySkuDetailsInappSubsAsync(Arrays.asList(productId), new ProductDetailsInappSubsResponseListener() {
            @Override
            public void onProductDetailsResponse(PurchaseBillingInventory productDetailsnventory) {

                queryPurchasesAlreadyOwnedAsync(Arrays.asList(productId), new PurchaseInappSubsResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(PurchaseBillingInventory purchaseInventory) {

                        // Only a purchase the store still lists can be finished; otherwise an
                        // error is logged and the caller is released.
                        if (purchaseInventory.hasPurchase(productId)) {
                            PurchaseLogger.logDebug(String.format("ConsumeAcknowledgePurchase:purchaseInventory.getPurchase(productId).getProducts=%s", purchaseInventory.getPurchase(productId).getProducts().get(0)));
                            PurchaseLogger.logDebug(String.format("ConsumeAcknowledgePurchase:purchaseInventory.getPurchase(productId).getPurchaseState=%s", purchaseInventory.getPurchase(productId).getPurchaseState()));
                            PurchaseLogger.logDebug(String.format("ConsumeAcknowledgePurchase:purchaseInventory.getPurchase(productId).isAcknowledged=%s", purchaseInventory.getPurchase(productId).isAcknowledged()));

                            if (purchaseInventory.getPurchase(productId).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // Choice per case: a consumable in-app item is consumed, while a
                                // consumable subscription or any non-consumable is acknowledged.
                                // Example: consumable=true with type subs skips this branch, and
                                // the next condition sends it to acknowledgePurchase.
                                if (consumable && productDetailsnventory.getProductDetails(productId).getProductType().equals(BillingClient.ProductType.INAPP)) {
                                    consumeAsync(purchaseInventory.getPurchase(productId).getPurchaseToken(), new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(BillingResult billingResult,
                                                                      String outToken) {
                                            // Only negative codes are logged, always with the
                                            // ERROR code rather than the actual one; the finish
                                            // callback runs either way.
                                            if(billingResult.getResponseCode() < BillingResponseCode.OK)
                                                PurchaseLogger.logError("PURCHASE_ERROR_CONSUME", String.valueOf(BillingResponseCode.ERROR));
                                            finishPurchaseResponseListener.onFinishPurchaseResponse();
                                        }
                                    });
                                } else if (!consumable || productDetailsnventory.getProductDetails(productId).getProductType().equals(BillingClient.ProductType.SUBS)) {
                                    // Acknowledging without consuming leaves the item owned, so it
                                    // keeps appearing in later owned-purchase queries.
                                    acknowledgePurchase(purchaseInventory.getPurchase(productId).getPurchaseToken(), new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                            if(billingResult.getResponseCode() < BillingResponseCode.OK)
                                                PurchaseLogger.logError("PURCHASE_ERROR_ACKNOWLEDGE", String.valueOf(BillingResponseCode.ERROR));
                                            finishPurchaseResponseListener.onFinishPurchaseResponse();
                                        }
                                    });
                                }
                            }else if(purchaseInventory.getPurchase(productId).getPurchaseState() == Purchase.PurchaseState.PENDING){
                                // A pending purchase is left untouched and logged with 60, and a
                                // later call can finish it once its state becomes PURCHASED.
                                PurchaseLogger.logInfo("PURCHASE_ERROR_PENDING", String.valueOf(60));
                                finishPurchaseResponseListener.onFinishPurchaseResponse();
                            }
                        }else{
                            PurchaseLogger.logError("PURCHASE_ERROR_UNKNOWN", String.valueOf(BillingResponseCode.ERROR));
                            finishPurchaseResponseListener.onFinishPurchaseResponse();
                        }
                    }
                });
            }
            @Override
            public void onFailedProductDetailsResponse(int errorCode) {
                // On a detail failure only a log line is written; finishPurchaseResponseListener
                // is not called on this path.
                PurchaseLogger.logError("PURCHASE_ERROR_UNKNOWN", String.valueOf(BillingResponseCode.ERROR));
            }
        });
    }

    // ビリング完了後の処理からキックされるコールバック
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        PurchaseLogger.logDebug("onPurchasesUpdated");

        // Called by BillingClient for the flow started in launchBillingFlow; every branch reports
        // to mPurchasesUpdatedListener, which that method must have set.
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            // An OK result with no purchases is still treated as an error, because the caller
            // expects the bought item.
            if (!purchases.isEmpty()) {
                PurchaseBillingInventory purchaseInventory = new PurchaseBillingInventory();
                purchaseInventory.addPurchase(purchases);
                // restore is false, marking this as a fresh purchase from the flow rather than the
                // owned-purchase shortcut.
                mPurchasesUpdatedListener.onPurchasesUpdated(purchaseInventory, false);
            }else{
                mPurchasesUpdatedListener.onFailedPurchasesUpdated(BillingResponseCode.ERROR);
            }
        } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            PurchaseLogger.logDebug("onPurchasesUpdated() - user cancelled the purchase flow - skipping: "+ billingResult.getResponseCode());
            // Cancellation and already-owned keep their own codes, so the caller can tell them
            // apart from ERROR.
            mPurchasesUpdatedListener.onFailedPurchasesUpdated(BillingResponseCode.USER_CANCELED);
        } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
            // 既に購入済みのアイテムの場合
            PurchaseLogger.logInfo("PURCHASE_ALREADY_OWNED", "onPurchasesUpdated() - user owned the purchase flow: "+ billingResult.getResponseCode());
            mPurchasesUpdatedListener.onFailedPurchasesUpdated(BillingResponseCode.ITEM_ALREADY_OWNED);
        } else {
            PurchaseLogger.logError("PURCHASE_ERROR_UNKNOWN", "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
            // Every other code collapses to ERROR; the real code appears only in the log.
            mPurchasesUpdatedListener.onFailedPurchasesUpdated(BillingResponseCode.ERROR);
        }
    }

    /** 課金アイテムの消費*/
    private void consumeAsync(String purchaseToken, final ConsumeResponseListener consumeResponseListener){

        PurchaseLogger.logDebug("consumeAsync");

        // The token identifies the purchase to consume, and the wrapper forwards the result
        // unchanged.
        ConsumeParams.Builder builder = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken);
        mBillingClient.consumeAsync(builder.build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult,
                                          String s) {

                consumeResponseListener.onConsumeResponse(billingResult, s);
            }
        });
    }

    /** 非消費アイテムの承認*/
    private void acknowledgePurchase(String purchaseToken, final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener){

        PurchaseLogger.logDebug("acknowledgePurchase");

        // Same pattern as consumeAsync, applied to the acknowledge request.
        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken);
        mBillingClient.acknowledgePurchase(builder.build(), new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                acknowledgePurchaseResponseListener.onAcknowledgePurchaseResponse(billingResult);
            }
        });
    }

    /** BillingClientとの接続*/
    public void connectBillingClientService(final BillingClientListener billingClientStateListener) {

        PurchaseLogger.logDebug("connectBillingClientService");

        // Init must have stored a context, otherwise the client cannot be built; this is reported
        // as 100.
        if (!mIsInit) {
            billingClientStateListener.failedListener(100);
            return;
        }

        // Rejects a second connect while a client exists or a connect is in progress, reported as
        // 102.
        if (mIsConnecting) {
            billingClientStateListener.failedListener(102);
            return;
        }

        // Set before the asynchronous connect, so a call arriving in the meantime is rejected.
        mIsConnecting = true;
        // This object is the purchases listener, so purchase-flow results come back to
        // onPurchasesUpdated; enablePendingPurchases lets PENDING purchases be delivered.
        mBillingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // Any non-OK setup result is reported as ERROR, not as its actual code.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    billingClientStateListener.stateListener();
                } else {
                    billingClientStateListener.failedListener(BillingResponseCode.ERROR);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

                // A lost connection is reported as -1; mIsConnecting stays true, so
                // disconnectBillingClientService must run before a new connect can succeed.
                billingClientStateListener.failedListener(-1);
            }
        });
    }

    /**
     * BillingClientとの接続を終了する為のメソッド
     */
    public void disconnectBillingClientService() {

        PurchaseLogger.logDebug("disconnectBillingClientService");

        // With no client, the flags are left as they are.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
            // Clearing the flag allows the next connectBillingClientService call to build a fresh
            // client.
            mIsConnecting = false;
        }
    }

    /**
     * Internal result of a purchase flow, shared between the private launchBillingFlow and
     * onPurchasesUpdated; restore is true when an already-owned purchase was found.
     */
    private interface PurchasesUpdatedListener {

        void onPurchasesUpdated(PurchaseBillingInventory purchaseInventory, boolean restore);

        void onFailedPurchasesUpdated(int errorCode);
    }

    /**
     * Merged in-app and subscription details, or a failure code.
     */
    private interface ProductDetailsInappSubsResponseListener {

        void onProductDetailsResponse(PurchaseBillingInventory productDetailsInventory);

        void onFailedProductDetailsResponse(int errorCode);
    }

    /**
     * Merged owned purchases, with no failure method, since failed queries produce an empty
     * inventory instead.
     */
    private interface PurchaseInappSubsResponseListener {

        void onQueryPurchasesResponse(PurchaseBillingInventory purchaseInventory);
    }

    /**
     * Merged history records, or -1 when either history query fails.
     */
    private interface PurchaseHistoryInappSubsResponseListener {

        void onPurchaseHistoryResponse(PurchaseBillingInventory purchaseHistoryRecordInventory);

        void onFailedPurchaseHistoryResponse(int errorCode);
    }

    /**
     * Connection outcome: stateListener once setup is OK, or failedListener with 100, 102, ERROR
     * or -1.
     */
    public interface BillingClientListener {

        void stateListener();

        void failedListener(int errorCode);
    }

    /**
     * Product details as JSON, or -1 on failure.
     */
    public interface ProductsResponseListener {

        void onProductsResponse(JSONObject json);

        void onFailedProductsResponse(int errorCode);
    }

    /**
     * Per-ID ownership JSON, or 101 when it could not be built.
     */
    public interface CheckPurchasedResponseListener {

        void onCheckPurchasedResponse(JSONObject json);

        void onFailedCheckPurchasedResponse(int errorCode);
    }

    /**
     * Purchase JSON with its signature and restore flag, or a failure code such as 1, 60, a
     * passed-through billing response code, or ERROR.
     */
    public interface PurchasedResponseListener {

        void onPurchasedResponse(String purchaseDataJson, String dataSignature, boolean restore);

        void onFailedPurchasedResponse(int errorCode);
    }

    /**
     * Called when finishing ends, whether or not the consume or acknowledge succeeded.
     */
    public interface FinishPurchaseResponseListener {

        void onFinishPurchaseResponse();
    }

}
