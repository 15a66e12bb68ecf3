/*
 * Static store for login, recovery, app-start, popup, volume, ad-store, token and ad-id values.
 * Each group lives in SharedPreferences opened in private mode from the App instance, with the
 * file name taken from a string resource. Most values are strings where "" means absent, and each
 * write uses commit(), which writes synchronously on the caller's thread. When the callback URL,
 * the app-start SNS id or the popup read date is stored empty, the code reads XamarinPreferences
 * instead and saves whatever it returns. The saved cookie is also parsed here to extract the login
 * session id.
 */
package com.renralia.joshige.ouji2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Preference {

    /**
     * Created on the first fallback read, then reused by every method that falls back.
     */
    static XamarinPreferences xamarinPreferences;

    //preference key
    private static final String PREFERENCE_KEY_CALLBACKURL			= "CallbackUrl";
    private static final String PREFERENCE_KEY_COOKIE				= "Cookie";
    private static final String PREFERENCE_KEY_RECOVERY_STATUS		= "Status";
    private static final String PREFERENCE_KEY_RECOVERY_CONFIRM		= "ConfirmStatus";
    /**
     * Holds the same "SnsId" string as PREFERENCE_KEY_APP_SNS_ID; the two are used with different
     * preference-name resources, recovery and app start data.
     */
    private static final String PREFERENCE_KEY_RECOVERY_SNSID		= "SnsId";
    private static final String PREFERENCE_KEY_APP_SNS_ID			= "SnsId";
    private static final String PREFERENCE_KEY_APP_START_TIME		= "AppStartTime";
    private static final String PREFERENCE_KEY_POPUP_ID				= "PopupIds";
    private static final String PREFERENCE_KEY_POPUP_READ_DATE		= "PopupReadDate";
    private static final String PREFERENCE_KEY_BGM_VOLUME			= "BgmVolume";
    private static final String PREFERENCE_KEY_SE_VOLUME			= "SeVolume";

    /**
     * Cookie name that getSessionId looks for in the saved cookie string.
     */
    private static final String JSG_LOGIN_SESSION_KEY = "JSG_LOGIN_SESSION";

    //条件を満たせばtrue
    //スタートURLが未定ならtrueを返す
    public static boolean checkFirstLogin() {
        // Reads the stored callback URL. When it is empty, the method takes the fallback value and
        // stores it even if that is empty too, so each call keeps consulting the fallback until a
        // non-empty URL is saved. Returns true only when both are empty.
        Context context = App.getInstance();
        SharedPreferences settings = context.getSharedPreferences(App.getInstance().getString(R.string.preference_name_login), Context.MODE_PRIVATE);
        String url = settings.getString(PREFERENCE_KEY_CALLBACKURL, "");

        // 新しいパス情報を格納していないなら
        if ( url.length() == 0 ) {
            // XamarinPreferenceからpathInfoを読み込む
            if ( xamarinPreferences == null ) {
                xamarinPreferences = new XamarinPreferences();
            }
            url = xamarinPreferences.getCallbackUrl();

            //スタートURLの保存
            SharedPreferences.Editor preferenceEditer = settings.edit();
            preferenceEditer.putString(PREFERENCE_KEY_CALLBACKURL, url);
            preferenceEditer.commit();
        }

        return (url.length() == 0);
    }

    //スタートURLの読み込み
    public static String getStartUrl(){
        Context context = App.getInstance();
        SharedPreferences settings = context.getSharedPreferences(App.getInstance().getString(R.string.preference_name_login), Context.MODE_PRIVATE);
        return settings.getString(PREFERENCE_KEY_CALLBACKURL, "");
    }

    //スタートURLの保存
    public static void saveCallbackUrl(String url){
        // An empty URL is ignored, so this method can never clear a stored URL; clearPreferences
        // with the login preference name can.
        if(url.length() == 0){
            return;
        }
        Context context = App.getInstance();
        SharedPreferences settings = context.getSharedPreferences(App.getInstance().getString(R.string.preference_name_login), Context.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditer = settings.edit();
        preferenceEditer.putString(PREFERENCE_KEY_CALLBACKURL, url);
        preferenceEditer.commit();
    }

    //クッキー保存
    public static void saveCookie(String str) {
        Context context = App.getInstance();
        SharedPreferences settings = context.getSharedPreferences(App.getInstance().getString(R.string.preference_name_login), Context.MODE_PRIVATE);
        // First write wins: once a non-empty cookie is stored, later calls change nothing until it
        // is cleared.
        String cookie = settings.getString(PREFERENCE_KEY_COOKIE, "");
        if(cookie.length()==0){
            SharedPreferences.Editor preferenceEditer = settings.edit();
            preferenceEditer.putString(PREFERENCE_KEY_COOKIE, str);
            preferenceEditer.commit();
        }
    }

    // Web View Cookie保存。但し、すでにCookieが存在する場合は処理しない
    public static void saveWebviewCookie(String url) {
        Context context = App.getInstance();
        SharedPreferences settings = context.getSharedPreferences(App.getInstance().getString(R.string.preference_name_login), Context.MODE_PRIVATE);
        String cookie = settings.getString(PREFERENCE_KEY_COOKIE, "");
        if(cookie.length()==0){
            CookieManager cookieManager = CookieManager.getInstance();
            // The WebView cookies for this URL are stored as one raw "name=value; name2=value2"
            // string, the form getSessionIdFromCookieStr parses.
            String cookies = cookieManager.getCookie(url);
            SharedPreferences.Editor preferenceEditer = settings.edit();
            preferenceEditer.putString(PREFERENCE_KEY_COOKIE, cookies);
            preferenceEditer.commit();
        }
    }
    // セッションIDの取り出し
    // Cookieに含まれたJSG_LOGIN_SESSIONの値を保持　JSG共通のCookieキー
    public static String getSessionId() {

        String cookie = getLoadCookie();

        String sessionId = "";

        // An empty or null saved cookie yields "" without parsing.
        if(!StringUtils.isEmpty(cookie)){

            sessionId = getSessionIdFromCookieStr(cookie);
        }

        return sessionId;
    }

    private static String getSessionIdFromCookieStr(String cookie){

        String sessionId = "";

        // Spaces are removed everywhere, including inside values, before matching.
        String cookie_replace = cookie.replace(" ", ""); // 空白を削除

        // Each match is a name, =, then everything up to the next ;. Example: "A=1;
        // JSG_LOGIN_SESSION=abc" becomes "A=1;JSG_LOGIN_SESSION=abc", giving A→1 and
        // JSG_LOGIN_SESSION→abc, so abc is returned. A value may contain =, and a repeated name
        // keeps its last value.
        Pattern  pt = Pattern.compile("([^;=]+)=([^;]*)");
        Matcher  mt = pt.matcher(cookie_replace);
        Map<String, String> dictonary = new HashMap<>();

        // Cookieを辞書で格納 Cookie例：JSG_CHARGE_STATE=xxxxxxxx; JSG_LOGIN_SESSION=xxxxxxxx
        while(mt.find()) {
            dictonary.put(mt.group(1), mt.group(2));
        }

        // Falls through to "" when nothing matched or the session key is absent.
        if(0 != dictonary.size()){

            if(dictonary.containsKey(JSG_LOGIN_SESSION_KEY)){

                return dictonary.get(JSG_LOGIN_SESSION_KEY);
            }
        }

        return sessionId;
    }

    //リカバリー情報の保存
    public static void saveRecoveryData(JsgCommonHelper jsgCommonIf){
        // All three recovery fields go into one commit, so they are saved together.
        SharedPreferences settings = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_recovery), Context.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditer = settings.edit();
        preferenceEditer.putString(PREFERENCE_KEY_RECOVERY_STATUS, jsgCommonIf.getStatus());
        preferenceEditer.putString(PREFERENCE_KEY_RECOVERY_CONFIRM, jsgCommonIf.getConfirmStatus());
        preferenceEditer.putString(PREFERENCE_KEY_RECOVERY_SNSID, jsgCommonIf.getRecoverySnsId());
        preferenceEditer.commit();
    }

    //リカバリー情報の読み込み
    public static void loadRecoveryData(JsgCommonHelper jsgCommonIf) {
        // init() runs before the setters, which then receive the stored values or "" for any key
        // never saved.
        jsgCommonIf.init();
        SharedPreferences settings = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_recovery), Context.MODE_PRIVATE);
        jsgCommonIf.setStatus(settings.getString(PREFERENCE_KEY_RECOVERY_STATUS, ""));
        jsgCommonIf.setConfirmStatus(settings.getString(PREFERENCE_KEY_RECOVERY_CONFIRM, ""));
        jsgCommonIf.setRecoverySnsId(settings.getString(PREFERENCE_KEY_RECOVERY_SNSID, ""));
    }

    //アプリケーション起動時の情報を保存
    public static void saveAppStartData(JsgCommonHelper jsgCommonIf) {
        // The app-start SNS id and start time are committed together in one edit.
        SharedPreferences settings = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_app_start_data), Context.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditer = settings.edit();
        preferenceEditer.putString(PREFERENCE_KEY_APP_SNS_ID, jsgCommonIf.getAppSnsId());
        preferenceEditer.putString(PREFERENCE_KEY_APP_START_TIME, jsgCommonIf.getAppStartTime());
        preferenceEditer.commit();
    }

    //アプリケーション起動時の情報を読込
    public static void loadAppStartData(JsgCommonHelper jsgCommonIf) {
        SharedPreferences settings = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_app_start_data), Context.MODE_PRIVATE);
        // Missing keys default to the helper's current mSnsId and mAppStartTime, so loading with
        // nothing saved keeps the in-memory values.
        jsgCommonIf.setAppSnsId(settings.getString(PREFERENCE_KEY_APP_SNS_ID, jsgCommonIf.mSnsId));
        jsgCommonIf.setAppStartTime(settings.getString(PREFERENCE_KEY_APP_START_TIME, jsgCommonIf.mAppStartTime));

        // setAppSnsId stores into mSnsId, so this checks the value just loaded.
        if( jsgCommonIf.mSnsId.length() == 0 ) {
            // XamarinPreferenceからsnsIdを読み込む
            if( xamarinPreferences == null ) {
                xamarinPreferences = new XamarinPreferences();
            }
            // Takes the SNS id from the fallback and saves it under the app-start key, even when
            // the fallback is also empty.
            jsgCommonIf.mSnsId = xamarinPreferences.getSnsId();

            //SnsIdの保存
            SharedPreferences.Editor preferenceEditer = settings.edit();
            preferenceEditer.putString(PREFERENCE_KEY_APP_SNS_ID, jsgCommonIf.mSnsId);
            preferenceEditer.commit();
        }
    }

    //AppSnsIdの読み込み
    public static String getSavedAppSnsId() {
        // Reads the same key loadAppStartData fills, but without the fallback; "" when never
        // saved.
        SharedPreferences settings = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_app_start_data), Context.MODE_PRIVATE);
        return settings.getString(PREFERENCE_KEY_APP_SNS_ID, "");
    }

    // ポップアップIDの保存
    public static void savePopupIds(String ids) {
        SharedPreferences settings = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_popup_bannaer), Context.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditer = settings.edit();
        // The ids are kept as one string exactly as given; any list format inside it is up to the
        // caller.
        preferenceEditer.putString(PREFERENCE_KEY_POPUP_ID, ids);
        preferenceEditer.commit();
    }

    // ポップアップIDの取得
    public static String getPopupIds(){
        Context context = App.getInstance();
        SharedPreferences settings = context.getSharedPreferences(App.getInstance().getString(R.string.preference_name_popup_bannaer), Context.MODE_PRIVATE);
        return settings.getString(PREFERENCE_KEY_POPUP_ID, "");
    }

    // ポップアップ既読日の保存
    public static void savePopupReadDate(String date) {
        SharedPreferences settings = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_popup_bannaer), Context.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditer = settings.edit();
        preferenceEditer.putString(PREFERENCE_KEY_POPUP_READ_DATE, date);
        preferenceEditer.commit();
    }

    // ポップアップ既読日の取得
    public static String getPopupReadDate(){
        SharedPreferences settings = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_popup_bannaer), Context.MODE_PRIVATE);
        String popupReadDate = settings.getString(PREFERENCE_KEY_POPUP_READ_DATE, "");

        // An empty stored date is replaced by the fallback value, which is then saved, so later
        // calls skip the fallback once it returns something.
        if( popupReadDate.length() == 0 ) {
            // XamarinPreferenceから既読日を読み込む
            if( xamarinPreferences == null ) {
                xamarinPreferences = new XamarinPreferences();
            }
            popupReadDate = xamarinPreferences.getLastPopupDate();

            //既読日の保存
            SharedPreferences.Editor preferenceEditer = settings.edit();
            preferenceEditer.putString(PREFERENCE_KEY_POPUP_READ_DATE, popupReadDate);
            preferenceEditer.commit();
        }
        return popupReadDate;
    }

    // アプリ内Bgm音量保存
    public static void saveAppliBgmVolume(String volumeLevel) {
        SharedPreferences settings = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_bgm_volume), Context.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditer = settings.edit();
        // Volumes are kept as strings, and getAppliBgmVolume returns "" when nothing is stored, so
        // callers must handle that before parsing a number.
        preferenceEditer.putString(PREFERENCE_KEY_BGM_VOLUME, volumeLevel);
        preferenceEditer.commit();
    }
    // アプリ内Bgm音量取得
    public static String getAppliBgmVolume() {
        SharedPreferences settings = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_bgm_volume), Context.MODE_PRIVATE);
        return settings.getString(PREFERENCE_KEY_BGM_VOLUME, "");
    }

    // アプリ内Se音量保存
    public static void saveAppliSeVolume(String volumeLevel) {
        SharedPreferences settings = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_se_volume), Context.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditer = settings.edit();
        // Uses its own preference-name resource, apart from the BGM volume.
        preferenceEditer.putString(PREFERENCE_KEY_SE_VOLUME, volumeLevel);
        preferenceEditer.commit();
    }
    // アプリ内Se音量取得
    public static String getAppliSeVolume() {
        SharedPreferences settings = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_se_volume), Context.MODE_PRIVATE);
        return settings.getString(PREFERENCE_KEY_SE_VOLUME, "");
    }

    // クッキー読込
    public static String getLoadCookie(){
        Context context = App.getInstance();
        SharedPreferences settings = context.getSharedPreferences(App.getInstance().getString(R.string.preference_name_login), Context.MODE_PRIVATE);
        // Returns the cookie saved by saveCookie or saveWebviewCookie, or "" if neither has stored
        // one.
        return settings.getString(PREFERENCE_KEY_COOKIE, "");
    }

    // アドストア向けインストールフラグの保存
    public static void saveInstall() {
        Context context = App.getInstance();
        SharedPreferences settings = context.getSharedPreferences(App.getInstance().getString(R.string.preference_name_adstore), Context.MODE_PRIVATE);
        // 保存処理
        SharedPreferences.Editor preferenceEditer = settings.edit();
        // getInstall returns this fixed string once saveInstall has run, and "" before that.
        preferenceEditer.putString(App.getInstance().getString(R.string.preference_key_adstore_install), "インストール済");
        // コミット
        preferenceEditer.commit();
    }

    // アドストア向けインストールフラグを取得
    public static String getInstall() {
        Context context = App.getInstance();
        SharedPreferences settings = context.getSharedPreferences(App.getInstance().getString(R.string.preference_name_adstore), Context.MODE_PRIVATE);
        return settings.getString(App.getInstance().getString(R.string.preference_key_adstore_install), "");
    }

    // Tokenを保存
    public static void saveToken(String token) {
        Context context = App.getInstance();
        SharedPreferences settings = context.getSharedPreferences(App.getInstance().getString(R.string.preference_name_token), Context.MODE_PRIVATE);
        // 保存処理
        SharedPreferences.Editor preferenceEditer = settings.edit();
        // Overwrites the stored token that isRegisterToken compares against.
        preferenceEditer.putString(App.getInstance().getString(R.string.preference_key_token), token);
        // コミット
        preferenceEditer.commit();
    }

    // Tokenが更新されているかを検査
    public static boolean isRegisterToken(String token) {

        // 未だ生成されてない
        if (StringUtils.isEmpty(token)) {
            // A null or empty token counts as unchanged.
            return false;
        }

        Context context = App.getInstance();
        SharedPreferences settings = context.getSharedPreferences(App.getInstance().getString(R.string.preference_name_token), Context.MODE_PRIVATE);
        // True when the token differs from the stored one. With "" stored, token t1 gives true;
        // with t1 stored, t1 gives false until a different token arrives.
        String strOld = settings.getString(App.getInstance().getString(R.string.preference_key_token), "");

        // 保存してある文字列と比較
        return !strOld.equals(token);
    }

    // 端末広告ID登録の成功／失敗結果を保存
    public static void saveAdIdResistResult(boolean result) {
        Context context = App.getInstance();
        SharedPreferences settings = context.getSharedPreferences(App.getInstance().getString(R.string.preference_name_ad_id_regist), Context.MODE_PRIVATE);
        // 保存処理
        SharedPreferences.Editor preferenceEditer = settings.edit();
        // Stored as a boolean, unlike most values here; checkAdIdRegist returns false when nothing
        // was saved.
        preferenceEditer.putBoolean(App.getInstance().getString(R.string.preference_key_ad_id_regist_result), result);
        // コミット
        preferenceEditer.commit();
    }

    // 端末広告ID登録の成功／失敗結果チェック
    public static boolean checkAdIdRegist() {
        Context context = App.getInstance();
        SharedPreferences settings = context.getSharedPreferences(App.getInstance().getString(R.string.preference_name_ad_id_regist), Context.MODE_PRIVATE);
        return settings.getBoolean(App.getInstance().getString(R.string.preference_key_ad_id_regist_result), false);
    }

    public static void clearPreferences(String name) {
        try {
            // Takes the preference file name itself rather than a string resource, and clear()
            // followed by commit() empties that whole file.
            SharedPreferences settings = App.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor preferenceEditer = settings.edit();
            preferenceEditer.clear();
            preferenceEditer.commit();
        } catch(Exception e) {}
    }
}
