/*
 * Reads settings that another app layer stores as JSON files in one fixed directory, and exposes
 * them through lazy, cached getters. Each public getter checks whether its field is still null; if
 * so, it calls one private loader, which reads a file through getFile and fills every field of
 * that group. If the file is missing, empty or unparsable, each loader stores defaults instead, so
 * after one call the fields are never null and the file is not read again for this instance. The
 * static clearPreferences deletes the seven files but does not reset values already cached in
 * existing instances.
 */
package com.renralia.joshige.ouji2.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Xamarin が設定したプリファレンス値を受け取る管理クラス.
 */
public class XamarinPreferences {
    /** Xamarin設定ファイルのパス. */
    private static final String XAMARIN_PREF_PATH = "/data/data/com.renralia.joshige.ouji2/files/Preference/";
    /** アカウント毎の基礎情報を持つjson. */
    private static final String XAMARIN_PREF_USERINFO = "UserBaseInfo";
    /** ユーザー設定情報を持つjson. */
    private static final String XAMARIN_PREF_USEROPTION = "UserOption";
    /** サイト設定情報を持つjson. */
    private static final String XAMARIN_PREF_SETTING = "GameSetting";
    /** プロパティ情報を持つjson. */
    private static final String XAMARIN_PREF_PRODUCT = "ProductChargeIdListPreference";
    /** ポップアップ情報を持つjson. */
    private static final String XAMARIN_PREF_POPUP = "PopupShow";
    /** 広告プロパティ情報を持つjson. */
    private static final String XAMARIN_PREF_ADVERTISE = "AdProperty";
    /** プッシュ通知設定情報を持つjson. */
    private static final String XAMARIN_PREF_NOTIFICATION = "NotificationPreferences";

    /** ファイル内<SnsId>のキー名. */
    private static final String XAMARIN_PREF_KEY_SNS_ID = "SnsId";
    /** ファイル内<IsMember>のキー名. */
    private static final String XAMARIN_PREF_KEY_MEMBER = "IsMember";

    /** ファイル内<IsPermitNotification>のキー名. */
    private static final String XAMARIN_PREF_KEY_NOTIFICATION = "IsPermitNotification";
    /** ファイル内<IsPermitSound>のキー名. */
    private static final String XAMARIN_PREF_KEY_SOUND_PERMIT = "IsPermitSound";
    /** ファイル内<BgmVolume>のキー名. */
    private static final String XAMARIN_PREF_KEY_BGM_VOLUME = "BgmVolume";
    /** ファイル内<SeVolume>のキー名. */
    private static final String XAMARIN_PREF_KEY_SE_VOLUME = "SeVolume";

    /** ファイル内<EnabledRemote>のキー名. */
    private static final String XAMARIN_PREF_KEY_ENABLE_REMOTE = "EnabledRemote";
    /** ファイル内<DeviceToken>のキー名. */
    private static final String XAMARIN_PREF_KEY_DEVICE_TOKEN = "DeviceToken";

    /** ファイル内<TopUrl>のキー名. */
    private static final String XAMARIN_PREF_KEY_CALLBACK_URL = "TopUrl";
    /** ファイル内<JoshigeLoginId>のキー名. */
    private static final String XAMARIN_PREF_KEY_LOGIN_ID = "JoshigeLoginId";

    /** ファイル内<LastShowTime>のキー名. */
    private static final String XAMARIN_PREF_KEY_POPUP_DATE = "LastShowTime";

    /** ファイル内<Completed>のキー名. */
    private static final String XAMARIN_PREF_KEY_AD_COMPLETED = "Completed";

    /** ファイル内<ProductChargeIdList>のキー名. */
    private static final String XAMARIN_PREF_KEY_PRODUCT_LIST = "ProductChargeIdList";

    // ユーザー情報
    /** SnsId情報. */
    private String snsId;
    /** 会員登録情報. */
    private Boolean isMember;

    // ローカルユーザーオプション
    /** プッシュ通知有効無効情報. */
    private Boolean isPermitNotification;
    /** サウンド有効無効情報. */
    private Boolean isPermitSound;
    /** bgmボリューム情報. */
    private Float bgmVolume;
    /** SEボリューム情報. */
    private Float seVolume;

