/*
 * Holds the app ID, the site URLs and the JsgServiceCheck flag for the selected server
 * environment. The values live in static fields, so a set call on any instance changes what every
 * instance returns. Until one is made, the URL and ID getters fall back to the production string
 * resources and the flag reads false. Each instance keeps its own Context only to read those
 * resources.
 */
package com.renralia.joshige.ouji2.util;

import android.content.Context;

import com.renralia.joshige.ouji2.R;

public class EnvironmentHelper {
	
	/**
	 * Used both by the setters and for the production fallbacks in the getters.
	 */
	private Context context;
	
	/** AppID */
	private static String appId = null;
	
	/** サイトURL */
	private static String siteUrl = null;
	
	/** JOSHIGE共通処理 */
	private static String joshigeUrl = null;
	
	/** JOSHIGE共用API */
	private static String joshigeApiUrl = null;
	
	/** JsgServiceCheckの有効/無効 */
	private static boolean isDebugForJsgServiceCheck;

	/**
	 * コンストラクタ
	 */
	public EnvironmentHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * 本番環境のURLをセットします。
	 */
	public void setProduction() {
		// Production turns the flag off; the test and pre-test setters turn it on.
		setEnvironmentValues(
			context.getString(R.string.app_id),
			context.getString(R.string.site_url),
			context.getString(R.string.joshige_url),
			context.getString(R.string.joshige_api_url),
			false
		);
	}
	
	/**
	 * サイトテスト環境のURLをセットします。
	 */
	public void setTest() {
		setEnvironmentValues(
			context.getString(R.string.app_test_id),
			context.getString(R.string.site_test_url),
			context.getString(R.string.joshige_test_url),
			context.getString(R.string.joshige_test_api_url),
			true
		);
	}

	/**
	 * JOSHIGE新メンテ環境のURLをセットします。
	 */
	public void setJoshigePreTest() {
		// Shares the test app ID with setTest but uses the pre-test site and API URLs.
		setEnvironmentValues(
			context.getString(R.string.app_test_id),
			context.getString(R.string.site_pre_test_url),
			context.getString(R.string.joshige_pre_test_url),
			context.getString(R.string.joshige_pre_test_api_url),
			true
			);
	}

	/**
	 * 環境固有の値をセットします
	 */
	private void setEnvironmentValues(String appId, String siteUrl, String joshigeUrl, String joshigeApiUrl, boolean isDebugForJsgServiceCheck) {
		EnvironmentHelper.appId = appId;
		EnvironmentHelper.siteUrl = siteUrl;
		EnvironmentHelper.joshigeUrl = joshigeUrl;
		EnvironmentHelper.joshigeApiUrl = joshigeApiUrl;
		EnvironmentHelper.isDebugForJsgServiceCheck = isDebugForJsgServiceCheck;
	}

	/**
	 * AppIDを取得します。
	 * @return AppID
	 */
	public String getAppId() {
		// Null means no environment has been set yet, so the production resource is returned.
		return (EnvironmentHelper.appId == null)? context.getString(R.string.app_id) : EnvironmentHelper.appId;
	}
	
	/**
	 * サイトURLを取得します。
	 * @return サイトURL
	 */
	public String getSiteUrl() {
		return (EnvironmentHelper.siteUrl == null)? context.getString(R.string.site_url) : EnvironmentHelper.siteUrl;
	}

	/**
	 * JOSHIGE共通処理用URLを取得します。
	 * @return JOSHIGE共通処理用URL
	 */
	public String getJoshigeUrl() {
		return (EnvironmentHelper.joshigeUrl == null)? context.getString(R.string.joshige_url) : EnvironmentHelper.joshigeUrl;
	}

	/**
	 * JOSHIGE API接続用URLを取得します。
	 * @return JOSHIGE API接続用URL
	 */
	public String getJoshigeApiUrl() {
		return (EnvironmentHelper.joshigeApiUrl == null)? context.getString(R.string.joshige_api_url) : EnvironmentHelper.joshigeApiUrl;
	}

	/**
	 * JsgServiceCheckの有効/無効を取得します。
	 * @return true:無効,false:有効
	 */
	public boolean isDebugForJsgServiceCheck() {
		// Unlike the string getters, this has no resource fallback and is false before any set
		// call.
		return isDebugForJsgServiceCheck;
	}
}
