/*
 * Application class that holds process-wide static state for the app: its own instance, the
 * current activity, a shared JsgServiceCheck, an EnvironmentHelper and a PurchaseService. The
 * constructor stores the instance before any lifecycle callback, so the static getters can reach
 * the Application and its resources. onCreate builds the EnvironmentHelper. When the
 * advertisement_flag resource is "0", it also starts Adjust tracking, and BaseActivity checks that
 * same flag before forwarding resume and pause to Adjust.
 */
package com.renralia.joshige.ouji2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.renralia.joshige.common.servicecheck.JsgServiceCheck;
import com.renralia.joshige.ouji2.service.PurchaseService;
import com.renralia.joshige.ouji2.util.EnvironmentHelper;

/**
 * Application
 */
public class App extends Application {

	private static App instance;
	private static Activity activity;

	private static JsgServiceCheck jsgServiceCheck = new JsgServiceCheck();
	/**
	 * Null until onCreate runs, so getEnvironmentHelper returns null before then.
	 */
	private static EnvironmentHelper environmentHelper;

	/**
	 * Null until some caller registers a service through setPurchaseService.
	 */
	private static PurchaseService purchaseService = null;
	
	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// Installed here rather than in onCreate so that secondary dex files are loaded before any
		// other application code runs.
		MultiDex.install(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		environmentHelper = new EnvironmentHelper(this.getApplicationContext());

		if (((this.getString(R.string.advertisement_flag)).equals("0"))) {
			String appToken = this.getString(R.string.adjust_app_token);
			String debugFlg = this.getString(R.string.debug_flag);
			// A debug_flag of "1" selects the sandbox environment; any other value, including an
			// empty string, selects production.
			String environment = debugFlg.equals("1") ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
			AdjustConfig config = new AdjustConfig(this, appToken, environment);
			config.setLogLevel(LogLevel.INFO);
			Adjust.onCreate(config);
		}
    }

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public App() {
		// Set in the constructor, so getInstance and getStringFromId work once Android has
		// constructed the Application.
		instance = this;
	}

	public static App getInstance() {
		return instance;
	}

	public static void setActivity(Activity activity) {
		App.activity = activity;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static JsgServiceCheck getJsgServiceCheck() {
		return jsgServiceCheck;
	}

	public static EnvironmentHelper getEnvironmentHelper() {
		return environmentHelper;
	}

	public static String getStringFromId(int id) {
		// Dereferences the static instance, so a call made before the App object exists throws
		// NullPointerException.
		return instance.getString(id);
	}
	
	public static void setPurchaseService(PurchaseService service)
	{
		purchaseService = service;
	}

	public static PurchaseService getPurchaseService()
	{
		return purchaseService;
	}
}