    // 設定情報
    /** リモート通知有効無効情報. */
    private Boolean enableRemote;
    /** デバイストークン情報. */
    private String deviceToken;
    /** コールバックURL情報. */
    private String callbackUrl;
    /** JoshigeログインID情報. */
    private String loginId;
    /** ポップアップ表示日時情報. */
    private String lastShowTime;

    /** 広告表示情報. */
    private Boolean adCompleted;

    // 商品情報
    /** アプリで販売してる商品情報. */
    private JSONObject productChargeIdList;


    // Public section.
    /**
     * SnsIDを取得.
     * @return SnsID
     */
    public String getSnsId() {
        // Every getter follows this lazy pattern. Here getSnsId and getMemberRegisted share one
        // loader, so calling either fills both fields.
        if(null == snsId) {
            getUserBaseInfo();
        }
        return snsId;
    }

    /**
     * 会員登録有無を取得.
     * @return 会員ならtrue 会員でないならfalse
     */
    public Boolean getMemberRegisted() {
        if(null == isMember) {
            getUserBaseInfo();
        }

        return isMember;
    }

    /**
     * BGM音量を取得.
     * @return BGM音量
     */
    public Float getBgmVolume() {
        if(null == bgmVolume) {
            getUserOption();
        }
        return bgmVolume;
    }

    /**
     * SE音量を取得.
     * @return SE音量
     */
    public Float getSeVolume() {
        if(null == seVolume) {
            getUserOption();
        }
        return seVolume;
    }


    /**
     * 音許可/禁止設定を取得.
     * @return サウンド設定
     */
    public Boolean getSoundPermit() {
        if(null == isPermitSound) {
            getUserOption();
        }
        return isPermitSound;
    }

    /**
     * 通知許可/禁止設定を取得.
     * @return 通知設定
     */
    public Boolean getNotificationPermit() {
        if(null == isPermitNotification) {
            getUserOption();
        }
        return isPermitNotification;
    }

    /**
     * ネイティブ通知有効/無効情報を取得.
     * @return ネイティブ通知が有効ならtrue, 無効ならfalse
     */
    public Boolean getRemoteEnable() {
        // getRemoteEnable and getDeviceToken share the notification loader, so one file read
        // serves both fields.
        if(null == enableRemote) {
            getNotificationSetting();
        }
        return enableRemote;
    }

    /**
     * デバイストークン情報を取得.
     * @return デバイストークン文字列
     */
    public String getDeviceToken() {
        if(null == deviceToken) {
            getNotificationSetting();
        }
        return deviceToken;
    }

    /**
     * コールバックURLを取得.
     * @return コールバックURL
     */
    public String getCallbackUrl() {
        if(null == callbackUrl) {
            getSettings();
        }
        return callbackUrl;
    }

    /**
     * JoshigeログインapiのログインIDを取得.
     * @return JoshigeログインID
     */
    public String getLoginId() {
        if(null == loginId) {
            getSettings();
        }
        return loginId;
    }

    /**
     * ポップアップを最後に表示した時間を取得.
     * @return 時間(ミリ秒)。時間でないなら空文字
     */
    public String getLastPopupDate() {
        // After the first successful conversion this field holds epoch milliseconds, so later
        // calls return them directly without parsing again.
        if(null != lastShowTime) {
            return lastShowTime;
        }
        getPopupDate();

        // An empty value means the file was missing, empty or unparsable, and it is returned as
        // the empty string with no parsing.
        if(0 == lastShowTime.length()) {
            return lastShowTime;
        }

        try {
            // Only the first 19 characters, up to the seconds, are parsed in the default time
            // zone, so any fraction or zone suffix is dropped. The text must have at least 19
            // characters, or substring throws.
            Date d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(lastShowTime.substring(0, 19));
            lastShowTime = String.valueOf(d.getTime());
        } catch (ParseException e) {
            // On a parse failure the raw stored text stays cached and is returned as is, so
            // callers may get a value that is not numeric.
            e.printStackTrace();
        }

        return lastShowTime;
    }

