package com.renralia.joshige.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the JSG API's notification registrations (the game's server can't be had here).
 * POST {joshige_api_url}fcm_token/regist  app_id, sns_id, token
 * POST {joshige_api_url}ad_id/regist      app_id, vlink_accd, sns_id, start_time
 * Each is answered as the app's BaseHttpRequest.setResponseUrl() callers read it: a redirect whose
 * Location carries ?status= ("0" registered, "1" a parameter missing or empty). What was registered
 * is kept in memory per sns_id, in the order it came.
 */
public final class RegistrationEndpoints {

	private static final Map<String, List<String>> tokens = new ConcurrentHashMap<>();
	private static final Map<String, List<String>> adIds = new ConcurrentHashMap<>();

	private RegistrationEndpoints() {
	}

	/** The tokens registered for a user, oldest first. */
	public static List<String> tokensOf(String snsId) {
		return copy(tokens, snsId);
	}

	/** The ad id registrations of a user ("vlink_accd start_time"), oldest first. */
	public static List<String> adIdsOf(String snsId) {
		return copy(adIds, snsId);
	}

	static void register(StandInServer s) {
		for (String prefix : new String[] {"/api/", "/test/api/", "/pretest/api/"}) {
			s.route(prefix + "fcm_token/regist", exchange -> {
				Map<String, String> p = StandInServer.params(exchange);
				boolean ok = filled(p, "app_id", "sns_id", "token");
				if (ok) {
					add(tokens, p.get("sns_id"), p.get("token"));
				}
				answer(exchange, prefix, ok);
			});
			s.route(prefix + "ad_id/regist", exchange -> {
				Map<String, String> p = StandInServer.params(exchange);
				boolean ok = filled(p, "app_id", "vlink_accd", "sns_id", "start_time");
				if (ok) {
					add(adIds, p.get("sns_id"), p.get("vlink_accd") + " " + p.get("start_time"));
				}
				answer(exchange, prefix, ok);
			});
		}
	}

	private static boolean filled(Map<String, String> params, String... keys) {
		for (String key : keys) {
			String value = params.get(key);
			if (value == null || value.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	private static void add(Map<String, List<String>> into, String snsId, String value) {
		List<String> list = into.computeIfAbsent(snsId, k -> new ArrayList<>());
		synchronized (list) {
			list.add(value);
		}
	}

	private static List<String> copy(Map<String, List<String>> from, String snsId) {
		List<String> list = from.get(snsId);
		if (list == null) {
			return new ArrayList<>();
		}
		synchronized (list) {
			return new ArrayList<>(list);
		}
	}

	private static void answer(HttpExchange exchange, String prefix, boolean ok) throws IOException {
		StandInServer.redirect(exchange, "http://localhost:" + StandInServer.PORT + prefix + "result?status=" + (ok ? "0" : "1"));
	}
}
