/*
 * Contract for driving a web view: go back, reload, load or post a URL, clear it, check it exists,
 * and call a native API action with JSON parameters.
 */
package com.renralia.joshige.ouji2.webviewif;

import org.json.JSONObject;

public interface ControlUrl {
	public void back();
	public void reload();
	public void loadUrl(String url);
	public void postUrl(String url, byte[] postData);
	public void clearWebView();
	public boolean isNotExistWebView();
	public void callNativeApi(String action, JSONObject param);
}
