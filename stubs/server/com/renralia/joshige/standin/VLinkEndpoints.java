package com.renralia.joshige.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the VLink API (the maker's measurement server can't be had here), at the app's
 * vlink_api_url (http://localhost:18080/vlink/), answering com.renralia.vlink.sdk.VLinkManager:
 * <ul>
 * <li>POST unique_id platform_id, contents_id, vid1, vid3: {"status":"0","accd":...}, the device's
 * accd (the same for the same vid1).</li>
 * <li>POST access platform_id, contents_id, sns_id, accd, vid1, vid3: links the accd to the sns id;
 * {"status"}: "1" for a missing parameter, an accd never given out or an unknown sns id.</li>
 * </ul>
 */
public final class VLinkEndpoints {

	private VLinkEndpoints() {
	}

	static void register(StandInServer s) {
		s.route("/vlink/unique_id", VLinkEndpoints::uniqueId);
		s.route("/vlink/access", VLinkEndpoints::access);
	}

	private static void uniqueId(HttpExchange exchange) throws IOException {
		Map<String, String> p = StandInServer.params(exchange);
		String body = JsgApiEndpoints.filled(p, "platform_id", "contents_id", "vid1", "vid3")
				? "{\"status\":\"0\",\"accd\":" + StandInState.quote(StandInState.vlinkAccd(p.get("vid1"))) + "}"
				: "{\"status\":\"1\"}";
		StandInServer.send(exchange, 200, "application/json", body);
	}

	private static void access(HttpExchange exchange) throws IOException {
		Map<String, String> p = StandInServer.params(exchange);
		boolean ok = JsgApiEndpoints.filled(p, "platform_id", "contents_id", "sns_id", "accd", "vid1", "vid3")
				&& StandInState.userBySnsId(p.get("sns_id")) != null
				&& StandInState.linkVLink(p.get("accd"), p.get("sns_id"));
		StandInServer.send(exchange, 200, "application/json", "{\"status\":\"" + (ok ? "0" : "1") + "\"}");
	}
}
