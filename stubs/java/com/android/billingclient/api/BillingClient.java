/*
 * Connection is a plain flag set by startConnection, which posts OK at once. Play Billing instead
 * binds to the Play service, can report a setup error, and may later call
 * onBillingServiceDisconnected, which this stub never calls.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's client (the library is not served here), with only the
 * members the app calls and Google's constant values. It talks to StandInPlayStore, the stand-in
 * for the user's Play account, which answers unpaid unless a test's own call set an outcome:
 * nothing is owned, and a purchase flow ends as USER_CANCELED. Every callback runs on the main
 * looper, and every list handed to one is non-null.
 */
public class BillingClient {

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mPackageName;
    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private boolean mConnected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mPackageName = context.getPackageName();
        mPurchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context mContext;
        private boolean mPendingPurchasesEnabled;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder enablePendingPurchases() {
            mPendingPurchasesEnabled = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            if (mContext == null || mListener == null || !mPendingPurchasesEnabled) {
                throw new IllegalArgumentException("context, listener and pending purchases are required");
            }
            return new BillingClient(mContext, mListener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mConnected = true;
        mMainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        mConnected = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final int code = responseCode();
        final List<ProductDetails> list = code == BillingResponseCode.OK
                ? StandInPlayStore.productDetails(params.productList) : new ArrayList<>();
        mMainHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(code), list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final int code = responseCode();
        final List<Purchase> list = code == BillingResponseCode.OK
                ? StandInPlayStore.purchases(params.productType, mPackageName) : new ArrayList<>();
        mMainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(code), list));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, final PurchaseHistoryResponseListener listener) {
        final int code = responseCode();
        final List<PurchaseHistoryRecord> list = code == BillingResponseCode.OK
                ? StandInPlayStore.history(params.productType, mPackageName) : new ArrayList<>();
        mMainHandler.post(() -> listener.onPurchaseHistoryResponse(new BillingResult(code), list));
    }

    /**
     * The flow shows nothing: it ends at once with the outcome that a test set for it
     * (StandInPlayStore), by default USER_CANCELED, reported to the client's PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mConnected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final StandInPlayStore.FlowEnd end = StandInPlayStore.endFlow(params, mPackageName);
        mMainHandler.post(() -> mPurchasesUpdatedListener.onPurchasesUpdated(new BillingResult(end.responseCode), end.purchases));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final int code = mConnected ? StandInPlayStore.consume(params.purchaseToken) : BillingResponseCode.SERVICE_DISCONNECTED;
        mMainHandler.post(() -> listener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final int code = mConnected ? StandInPlayStore.acknowledge(params.purchaseToken) : BillingResponseCode.SERVICE_DISCONNECTED;
        mMainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    private int responseCode() {
        return mConnected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
    }
}
