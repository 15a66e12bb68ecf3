/*
 * Turns an app-scheme URI into a call on a service class found by reflection. The constructor
 * parses the callback and JSON params into a WebDTO and derives the class name from host and path.
 * run then instantiates and runs the service, wiring its completion to WebDTO.sendSuccess.
 */
package com.renralia.joshige.ouji2.webapi;

import android.net.Uri;
import android.webkit.WebView;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.delegate.ServiceControlDelegate;

import java.util.Locale;

import org.json.JSONObject;

/**
 * NativeApiから各Service
 * を起動するコントローラ
 *
 */
public class WebServiceController {
	private String serviceClassName = null;
	private WebView webview = null;
	private WebDTO dto = null;
	private String url= null;

	public WebServiceController(WebView webView, Uri uri) throws Exception {
		super();
		this.webview = webView;
		this.dto = createWebDto(uri);
		// Example: host se and path /play give SePlayService; every slash is removed, so path
		// /se/play gives Seplay.
		this.serviceClassName = toPascal(uri.getHost()) + toPascal(uri.getPath().replace("/", "")) + "Service";
		this.url = uri.toString();
	}

	public void run() {
		// Services must live in the webapi subpackage of the app's package and have a (WebDTO,
		// ServiceControlDelegate) constructor.
		final String serviceClassFullyName = App.getInstance().getPackageName() + ".webapi." + serviceClassName;
		try {
			// An unknown class is reported as code 101. A class that is not a BaseService, a
			// missing constructor, or an exception from the service's constructor or run is
			// reported as code 1.
			Class<? extends BaseService> serviceClass = Class.forName(serviceClassFullyName).asSubclass(BaseService.class);
			ServiceControlDelegate serviceControlListener = new ServiceControlDelegate() {
				@Override
				public void onCompleted(WebDTO dto) {
					dto.sendSuccess(webview, url);
				}
			};
			BaseService baseService = serviceClass.getConstructor(WebDTO.class, ServiceControlDelegate.class).newInstance(dto, serviceControlListener);
			baseService.run();
		} catch (ClassNotFoundException e) {
			WebDTO.sendError(webview, url, WebApiStatus.CLASS_NOT_FOUND_ERROR, e.getMessage());
		} catch (Exception e) {
			WebDTO.sendError(webview, url, WebApiStatus.UNHANDLED_ERROR, e.getMessage());
		}
	}

	/**
	 * An empty host or path makes substring throw during construction, which the factory reports
	 * as PARAM_ERROR.
	 */
	private String toPascal(String src) {
		return src.substring(0, 1).toUpperCase(Locale.ENGLISH) + src.substring(1);
	}

	private WebDTO createWebDto(Uri uri) throws Exception {
		String callback = null;
		if (uri.toString().contains("callback")){
			callback = uri.getQueryParameter("callback");
		}
		JSONObject param = new JSONObject();
		String params = uri.getQueryParameter("params");
		// Malformed params JSON throws here and fails construction; absent params leave an empty
		// object.
		if (params != null){
			param = new JSONObject(params);
		}
		return new WebDTO(callback, param);
	}
}
