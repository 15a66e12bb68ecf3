package com.renralia.joshige.standin;

import com.renralia.joshige.standin.StandInState.User;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the JSG API (the game's server can't be had here), under /api/ (and /test/api/,
 * /pretest/api/), the web payment check on the site and the charge start log on the JSG pages.
 * Answers in the form that each app caller parses, computed from what was sent and the users of
 * {@link StandInState}:
 * <ul>
 * <li>POST game_start app_id, phone_identifier_key, vlink_key: a new user for the device; redirect
 * to ...?status=0&amp;call_back=&lt;start page&gt;&amp;sns_id= with the JSG_LOGIN_SESSION cookie.</li>
 * <li>POST recovery/confirm (same params): redirect to ...?send_data={"status","confirm_status"
 * ("0" the device has a user, "1" none),"sns_id"}.</li>
 * <li>POST terminal/regist app_id, terminal_key, vlink_key + session: redirect to ...?status=.</li>
 * <li>POST popup/list app_id + session: redirect to ...?send_data={"status","list":[ids]}.</li>
 * <li>POST app/version app_id, app_version: {"status","version","update_type"}.</li>
 * <li>POST session/check app_id, sns_id, call_kind + session, POST app/start app_id, sns_id,
 * app_start_time + session: {"status"}.</li>
 * <li>GET site/web_payment/check?sns_id=: WebPayment's JSON of the user's undelivered web
 * payments ({@link StandInState#addWebPayment}).</li>
 * <li>POST joshige/android_app/charge_start_history send_data={..."sns_id"...}: {"status"}.</li>
 * </ul>
 * Status "0" is success; "1" a missing parameter or an unknown user or session.
 */
public final class JsgApiEndpoints {

	private static final String[] ENVIRONMENTS = { "/", "/test/", "/pretest/" };
	private static final Pattern SNS_ID_IN_JSON = Pattern.compile("\"sns_id\"\\s*:\\s*\"([^\"]*)\"");

	private JsgApiEndpoints() {
	}

	static void register(StandInServer s) {
		for (String env : ENVIRONMENTS) {
			s.route(env + "api/game_start", JsgApiEndpoints::gameStart);
			s.route(env + "api/recovery/confirm", JsgApiEndpoints::recoveryConfirm);
			s.route(env + "api/terminal/regist", JsgApiEndpoints::terminalRegist);
			s.route(env + "api/popup/list", JsgApiEndpoints::popupList);
			s.route(env + "api/app/version", JsgApiEndpoints::appVersion);
			s.route(env + "api/session/check", JsgApiEndpoints::sessionCheck);
			s.route(env + "api/app/start", JsgApiEndpoints::appStart);
			s.route(env + "site/web_payment/check", JsgApiEndpoints::webPaymentCheck);
			s.route(env + "joshige/android_app/charge_start_history", JsgApiEndpoints::chargeStartHistory);
		}
		VLinkEndpoints.register(s);
	}

	private static void gameStart(HttpExchange exchange) throws IOException {
		Map<String, String> p = StandInServer.params(exchange);
		if (!filled(p, "app_id", "phone_identifier_key", "vlink_key")) {
			StandInServer.redirect(exchange, result(exchange, "game_start") + "?status=1&call_back=&sns_id=");
			return;
		}
		User user = StandInState.newUser(p.get("phone_identifier_key"), p.get("vlink_key"));
		exchange.getResponseHeaders().add("Set-Cookie", StandInState.sessionCookie(user));
		StandInServer.redirect(exchange, result(exchange, "game_start") + "?status=0&call_back="
				+ encode(startPage(exchange)) + "&sns_id=" + user.snsId);
	}

	private static void recoveryConfirm(HttpExchange exchange) throws IOException {
		Map<String, String> p = StandInServer.params(exchange);
		String sendData;
		if (StandInState.busyRecoveryConfirms > 0
				|| !filled(p, "app_id") || !(filled(p, "phone_identifier_key") || filled(p, "vlink_key"))) {
			StandInState.busyRecoveryConfirms = Math.max(0, StandInState.busyRecoveryConfirms - 1);
			sendData = "{\"status\":\"1\",\"confirm_status\":\"\",\"sns_id\":\"\"}";
		} else {
			User user = StandInState.userByDevice(p.get("phone_identifier_key"), p.get("vlink_key"));
			sendData = "{\"status\":\"0\",\"confirm_status\":\"" + (user == null ? "1" : "0")
					+ "\",\"sns_id\":\"" + (user == null ? "" : user.snsId) + "\"}";
		}
		StandInServer.redirect(exchange, result(exchange, "recovery/confirm") + "?send_data=" + encode(sendData));
	}

	private static void terminalRegist(HttpExchange exchange) throws IOException {
		Map<String, String> p = StandInServer.params(exchange);
		User user = StandInState.userOf(exchange);
		boolean ok = user != null && filled(p, "app_id", "terminal_key", "vlink_key");
		if (ok) {
			user.terminalKey = p.get("terminal_key");
		}
		StandInServer.redirect(exchange, result(exchange, "terminal/regist") + "?status=" + (ok ? "0" : "1"));
	}

	private static void popupList(HttpExchange exchange) throws IOException {
		Map<String, String> p = StandInServer.params(exchange);
		String sendData;
		if (StandInState.userOf(exchange) == null || !filled(p, "app_id")) {
			sendData = "{\"status\":\"1\"}";
		} else {
			sendData = "{\"status\":\"0\",\"list\":[" + String.join(",", StandInState.popupBannerIds) + "]}";
		}
		StandInServer.redirect(exchange, result(exchange, "popup/list") + "?send_data=" + encode(sendData));
	}

	private static void appVersion(HttpExchange exchange) throws IOException {
		Map<String, String> p = StandInServer.params(exchange);
		String body;
		try {
			int sent = Integer.parseInt(p.getOrDefault("app_version", ""));
			boolean newer = StandInState.latestAppVersion > sent;
			body = "{\"status\":\"0\",\"version\":" + (newer ? StandInState.latestAppVersion : sent)
					+ ",\"update_type\":" + (newer ? StandInState.updateType : 0) + "}";
		} catch (NumberFormatException e) {
			body = "{\"status\":\"1\"}";
		}
		if (!filled(p, "app_id")) {
			body = "{\"status\":\"1\"}";
		}
		StandInServer.send(exchange, 200, "application/json", body);
	}

	private static void sessionCheck(HttpExchange exchange) throws IOException {
		Map<String, String> p = StandInServer.params(exchange);
		User user = StandInState.userOf(exchange);
		boolean ok = user != null && user.snsId.equals(p.get("sns_id")) && filled(p, "app_id", "call_kind");
		if (ok) {
			user.sessionChecks++;
			user.lastSessionCheckKind = p.get("call_kind");
		}
		StandInServer.send(exchange, 200, "application/json", "{\"status\":\"" + (ok ? "0" : "1") + "\"}");
	}

	private static void appStart(HttpExchange exchange) throws IOException {
		Map<String, String> p = StandInServer.params(exchange);
		User user = StandInState.userOf(exchange);
		boolean ok = user != null && user.snsId.equals(p.get("sns_id")) && filled(p, "app_id");
		if (ok) {
			user.starts++;
		}
		StandInServer.send(exchange, 200, "application/json", "{\"status\":\"" + (ok ? "0" : "1") + "\"}");
	}

	private static void webPaymentCheck(HttpExchange exchange) throws IOException {
		User user = StandInState.userBySnsId(StandInServer.params(exchange).get("sns_id"));
		String body = user == null ? "{\"status\":\"1\"}" : StandInState.takeWebPayments(user);
		StandInServer.send(exchange, 200, "application/json", body);
	}

	private static void chargeStartHistory(HttpExchange exchange) throws IOException {
		String sendData = StandInServer.params(exchange).getOrDefault("send_data", "");
		Matcher m = SNS_ID_IN_JSON.matcher(sendData);
		User user = m.find() ? StandInState.userBySnsId(m.group(1)) : null;
		if (user != null) {
			user.chargeStartHistory.add(sendData);
		}
		StandInServer.send(exchange, 200, "application/json", "{\"status\":\"" + (user != null ? "0" : "1") + "\"}");
	}

	/** "http://localhost:18080/" plus the request's environment ("", "test/", "pretest/"). */
	static String base(HttpExchange exchange) {
		String path = exchange.getRequestURI().getPath();
		String env = path.startsWith("/test/") ? "test/" : path.startsWith("/pretest/") ? "pretest/" : "";
		return "http://localhost:" + StandInServer.PORT + "/" + env;
	}

	/** The game's start page (the call_back) in the request's environment. */
	static String startPage(HttpExchange exchange) {
		return base(exchange) + "site/top";
	}

	private static String result(HttpExchange exchange, String api) {
		return base(exchange) + "api/" + api + "/result";
	}

	static boolean filled(Map<String, String> params, String... keys) {
		for (String key : keys) {
			String value = params.get(key);
			if (value == null || value.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
