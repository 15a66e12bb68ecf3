package com.renralia.joshige.standin;

import com.renralia.joshige.standin.StandInState.User;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the JSG API's data recovery (the game's server can't be had here), under /api/ (and
 * /test/api/, /pretest/api/): the app's RecoveryStartService restores the account that the recovery
 * confirm named.
 * <ul>
 * <li>POST recovery/restore app_id, phone_identifier_key, vlink_key, sns_id: when {@link StandInState}
 * holds a user of that sns id, the device now belongs to it and it gets a new session; redirect to
 * ...?status=0&amp;call_back=&lt;start page&gt;&amp;sns_id= with the JSG_LOGIN_SESSION cookie. An
 * unknown sns id answers status "1" (no data), a missing parameter status "2".</li>
 * </ul>
 */
public final class RecoveryEndpoints {

	private static final String[] ENVIRONMENTS = { "/", "/test/", "/pretest/" };

	private RecoveryEndpoints() {
	}

	static void register(StandInServer s) {
		for (String env : ENVIRONMENTS) {
			s.route(env + "api/recovery/restore", RecoveryEndpoints::restore);
		}
	}

	private static void restore(HttpExchange exchange) throws IOException {
		Map<String, String> p = StandInServer.params(exchange);
		String result = JsgApiEndpoints.base(exchange) + "api/recovery/restore/result";
		if (!JsgApiEndpoints.filled(p, "app_id", "sns_id")
				|| !(JsgApiEndpoints.filled(p, "phone_identifier_key") || JsgApiEndpoints.filled(p, "vlink_key"))) {
			StandInServer.redirect(exchange, result + "?status=2&call_back=&sns_id=");
			return;
		}
		User user = StandInState.userBySnsId(p.get("sns_id"));
		if (user == null) {
			StandInServer.redirect(exchange, result + "?status=1&call_back=&sns_id=");
			return;
		}
		StandInState.bindDevice(user, p.getOrDefault("phone_identifier_key", ""), p.getOrDefault("vlink_key", ""));
		StandInState.newSession(user);
		exchange.getResponseHeaders().add("Set-Cookie", StandInState.sessionCookie(user));
		StandInServer.redirect(exchange, result + "?status=0&call_back="
				+ JsgApiEndpoints.encode(JsgApiEndpoints.startPage(exchange)) + "&sns_id=" + user.snsId);
	}
}
