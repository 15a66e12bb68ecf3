/*
 * Keeps per-install ids and API results in private SharedPreferences and exchanges them with an
 * API whose base URL comes from a string resource. The two ids are random UUIDs created on first
 * read and never replaced by this class. accessGetUniqueID stores the returned accd.
 * accessVLinkAPI sends that accd with an sns id and records the sns id on success, so the same id
 * is not sent again. Both calls post through AsyncPost and drop failures.
 */
package com.renralia.vlink.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

/**
 * VLink SDK
 * 端末ID(VID1:端末キー、VID3)は端末で一度だけ作成して保持する。
 * VLINK_ACCD(ユニークID)とVLink API連携結果はVLink APIから取得して保持する。
 * APIのURLはアプリの文字列リソース「vlink_api_url」から読む。
 */
public class VLinkManager {

	private static final String PREFERENCE_NAME = "vlink_sdk";
	private static final String KEY_TERMINAL_KEY = "TerminalKey";
	private static final String KEY_VID_V3 = "VIDv3";
	private static final String KEY_VLINK_ACCD = "VLinkAccd";
	private static final String KEY_ACCESS_RESULT = "AccessVLinkAPIResult";

	private static final String RESOURCE_API_URL = "vlink_api_url";
	private static final String PATH_UNIQUE_ID = "unique_id";
	private static final String PATH_ACCESS = "access";

	private static final String STATUS_SUCCESS = "0";

	/**
	 * ユニークID(VLINK_ACCD)を取得して保存する
	 */
	public static void accessGetUniqueID(Activity activity, String platFormId, String contentsId) {
		final Context context = activity.getApplicationContext();
		// Each value is URL-encoded on its own, and encode falls back to "" only if UTF-8 is
		// unsupported.
		String postData = "platform_id=" + encode(platFormId)
				+ "&contents_id=" + encode(contentsId)
				+ "&vid1=" + encode(getTerminalKey(context))
				+ "&vid3=" + encode(getVIDv3(context));
		new AsyncPost(new AsyncPost.AsyncPostCallback() {
			@Override
			public void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String accd = json.optString("accd");
					// Only a non-empty accd with status "0" is stored; any other response keeps
					// the earlier accd.
					if (json.optString("status").equals(STATUS_SUCCESS) && accd.length() > 0) {
						getPreferences(context).edit().putString(KEY_VLINK_ACCD, accd).commit();
					}
				} catch (Exception e) {
					// 取得失敗時は保存しない
				}
			}
		}).execute(getApiUrl(context, PATH_UNIQUE_ID), postData, getUserAgent());
	}

	/**
	 * SNS IDと端末をVLink APIで連携する
	 * 同じSNS IDで連携済みの場合は送信しない(deleteAccessVLinkAPIResultで再送可能)
	 */
	public static void accessVLinkAPI(Activity activity, String platFormId, String contentsId, final String snsId) {
		final Context context = activity.getApplicationContext();
		// Returns early when the last successfully linked sns id matches. A different id, or a
		// cleared result, sends again. snsId must not be null here.
		if (snsId.equals(getPreferences(context).getString(KEY_ACCESS_RESULT, ""))) {
			return;
		}
		String postData = "platform_id=" + encode(platFormId)
				+ "&contents_id=" + encode(contentsId)
				+ "&sns_id=" + encode(snsId)
				+ "&accd=" + encode(getVLinkAccd(context))
				+ "&vid1=" + encode(getTerminalKey(context))
				+ "&vid3=" + encode(getVIDv3(context));
		new AsyncPost(new AsyncPost.AsyncPostCallback() {
			@Override
			public void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.optString("status").equals(STATUS_SUCCESS)) {
						// Records the sns id, not the response, as the marker the early-return
						// check compares against.
						getPreferences(context).edit().putString(KEY_ACCESS_RESULT, snsId).commit();
					}
				} catch (Exception e) {
					// 失敗時は次回再送する
				}
			}
		}).execute(getApiUrl(context, PATH_ACCESS), postData, getUserAgent());
	}

	/**
	 * 端末キー(VID1)
	 */
	public static String getTerminalKey(Context context) {
		return getOrCreateId(context, KEY_TERMINAL_KEY);
	}

	/**
	 * VID3
	 */
	public static String getVIDv3(Context context) {
		return getOrCreateId(context, KEY_VID_V3);
	}

	/**
	 * VLINK_ACCD(未取得時は"")
	 */
	public static String getVLinkAccd(Context context) {
		return getPreferences(context).getString(KEY_VLINK_ACCD, "");
	}

	/**
	 * Clears the marker so the next accessVLinkAPI call sends even for the same sns id.
	 */
	public static void deleteAccessVLinkAPIResult(Context context) {
		getPreferences(context).edit().remove(KEY_ACCESS_RESULT).commit();
	}

	public static void deleteVLinkAccd(Context context) {
		getPreferences(context).edit().remove(KEY_VLINK_ACCD).commit();
	}

	/**
	 * synchronized keeps two threads from creating different UUIDs for the same key, since the
	 * read and the commit are separate steps.
	 */
	private static synchronized String getOrCreateId(Context context, String key) {
		SharedPreferences preferences = getPreferences(context);
		String id = preferences.getString(key, "");
		// An empty stored value counts as missing and is replaced with a new UUID.
		if (id.length() == 0) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString(key, id).commit();
		}
		return id;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	private static String getApiUrl(Context context, String path) {
		int id = context.getResources().getIdentifier(RESOURCE_API_URL, "string", context.getPackageName());
		// If the resource is absent, getIdentifier gives 0 and getString throws, so the resource
		// must exist. The path is appended directly, so the base URL must supply any separating
		// slash.
		return context.getString(id) + path;
	}

	private static String getUserAgent() {
		// Built from the OS release and device model, in the form "VLinkSDK (Android <release>;
		// <model>)".
		return "VLinkSDK (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
