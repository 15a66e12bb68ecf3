package com.renralia.joshige.ouji2;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * A WebView that loads (GET or POST) from the stand-in server on the main looper, as a browser does
 * for its WebViewClient: onPageStarted, a redirect offered to shouldOverrideUrlLoading, onPageFinished,
 * and onReceivedError when the server can't be reached. Each request sends the CookieManager's cookies
 * and the settings' user agent, and each Set-Cookie answered goes into the CookieManager. A
 * javascript: URL runs in the current page.
 */
@Implements(WebView.class)
public class ShadowBrowsingWebView extends ShadowWebView {

	@RealObject
	private WebView view;

	@Implementation
	protected void loadUrl(String url) {
		if (url.startsWith("javascript:")) {
			// The script runs in the current page, so the loaded URL and page stay as they were.
			evaluateJavascript(url.substring("javascript:".length()), null);
			return;
		}
		super.loadUrl(url);
		go(url, null);
	}

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		go(url, postData);
	}

	private void go(final String url, final byte[] postData) {
		// Posting makes the load happen only when the test idles the main looper, and every client
		// callback runs on that thread.
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				open(url, postData);
			} catch (IOException e) {
				// An unreachable server gives the client an error followed by a finished page, as
				// a browser would.
				getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
				getWebViewClient().onPageFinished(view, url);
			} catch (Exception e) {
				// Anything else fails the test instead of being lost on the looper.
				throw new IllegalStateException(url, e);
			}
		});
	}

	private void open(String url, byte[] postData) throws Exception {
		WebViewClient client = getWebViewClient();
		// At most 10 hops are made. A longer redirect chain stops with no onPageFinished.
		for (int hop = 0; hop < 10 && client != null; hop++) {
			// Each hop becomes the view's current URL before the client hears of it.
			super.loadUrl(url);
			client.onPageStarted(view, url, null);
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			// Redirects are followed here, so each one is offered to shouldOverrideUrlLoading.
			con.setInstanceFollowRedirects(false);
			con.setRequestProperty("User-Agent", view.getSettings().getUserAgentString());
			String cookie = CookieManager.getInstance().getCookie(url);
			if (cookie != null) {
				con.setRequestProperty("Cookie", cookie);
			}
			if (postData != null) {
				con.setDoOutput(true);
				try (OutputStream out = con.getOutputStream()) {
					out.write(postData);
				}
			}
			int status = con.getResponseCode();
			String location = con.getHeaderField("Location");
			for (Map.Entry<String, List<String>> header : con.getHeaderFields().entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
					for (String setCookie : header.getValue()) {
						CookieManager.getInstance().setCookie(url, setCookie);
					}
				}
			}
			con.getErrorStream();
			con.disconnect();
			// A load ends at any status other than 3xx, or at a 3xx without a Location.
			if (status / 100 != 3 || location == null) {
				client.onPageFinished(view, url);
				return;
			}
			// If the client takes over the redirect, the view never loads it.
			if (client.shouldOverrideUrlLoading(view, location)) {
				return;
			}
			url = location;
			// A redirect after a POST is followed as a GET with no body.
			postData = null;
		}
	}
}
