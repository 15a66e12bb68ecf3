/*
 * Holds one web API call's callback name, JSON parameters, status and result values, and turns
 * them into JavaScript that loadUrl runs in the WebView after a scheme prefix from resources.
 * Services add results and status; sendSuccess and the static sendError then call the page's
 * NativeApi hooks.
 */
package com.renralia.joshige.ouji2.webapi;

import android.webkit.WebView;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

public class WebDTO {
	private final String callback;
	private WebApiStatus status = WebApiStatus.SUCCESS;
	private JSONArray callbackParams = new JSONArray();
	private JSONObject params = new JSONObject();

	public WebDTO(String callback, JSONObject param) {
		this.callback = callback;
		this.params = param;
	}

	public void sendSuccess(WebView webView, String url) {
		// Without a callback name or a WebView no script runs, so the page's finally hook is not
		// called either.
		if (callback == null || callback.isEmpty()) return;
		if (webView == null) return;

		// The typeof guards keep a page that lacks a hook from failing; callbackParams is inserted
		// as its JSON array text, for example [1,"a"].
		String executeJs = App.getInstance().getString(R.string.execute_js_scheme) +
				"if (typeof NativeApi.success == 'function') { " +
					"NativeApi.success(" +
							toJsString(url) + "," +
							toJsString(callback) + "," +
							callbackParams +
				");}";
		
		executeJs += "if (typeof NativeApi.finally == 'function') { " +
				"NativeApi.finally(" +
						toJsString(url) + ",'" + status.getStatusCode() +
			"');}";
		
		webView.loadUrl(executeJs);
	}

	public void addParamas(Object value) {
		this.callbackParams.put(value);
	}

	public void setStatus(WebApiStatus status) {
		this.status = status;
	}

	public JSONObject getParams() {
		return params;
	}

	/**
	 * Static so it works when building the controller failed and no WebDTO exists; the status code
	 * is sent quoted, as a string.
	 */
	public static void sendError(WebView webView, String url, WebApiStatus status, String param) {
		if (webView == null) return;
	
		String executeJs = App.getInstance().getString(R.string.execute_js_scheme) +
				"if (typeof NativeApi.error == 'function') { " +
						"NativeApi.error(" + toJsString(url) + ",'" + status.getStatusCode() + "'," + toJsString(param) +
				");}";

		executeJs += "if (typeof NativeApi.finally == 'function') { " +
				"NativeApi.finally(" +
						toJsString(url) + ",'" + status.getStatusCode() +
				"');}";

		webView.loadUrl(executeJs);
	
	}

	private static String toJsString(String value) {
		String src = String.valueOf(value);
		StringBuilder sb = new StringBuilder(src.length() + 2);
		sb.append('\'');
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}
}
