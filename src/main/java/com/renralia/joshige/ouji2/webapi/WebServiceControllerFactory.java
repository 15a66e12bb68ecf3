/*
 * Creates a WebServiceController for the two ways a page calls native code. One is a URI using the
 * app's control scheme. The other is any URI carrying a resource-named query parameter that holds
 * JSON with control, action and params. Each method returns null when its URI form does not apply.
 * On construction failure each sends PARAM_ERROR to the page and rethrows.
 */
package com.renralia.joshige.ouji2.webapi;

import android.net.Uri;
import android.webkit.WebView;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.util.UriWrapper;

import org.json.JSONObject;

public class WebServiceControllerFactory  {
	private Uri uri = null;

	public WebServiceControllerFactory(Uri uri) {
		this.uri = uri;
	}

	public WebServiceController createFromAppCall(WebView webView) throws Exception {
		// A different scheme means this URI is not an app call, signalled by null.
		if (!uri.getScheme().equals(App.getInstance().getString(R.string.app_controll))) return null;
		try {
			return new WebServiceController(webView, uri);
		} catch (Exception e) {
			WebDTO.sendError(webView, uri.toString(), WebApiStatus.PARAM_ERROR, e.getMessage());
			throw e;
		}
	}

    // nativeapi経由でWebServiceControllerを返す
	public WebServiceController createFromNativeApp(WebView webView) throws Exception {
        // urlのパラメータを取得
		UriWrapper uriWrapper = new UriWrapper(uri);
		// urlに対象のパラメータ(nativeapi)が無ければreturn
		if (!uriWrapper.containsParam(App.getInstance().getString(R.string.query_key_nativeapp))) {
			return null;
		}

        // nativeapi内のjson形式のパラメータを取得
		String nativeApiParam = uriWrapper.getString(App.getInstance().getString(R.string.query_key_nativeapp));

		// Parsing and the three getString lookups sit outside the try, so invalid JSON or a
		// missing key throws to the caller without any error sent to the page.
		JSONObject object = new JSONObject(nativeApiParam);
		String control = object.getString(App.getInstance().getString(R.string.query_key_control));
		String action = object.getString(App.getInstance().getString(R.string.query_key_action));
		String params = object.getString(App.getInstance().getString(R.string.query_key_params));
		// The JSON is rebuilt into an app_controll URI so both entry points share
		// WebServiceController. params is encoded, so it comes back as written.
		Uri parsed = Uri.parse(App.getInstance().getString(R.string.app_controll) + "://" + control + "/" + action + "?params=" + Uri.encode(params));
		try {
			return new WebServiceController(webView, parsed);
		} catch (Exception e) {
			// The error names the original URI, not the rebuilt one.
			WebDTO.sendError(webView, uri.toString(), WebApiStatus.PARAM_ERROR, e.getMessage());
			throw e;
		}
	}
}
