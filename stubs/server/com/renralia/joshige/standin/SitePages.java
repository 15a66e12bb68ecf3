package com.renralia.joshige.standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game site's pages and the JSG common pages that the web view, its footer
 * buttons, its support menu and its links load (the game's servers can't be had here). Every page
 * holds the NativeApi object (success / error / finally write what the app answers into the page)
 * and links that call each native API service, the link_key forms and mailto. The data-transfer
 * pages issue a transfer id and password per user session (JSG_LOGIN_SESSION cookie) and check
 * them at login, which sets the user's session cookie; the popup banner page shows the banner that
 * its posted popup_id names; footer images are small PNGs drawn per name.
 */
public final class SitePages {

	private static final String TRANSFER_RESPONSE = "http://joshige/transferStartResponse";
	private static final String LINK = "http://joshige/link";

	/** transfer id -> {password, session} */
	private static final Map<String, String[]> transferCodes = new HashMap<>();

	/** The request headers of the last page that was asked for. */
	public static volatile Headers lastPageHeaders;

	private SitePages() {
	}

	static void register(StandInServer s) {
		for (String env : new String[] { "/", "/test/", "/pretest/" }) {
			s.route(env + "site/", SitePages::page);
			s.route(env + "joshige/", SitePages::page);
			s.route(env + "joshige/transfer/top", SitePages::transferTop);
			s.route(env + "joshige/transfer/login", SitePages::transferLogin);
			s.route(env + "joshige/popup/display", SitePages::popupBanner);
		}
	}

	/** Any site or JSG page: its name is its path; images under img/ are drawn. */
	private static void page(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		if (path.contains("/img/")) {
			image(exchange, path.substring(path.lastIndexOf('/') + 1));
			return;
		}
		lastPageHeaders = exchange.getRequestHeaders();
		String name = path.replaceFirst("^/(test/|pretest/)?", "");
		StringBuilder body = new StringBuilder();
		body.append("<p>お客様コード: ").append(StandInState.sessionOf(exchange)).append("</p>");
		if (name.equals("joshige/transfer/start")) {
			body.append("<form method='post' action='/joshige/transfer/login'>ID <input name='transfer_id'> ")
					.append("PW <input name='password' type='password'> <button>引継</button></form>");
		}
		body.append(nativeApiLinks()).append(linkForms());
		send(exchange, name, body.toString());
	}

	/** Data-transfer registration: issues (once per session) the id and password to log in with. */
	private static void transferTop(HttpExchange exchange) throws IOException {
		String session = StandInState.sessionOf(exchange);
		String id = null;
		synchronized (transferCodes) {
			for (Map.Entry<String, String[]> e : transferCodes.entrySet()) {
				if (e.getValue()[1].equals(session)) {
					id = e.getKey();
				}
			}
			if (id == null) {
				id = String.valueOf(100000 + transferCodes.size());
				transferCodes.put(id, new String[] { UUID.randomUUID().toString().substring(0, 8), session });
			}
		}
		send(exchange, "joshige/transfer/top", "<p>引継ID: " + id + "</p><p>パスワード: " + transferCodes.get(id)[0] + "</p>");
	}

	/** Data-transfer login: answers the app's transfer response URL with the user's session. */
	public static String transferResponse(String id, String password) {
		String[] code = transferCode(id, password);
		if (code == null) {
			return TRANSFER_RESPONSE + "?status=1&call_back=&sns_id=";
		}
		StandInState.User user = StandInState.userBySession(code[1]);
		return TRANSFER_RESPONSE + "?status=0&call_back=" + enc("http://localhost:" + StandInServer.PORT + "/site/top")
				+ "&sns_id=" + enc(user == null ? "" : user.snsId);
	}

