package com.renralia.joshige.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's servers, which can't be had here (the JSG API, the game site's pages and
 * the VLink API): one small HTTP server on localhost that answers each request the app makes in the
 * form its caller parses. Tests and the start run it in-process. The app's URL resources point at
 * this port.
 */
public final class StandInServer {

	public static final int PORT = 18080;

	private static StandInServer instance;

	private final HttpServer server;

	private StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		}));
	}

	/** Starts the server once; later calls return the running one. */
	public static synchronized StandInServer start() {
		if (instance == null) {
			try {
				instance = new StandInServer();
				RecoveryEndpoints.register(instance);
				JsgApiEndpoints.register(instance);
				SitePages.register(instance);
				ChargeEndpoints.register(instance);
				ServiceCheckEndpoints.register(instance);
				RegistrationEndpoints.register(instance);
			} catch (IOException e) {
				throw new IllegalStateException("stand-in server: port " + PORT + " is taken", e);
			}
			instance.server.start();
		}
		return instance;
	}

	/**
	 * Stops the server, so that the app's requests get no answer (a test of its error paths); the
	 * next start() starts it again. What the endpoint classes hold is kept.
	 */
	public static synchronized void stop() {
		if (instance != null) {
			instance.server.stop(0);
			instance = null;
		}
	}

	/** Answers every request whose path starts with the given one. */
	public void route(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	/** The query and the form body of a request, decoded. */
	public static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(readBody(exchange), params);
		return params;
	}

	public static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static void parse(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}
}
