package com.renralia.joshige.standin;

import java.util.Map;

/**
 * Stand-in for the JSG API's service state (the game's server can't be had here):
 * GET {joshige_api_url}service_check?app_id=&sns_id= answers {"status","message","app_id"}.
 * The state (open / maintenance / stopped) and its message are set by a test or the start with
 * {@link #setState}; it starts open. A request without app_id is answered 400.
 */
public final class ServiceCheckEndpoints {

	public static final String OPEN = "open";
	public static final String MAINTENANCE = "maintenance";
	public static final String STOPPED = "stopped";

	private static volatile String state = OPEN;
	private static volatile String message = "";

	private ServiceCheckEndpoints() {
	}

	/** Sets the service state that the next answers give. */
	public static void setState(String newState, String newMessage) {
		state = newState;
		message = newMessage;
	}

	static void register(StandInServer s) {
		s.route("/api/service_check", exchange -> {
			Map<String, String> params = StandInServer.params(exchange);
			String appId = params.get("app_id");
			if (appId == null || appId.isEmpty()) {
				StandInServer.send(exchange, 400, "text/plain", "app_id missing");
				return;
			}
			String body = "{\"status\":" + StandInState.quote(state)
					+ ",\"message\":" + StandInState.quote(OPEN.equals(state) ? "" : message)
					+ ",\"app_id\":" + StandInState.quote(appId) + "}";
			StandInServer.send(exchange, 200, "application/json", body);
		});
	}
}