    /**
     * 広告視聴有無を取得.
     * @return 広告視聴済みならtrue, それ以外なら false
     */
    public Boolean getAdProp() {
        if(null == adCompleted) {
            getAdProperty();
        }
        return adCompleted;
    }

    /**
     * アプリ内課金の商品情報を取得.
     * @return アプリ内課金の商品情報
     */
    public JSONObject getProductChargeIdList() {
        if(null == productChargeIdList) {
            getProductChargeIdListObj();
        }
        return productChargeIdList;
    }


    // Private section.
    /**
     * Xamarinで保存したプリファレンスファイルを読み込み UserInfoに設定.
     */
    private void getUserBaseInfo() {
        String str = getFile(XAMARIN_PREF_USERINFO);
        // A zero-length result covers both a missing file and an empty one, since getFile returns
        // "" in both cases.
        if(0 == str.length()) {
            this.snsId = "";
            this.isMember = false;
            return;
        }

        try {
            JSONObject json = new JSONObject(str);
            this.snsId = json.getString(XAMARIN_PREF_KEY_SNS_ID);
            this.isMember = json.getBoolean(XAMARIN_PREF_KEY_MEMBER);
        } catch (JSONException e) {
            // Both fields are reset here because a failure on IsMember happens after snsId was
            // already set, and the pair must stay consistent.
            this.snsId = "";
            this.isMember = false;
            e.printStackTrace();
        }
    }

    /**
     * Xamarinで保存したプリファレンスファイルを読み込み UserOptionに設定.
     */
    private void getUserOption() {
        String str = getFile(XAMARIN_PREF_USEROPTION);
        if(0 == str.length()) {
            // The defaults differ between cases: a missing or empty file allows notifications and
            // sound, while a parse error below turns both off. Both cases use full volume 1.
            this.isPermitNotification = true;
            this.isPermitSound = true;
            this.bgmVolume = 1f;
            this.seVolume = 1f;
            return;
        }

        try {
            JSONObject json = new JSONObject(str);
            this.isPermitNotification = json.getBoolean(XAMARIN_PREF_KEY_NOTIFICATION);
            this.isPermitSound = json.getBoolean(XAMARIN_PREF_KEY_SOUND_PERMIT);
            // The JSON number is read as a double and narrowed to float; a value such as 0.5 is
            // kept exactly.
            this.bgmVolume = (float)json.getDouble(XAMARIN_PREF_KEY_BGM_VOLUME);
            this.seVolume = (float)json.getDouble(XAMARIN_PREF_KEY_SE_VOLUME);
        } catch (JSONException e) {
            // Any missing or badly typed key overwrites all four fields, even those already read
            // from the same file.
            this.isPermitNotification = false;
            this.isPermitSound = false;
            this.bgmVolume = 1f;
            this.seVolume = 1f;
            e.printStackTrace();
        }
    }

    /**
     * Xamarinで保存したプリファレンスファイルを読み込み GameSettingに設定.
     */
    private void getSettings() {
        String str = getFile(XAMARIN_PREF_SETTING);
        if(0 == str.length()) {
            this.callbackUrl = "";
            this.loginId = "";
            return;
        }

        try {
            JSONObject json = new JSONObject(str);
            // Both keys must be strings; a missing one sends control to the catch block, which
            // clears both values.
            this.callbackUrl = json.getString(XAMARIN_PREF_KEY_CALLBACK_URL);
            this.loginId = json.getString(XAMARIN_PREF_KEY_LOGIN_ID);
        } catch (JSONException e) {
            this.callbackUrl = "";
            this.loginId = "";
            e.printStackTrace();
        }
    }

    /**
     * Xamarinで保存したポップアップ表示履歴ファイルを読み込む.
     */
    private void getPopupDate() {
        String str = getFile(XAMARIN_PREF_POPUP);
        if(0 == str.length()) {
            this.lastShowTime = "";
            return;
        }

        try {
            JSONObject json = new JSONObject(str);
            // The stored value is kept raw here; getLastPopupDate converts it to milliseconds.
            this.lastShowTime = json.getString(XAMARIN_PREF_KEY_POPUP_DATE);
        } catch (JSONException e) {
            this.lastShowTime = "";
            e.printStackTrace();
        }
    }

