package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the user's Google Play account behind the billing stand-in (BillingClient): what
 * the store offers, what the user owns, the purchase history, and how the next purchase flow ends.
 * It answers unpaid: nothing is owned and a purchase flow ends as USER_CANCELED. Only a test's own
 * call to one of the public methods sets another outcome; each purchase it makes carries the
 * purchase data of Google's form and no real signature (UNSIGNED: the stand-in has no key).
 * The store offers any product id as a one-time (INAPP) product, with no price it could know.
 */
public final class StandInPlayStore {

    /** the signature of every stand-in purchase: no signature at all */
    public static final String UNSIGNED = "unsigned-stand-in";

    private static final class Entry {
        final String productId;
        final String token;
        final String orderId;
        final String accountId;
        final long purchaseTime = System.currentTimeMillis();
        boolean pending;
        boolean acknowledged;
        boolean consumed;

        Entry(int number, String productId, String accountId, boolean pending) {
            this.productId = productId;
            this.token = "stand-in-token-" + UUID.randomUUID();
            this.orderId = "GPA.STAND-IN-" + number;
            this.accountId = accountId;
            this.pending = pending;
        }

        String json(String packageName) throws JSONException {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", pending ? 4 : 0);
            json.put("purchaseToken", token);
            json.put("obfuscatedAccountId", accountId);
            json.put("quantity", 1);
            json.put("acknowledged", acknowledged);
            return json.toString();
        }
    }

    static final class FlowEnd {
        final int responseCode;
        final List<Purchase> purchases;

        FlowEnd(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }
    }

    private static final List<Entry> sEntries = new ArrayList<>();
    private static int sNextResponseCode = BillingClient.BillingResponseCode.USER_CANCELED;
    private static boolean sNextPending;

    private StandInPlayStore() {
    }

    /* ---- a test's own calls ---- */

    /** Back to unpaid: nothing owned, no history, the next flow is cancelled. */
    public static synchronized void reset() {
        sEntries.clear();
        sNextResponseCode = BillingClient.BillingResponseCode.USER_CANCELED;
        sNextPending = false;
    }

    /** The next purchase flow ends paid. */
    public static synchronized void purchaseNext() {
        sNextResponseCode = BillingClient.BillingResponseCode.OK;
        sNextPending = false;
    }

    /** The next purchase flow ends pending (payment at a shop, not made yet). */
    public static synchronized void pendNext() {
        sNextResponseCode = BillingClient.BillingResponseCode.OK;
        sNextPending = true;
    }

    /** The next purchase flow ends with this BillingResponseCode and no purchase. */
    public static synchronized void failNext(int responseCode) {
        sNextResponseCode = responseCode;
        sNextPending = false;
    }

    /** Every pending purchase is paid now. */
    public static synchronized void completePending() {
        for (Entry entry : sEntries) {
            entry.pending = false;
        }
    }

    /** The user owns this product, paid and not consumed (e.g. a delivery that broke off). */
    public static synchronized void own(String productId) {
        sEntries.add(new Entry(sEntries.size() + 1, productId, "", false));
    }

    /** Whether the user holds this product unconsumed (paid or pending). */
    public static synchronized boolean owns(String productId) {
        return find(productId) != null;
    }

    /* ---- the billing client's side ---- */

    static synchronized List<ProductDetails> productDetails(List<QueryProductDetailsParams.Product> products) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : products) {
            if (BillingClient.ProductType.INAPP.equals(product.productType) && product.productId != null
                    && !product.productId.isEmpty()) {
                list.add(new ProductDetails(product.productId, BillingClient.ProductType.INAPP,
                        new ProductDetails.OneTimePurchaseOfferDetails(0, ""), null));
            }
        }
        return list;
    }

    static synchronized List<Purchase> purchases(String productType, String packageName) {
        List<Purchase> list = new ArrayList<>();
        if (BillingClient.ProductType.INAPP.equals(productType)) {
            for (Entry entry : sEntries) {
                if (!entry.consumed) {
                    list.add(purchase(entry, packageName));
                }
            }
        }
        return list;
    }

    /** The paid purchases ever made, consumed or not, the latest first. */
    static synchronized List<PurchaseHistoryRecord> history(String productType, String packageName) {
        // Lists every record, not only the latest per product as Play Billing does.
        List<PurchaseHistoryRecord> list = new ArrayList<>();
        if (BillingClient.ProductType.INAPP.equals(productType)) {
            for (int i = sEntries.size() - 1; i >= 0; i--) {
                Entry entry = sEntries.get(i);
                if (!entry.pending) {
                    try {
                        list.add(new PurchaseHistoryRecord(entry.json(packageName), UNSIGNED));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return list;
    }

    static synchronized FlowEnd endFlow(BillingFlowParams params, String packageName) {
        int responseCode = sNextResponseCode;
        boolean pending = sNextPending;
        sNextResponseCode = BillingClient.BillingResponseCode.USER_CANCELED;
        sNextPending = false;

        List<Purchase> purchases = new ArrayList<>();
        if (params.productDetailsParamsList.isEmpty()) {
            return new FlowEnd(BillingClient.BillingResponseCode.ERROR, purchases);
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (find(productId) != null) {
            return new FlowEnd(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, purchases);
        }
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Entry entry = new Entry(sEntries.size() + 1, productId, params.obfuscatedAccountId, pending);
            sEntries.add(entry);
            purchases.add(purchase(entry, packageName));
        }
        return new FlowEnd(responseCode, purchases);
    }

    static synchronized int consume(String token) {
        Entry entry = findToken(token);
        if (entry == null || entry.pending) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        entry.consumed = true;
        return BillingClient.BillingResponseCode.OK;
    }

    static synchronized int acknowledge(String token) {
        Entry entry = findToken(token);
        if (entry == null || entry.pending) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        entry.acknowledged = true;
        return BillingClient.BillingResponseCode.OK;
    }

    private static Entry find(String productId) {
        for (Entry entry : sEntries) {
            if (!entry.consumed && entry.productId.equals(productId)) {
                return entry;
            }
        }
        return null;
    }

    private static Entry findToken(String token) {
        for (Entry entry : sEntries) {
            if (!entry.consumed && entry.token.equals(token)) {
                return entry;
            }
        }
        return null;
    }

    private static Purchase purchase(Entry entry, String packageName) {
        try {
            return new Purchase(entry.json(packageName), UNSIGNED);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