	private static void transferLogin(HttpExchange exchange) throws IOException {
		Map<String, String> params = StandInServer.params(exchange);
		String[] code = transferCode(params.get("transfer_id"), params.get("password"));
		StandInState.User user = code == null ? null : StandInState.userBySession(code[1]);
		if (user != null) {
			// logged in: the device gets the user's session
			exchange.getResponseHeaders().add("Set-Cookie", StandInState.sessionCookie(user));
		}
		StandInServer.redirect(exchange, transferResponse(params.get("transfer_id"), params.get("password")));
	}

	/** The {password, session} of the transfer id, or null when the id or the password is wrong. */
	private static String[] transferCode(String id, String password) {
		synchronized (transferCodes) {
			String[] code = transferCodes.get(id);
			return code == null || !code[0].equals(password) ? null : code;
		}
	}

	/** Popup banner page for the posted popup_id; its link opens the browser. */
	private static void popupBanner(HttpExchange exchange) throws IOException {
		String id = StandInServer.params(exchange).getOrDefault("popup_id", "");
		send(exchange, "popup " + id, "<a href='" + LINK + "?web=http://localhost:" + StandInServer.PORT
				+ "/site/news?popup_id=" + id + "'><img src='/site/img/popup_" + id + ".png'></a>");
	}

	private static String nativeApiLinks() {
		String[][] calls = {
				{ "se/play", "{\"audioName\":\"se_ok\",\"isStopPlayingSound\":true,\"volume\":0.8}" },
				{ "se/stop", "{}" },
				{ "se/setVolume", "{\"volume\":0.5}" },
				{ "movie/play", "{\"type\":1}" },
				{ "support/open", "{}" },
				{ "localNotification/set", "{\"message\":\"スタミナが回復しました\",\"type\":1,\"delay\":60}" },
				{ "localNotification/cancel", "{\"type\":1}" },
				{ "none/call", "{}" },
				{ "se/play", "{broken" } };
		StringBuilder sb = new StringBuilder("<h2>NativeApi</h2><ul>");
		for (String[] call : calls) {
			sb.append("<li><a href='nativeapi://").append(call[0]).append("?callback=onNative&params=")
					.append(enc(call[1])).append("'>").append(call[0]).append(' ').append(call[1]).append("</a>");
		}
		return sb.append("</ul>").toString();
	}

	private static String linkForms() {
		String base = "http://localhost:" + StandInServer.PORT;
		String[] links = {
				LINK + "?web=" + base + "/site/news",
				LINK + "?app=com.example.other",
				LINK + "?scheme=otherapp://open",
				LINK + "?save_image=" + base + "/site/img/save_image.png",
				LINK + "?play_movie=1",
				"mailto:support@localhost?subject=" + enc("お問い合わせ") + "&body=" + enc("ご用件："),
				base + "/site/mypage?noLoadingCoverFlag=1",
				base + "/joshige/maintenance" };
		StringBuilder sb = new StringBuilder("<h2>Links</h2><ul>");
		for (String link : links) {
			sb.append("<li><a href='").append(link).append("'>").append(link).append("</a>");
		}
		return sb.append("</ul>").toString();
	}

	private static void send(HttpExchange exchange, String title, String body) throws IOException {
		StandInServer.send(exchange, 200, "text/html", "<!DOCTYPE html><html><head><meta charset='utf-8'>"
				+ "<meta name='viewport' content='width=device-width'><title>" + title + "</title><script>"
				+ "function say(t){var p=document.createElement('p');p.textContent=t;document.getElementById('api').appendChild(p);}"
				+ "var NativeApi={success:function(url,callback,params){say('success '+callback+' '+JSON.stringify(params));},"
				+ "error:function(url,status,message){say('error '+status+' '+message);},"
				+ "finally:function(url,status){say('finally '+status);}};"
				+ "</script></head><body><h1>" + title + "</h1><div id='api'></div>" + body + "</body></html>");
	}

	/** A small PNG for a footer or banner image: a solid colour taken from its name. */
	private static void image(HttpExchange exchange, String name) throws IOException {
		BufferedImage img = new BufferedImage(48, 10, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, 48, 10);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.size());
		try (OutputStream out = exchange.getResponseBody()) {
			png.writeTo(out);
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