    /**
     * Xamarinで保存したプリファレンスファイルを読み込み RemoteNotificationに設定.
     */
    private void getNotificationSetting() {
        String str = getFile(XAMARIN_PREF_NOTIFICATION);
        if(0 == str.length()) {
            // With no notification file, remote notifications are treated as disabled and the
            // token as empty.
            this.enableRemote = false;
            this.deviceToken = "";
            return;
        }

        try {
            JSONObject json = new JSONObject(str);
            this.enableRemote = json.getBoolean(XAMARIN_PREF_KEY_ENABLE_REMOTE);
            this.deviceToken = json.getString(XAMARIN_PREF_KEY_DEVICE_TOKEN);
        } catch (JSONException e) {
            this.enableRemote = false;
            this.deviceToken = "";
            e.printStackTrace();
        }
    }

    /**
     * Xamarinで保存したプリファレンスファイルを読み込み 広告表示有無に設定.
     */
    private void getAdProperty() {
        String str = getFile(XAMARIN_PREF_ADVERTISE);
        if(0 == str.length()) {
            this.adCompleted = false;
            return;
        }

        try {
            JSONObject json = new JSONObject(str);
            // A missing Completed key counts as not completed.
            this.adCompleted = json.getBoolean(XAMARIN_PREF_KEY_AD_COMPLETED);
        } catch (JSONException e) {
            this.adCompleted = false;
            e.printStackTrace();
        }
    }

    /**
     * Xamarinで保存したプリファレンスファイルを読み込み商品情報のJSONオブジェクトに設定.
     */
    private void getProductChargeIdListObj() {
        String str = getFile(XAMARIN_PREF_PRODUCT);
        if(0 == str.length()) {
            // A fresh empty object is used, so callers can read it without a null check.
            this.productChargeIdList = new JSONObject();
            return;
        }

        try {
            JSONObject json = new JSONObject(str);
            // The nested object under ProductChargeIdList is cached and returned by reference, so
            // changes a caller makes to it appear in later calls on this instance.
            this.productChargeIdList = json.getJSONObject(XAMARIN_PREF_KEY_PRODUCT_LIST);
        } catch (JSONException e) {
            this.productChargeIdList = new JSONObject();
            e.printStackTrace();
        }
    }

    /**
     * 指定のファイル文字列を取得する.
     * @param fileName 取得対象の名前
     * @return ファイル内の文字列
     */
    private String getFile(String fileName) {
        String ret = "";

        try {
            // The file name is appended to the fixed directory path, which already ends in a
            // separator.
            File f = new File(XAMARIN_PREF_PATH + fileName);
            // A missing file gives "", which each loader treats as the signal to use its defaults.
            if(false == f.exists()) {
                return ret;
            }

            InputStream in = new FileInputStream(f);
            // The bytes are decoded as UTF-8 whatever the platform default is.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));

            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets "\n" added, so a one-line file "{}" yields "{}\n"; the JSON
                // parser ignores the trailing whitespace. An IOException during reading returns
                // whatever text was gathered before it.
                ret += line + "\n";
            }
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Xamarinで保存したプリファレンスファイルを削除する.
     */
    public static void clearPreferences() {
        // The list names the same seven files the loaders read, so clearing removes every group
        // this class knows.
        ArrayList<String> clearList = new ArrayList<String>();
        clearList.add(XAMARIN_PREF_USERINFO);
        clearList.add(XAMARIN_PREF_USEROPTION);
        clearList.add(XAMARIN_PREF_SETTING);
        clearList.add(XAMARIN_PREF_POPUP);
        clearList.add(XAMARIN_PREF_PRODUCT);
        clearList.add(XAMARIN_PREF_NOTIFICATION);
        clearList.add(XAMARIN_PREF_ADVERTISE);

        for ( String prefString : clearList ) {
            // Each file has its own try, so a SecurityException on one file does not stop deletion
            // of the rest. The boolean result of delete is ignored.
            try {
                File file = new File(XAMARIN_PREF_PATH + prefString);
                if ( file.exists() ) {
                    file.delete();
                }
            } catch ( SecurityException ex ) {
                ex.printStackTrace();
            }
        }
    }
}
