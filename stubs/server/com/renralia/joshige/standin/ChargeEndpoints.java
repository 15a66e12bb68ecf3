package com.renralia.joshige.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's charge pages (the game's server can't be had here): the purchase detail
 * page with its charge request link, the charge response page that the app posts a Google Play
 * purchase to (answered with the completion notice that the app intercepts), and the purchase
 * completion page (the call_back). It keeps per user (sns id) the items granted and the purchase
 * tokens already granted. It checks no signature (it has no key): a purchase comes only from the
 * billing stand-in, which makes one only on a test's own call.
 */
public final class ChargeEndpoints {

	private static final String NOTICE = "http://joshige/coinChargeCompNotify";

	// 終了通知の result（JsgChargeHelper の定義と同じ値）
	private static final int RESULT_SUCCESS = 1;
	private static final int RESULT_ERROR_SIGNATURE = 2;
	private static final int RESULT_ERROR_PARAM = 3;
	private static final int RESULT_HAVING_ITEM = 6;

	private static final Map<String, List<String>> granted = new HashMap<>();
	private static final Set<String> grantedTokens = new HashSet<>();
	private static int chargeInfoCount = 0;

	private ChargeEndpoints() {
	}

	static void register(StandInServer s) {
		for (String env : new String[] { "/", "/test/", "/pretest/" }) {
			s.route(env + "joshige/charge/chargeStartResponse", ChargeEndpoints::chargeResponse);
			s.route(env + "joshige/finish_purchase", ChargeEndpoints::finishPurchase);
			s.route(env + "site/confirm_purchase_detail", ChargeEndpoints::purchaseDetail);
		}
	}

	/** The product ids granted to this user, in order. */
	public static synchronized List<String> granted(String snsId) {
		return new ArrayList<>(granted.getOrDefault(snsId, new ArrayList<>()));
	}

	/** Purchase detail page: ?sns_id=&list_id= ; its button is the charge request the app intercepts. */
	private static void purchaseDetail(HttpExchange exchange) throws IOException {
		Map<String, String> params = StandInServer.params(exchange);
		String chargeInfoId;
		synchronized (ChargeEndpoints.class) {
			chargeInfoId = String.valueOf(++chargeInfoCount);
		}
		String request = "http://joshige/chargeRequest?u_charge_info_id=" + chargeInfoId
				+ "&sns_id=" + encode(params.getOrDefault("sns_id", ""))
				+ "&list_id=" + encode(params.getOrDefault("list_id", ""))
				+ "&call_back=" + encode(callBack(exchange, params.getOrDefault("sns_id", "")));
		StandInServer.send(exchange, 200, "text/html", "<html><body><h1>購入確認</h1>"
				+ "<a href=\"" + request.replace("&", "&amp;") + "\">購入する</a></body></html>");
	}

	/**
	 * Charge response: the app posts u_charge_info_id, sns_id, signed_data (the purchase data),
	 * signature_data, app_id and product_id. The answer is a redirect to the completion notice with
	 * the result: 1 granted now, 6 granted before (same purchase token), 2 no signature, 3 no or
	 * unreadable purchase data, a purchase that is not paid or an unknown user.
	 */
	private static void chargeResponse(HttpExchange exchange) throws IOException {
		Map<String, String> params = StandInServer.params(exchange);
		String snsId = params.getOrDefault("sns_id", "");
		int result = grant(snsId, params.getOrDefault("signed_data", ""), params.getOrDefault("signature_data", ""));
		StandInServer.redirect(exchange, NOTICE + "?u_charge_info_id=" + encode(params.getOrDefault("u_charge_info_id", ""))
				+ "&sns_id=" + encode(snsId)
				+ "&call_back=" + encode(callBack(exchange, snsId))
				+ "&result=" + result);
	}

	private static synchronized int grant(String snsId, String signedData, String signature) {
		if (signedData.isEmpty() || StandInState.userBySnsId(snsId) == null) {
			return RESULT_ERROR_PARAM;
		}
		String productId;
		String token;
		try {
			JSONObject purchase = new JSONObject(signedData);
			productId = purchase.optString("productId");
			token = purchase.optString("purchaseToken");
			if (productId.isEmpty() || token.isEmpty() || purchase.optInt("purchaseState", -1) != 0) {
				return RESULT_ERROR_PARAM;
			}
		} catch (JSONException e) {
			return RESULT_ERROR_PARAM;
		}
		if (signature.isEmpty()) {
			return RESULT_ERROR_SIGNATURE;
		}
		if (!grantedTokens.add(token)) {
			return RESULT_HAVING_ITEM;
		}
		granted.computeIfAbsent(snsId, k -> new ArrayList<>()).add(productId);
		return RESULT_SUCCESS;
	}

	/** Purchase completion page (the call_back): the items that the user holds. */
	private static void finishPurchase(HttpExchange exchange) throws IOException {
		String snsId = StandInServer.params(exchange).getOrDefault("sns_id", "");
		StandInServer.send(exchange, 200, "text/html", "<html><body><h1>購入手続き完了</h1><p>"
				+ String.join("<br>", granted(snsId)) + "</p></body></html>");
	}

	/** The completion page on the same server and environment as the request. */
	private static String callBack(HttpExchange exchange, String snsId) {
		String path = exchange.getRequestURI().getPath();
		String env = path.startsWith("/test/") ? "test/" : path.startsWith("/pretest/") ? "pretest/" : "";
		return "http://localhost:" + StandInServer.PORT + "/" + env + "joshige/finish_purchase?sns_id=" + encode(snsId);
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
