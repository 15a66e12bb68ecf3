/*
 * Bridges a caller that speaks JSON strings to the `Purchase` singleton. Calls parse product-id
 * arrays, then forward to `Purchase.sharedManager()` on the activity's UI thread. The singleton's
 * listener results come back as `JSONObject`s through the supplied callbacks. The constructor
 * installs the shared listener, so constructing another instance replaces it. Parse errors and
 * listener failures both reach the failed callback.
 */
package com.renralia.joshige.common.purchase;

import android.app.Activity;

import com.renralia.joshige.common.purchase.intreface.PurchaseFailedCallback;
import com.renralia.joshige.common.purchase.intreface.PurchaseGetProductsCallback;
import com.renralia.joshige.common.purchase.intreface.PurchaseSuccessCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasePlugin {

	private final PurchaseFailedCallback failedCallback;

	public PurchasePlugin(
			final PurchaseSuccessCallback successCallback,
			PurchaseFailedCallback failedCallback) {
		this.failedCallback = failedCallback;
		// The listener is a field on the shared manager, and results for check, purchase, finish
		// and failure all arrive through it.
		Purchase.sharedManager().listener = new Purchase.PurchaseListener() {
			@Override
			public void checkPurchasedListener(String results) {
				PurchaseLogger.logDebug(String.format("checkPurchasedListener:%s",
														results));
				JSONObject json = new JSONObject();
				try {
					// If `results` is not valid JSON, the exception is swallowed and the callback
					// still fires with an empty object lacking a "results" key.
					JSONObject jsonResults = new JSONObject(results);
					
					json.put("results", jsonResults);
				} catch (JSONException e) {
				}
				successCallback.callbackCheckPurchased(json);
			}
			@Override
			public void purchasedListener(String productId, String purchaseData,
											String dataSignature, boolean restored) {
				PurchaseLogger.logDebug(String.format("purchasedListener:" +
						"productId=%s, purchaseData=%s, dataSignature=%s, restore=%b",
						productId, purchaseData, dataSignature, restored));
				JSONObject json = new JSONObject();
				try {
					json.put("productId", productId);
					json.put("purchaseData", purchaseData);
					json.put("dataSignature", dataSignature);
					// The `restored` flag is stored under the key "restore".
					json.put("restore", restored);
				} catch (JSONException e) {
				}
				successCallback.callbackPurchased(json);
			}
			@Override
			public void finishPurchaseListener() {
				successCallback.callbackFinishPurchase();
			}
			@Override
			public void failedListener(int errorCode) {
				returnFailed(errorCode);
			}
		};
	}

	public void initPurchase(boolean gameFlg, final Activity activity) {
		Purchase.sharedManager().initPurchase(activity, gameFlg);
	}

	public void getProducts(final String productIds, final Activity activity,
							final PurchaseGetProductsCallback productsCallback) {
		// This is reassigned on every `getProducts` call, so if requests overlap, each response
		// goes to the most recently supplied `productsCallback`.
		Purchase.sharedManager().productsListener =
				new Purchase.PurchaseGetProductsListener() {
				@Override
				public void getProductsListener(String products) {
					PurchaseLogger.logDebug(String.format("getProductsListener:%s",
															products));
					JSONObject json = new JSONObject();
					try {
						// An unparseable `products` string leaves `json` empty, and the callback
						// still fires.
						JSONObject jsonProducts = new JSONObject(products);
						
						json.put("products", jsonProducts);
					} catch (JSONException e) {
					}
					productsCallback.callbackGetProducts(json);
				}
			};
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ArrayList<String> ids = new ArrayList<String>();
				try {
					// `productIds` must be a JSON array of strings; for example, `["a","b"]`
					// yields ids `[a, b]`. Otherwise error 101 is reported and no request is made.
					JSONArray jsonArray = new JSONArray(productIds);
					for (int i = 0; i < jsonArray.length(); i++) {
						ids.add(jsonArray.getString(i));
					}
				} catch (JSONException e) {
					returnFailed(101);
					return;
				}
				Purchase.sharedManager().getProducts(ids, activity);
			}
		});
	}

	public void checkPurchased(final String productIds,
								final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ArrayList<String> ids = new ArrayList<String>();
				try {
					// The parsing rules match those in `getProducts`: a malformed array reports
					// 101 and skips `checkPurchased`.
					JSONArray jsonArray = new JSONArray(productIds);
					for (int i = 0; i < jsonArray.length(); i++) {
						ids.add(jsonArray.getString(i));
					}
				} catch (JSONException e) {
					returnFailed(101);
					return;
				}
				Purchase.sharedManager().checkPurchased(ids, activity);
			}
		});
	}

	public void startPurchase(final String productId, final String uniqueId,
								final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// No local validation is done; any failure is reported later through
				// `failedListener`.
				Purchase.sharedManager().startPurchase(productId, uniqueId, activity);
			}
		});
	}

	public void finishPurchase(final String productId, final boolean consume,
								final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Purchase.sharedManager().finishPurchase(productId, consume, activity);
			}
		});
	}

	/**
	 * Wraps `errorCode` as `{"errorCode": n}`. This covers both the local parse code 101 and codes
	 * passed in by `failedListener`.
	 */
	private void returnFailed(int errorCode) {
		JSONObject json = new JSONObject();
		try {
			json.put("errorCode", errorCode);
		} catch (JSONException e) {
		}
		failedCallback.callbackFailed(json);
	}

}
