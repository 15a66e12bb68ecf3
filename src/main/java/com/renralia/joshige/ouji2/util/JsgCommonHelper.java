/*
 * Holds in-memory values for data recovery status and for the app-start sns id and time, and
 * offers stateless helpers. The helpers pull parameters out of '&'-separated or '@'-separated
 * strings and flattened JSON text, build a user-agent suffix, read the version code, test for a
 * tablet, decide popup read state around two reset hours, build URLs and check a 120-minute
 * session timeout. Only getUA reaches outside the object, loading app-start data through
 * Preference before it reads the sns id.
 */
package com.renralia.joshige.ouji2.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

//----------------------------------------------------------------
//データ保持用ヘルパー
//----------------------------------------------------------------
public class JsgCommonHelper {
	/**
	 * Hours of the day (4:00 and 16:00) at which the popup read state lapses.
	 */
	private static final int POP_UP_BANNER_FIRST_RESET =  4; // ポップアップ既読状態を初期化する時間
	private static final int POP_UP_BANNER_SECOND_RESET =  16; // ポップアップ既読状態を初期化する時間

	String		mDataRecoveryStatus			= "";
	String		mDataRecoveryConfirmStatus	= "";
	String		mDataRecoverySnsId			= "";

    String mSnsId                       = "";
    String mAppStartTime                = "";

	Context		mContext;							// Contextクラス

	//コンストラクタ
	public JsgCommonHelper(Context context){
        mContext = context;
	}

	//変数の初期化
	public void init(){
		mDataRecoveryStatus			= "";
		mDataRecoveryConfirmStatus	= "";
		mDataRecoverySnsId			= "";
	}

	public void appStartDataInit(){
	    mSnsId = "";
	    mAppStartTime = "";
	}

	//-----取得系メソッド

	//現在のステータス取得
	public String getStatus(){
		return mDataRecoveryStatus;
	}

	//現在のステータス取得
	public String getConfirmStatus(){
		return mDataRecoveryConfirmStatus;
	}

	//受信データのsnsID
	public String getRecoverySnsId(){
		return mDataRecoverySnsId;
	}

    //AppStart時のsnsID取得
    public String getAppSnsId(){
        return mSnsId;
    }

    //アプリスタート時点の時間(クラッシュレポート用)
    public String getAppStartTime(){
        return mAppStartTime;
    }

    //-----代入系メソッド

    //AppStart時のsnsID代入
    public void setAppSnsId(String str){
        mSnsId = str;
    }

    //アプリスタート時点の時間(クラッシュレポート用)
    public void setAppStartTime(String str){
        mAppStartTime = str;
    }

	//現在のステータス設定
	public void setStatus(String status){
		mDataRecoveryStatus = status;
	}

	//現在のステータス設定
	public void setConfirmStatus(String status){
		mDataRecoveryConfirmStatus = status;
	}

	//受信データのsnsID設定
	public void setRecoverySnsId(String snsId){
		mDataRecoverySnsId = snsId;
	}


	/**
	 * URLからパラメータを抽出
	 * @param		orgUrl		元URL
	 * @param		key			抽出対象
	 * @return		結果
	 */
	public String get_parameter(String orgUrl, String key) {
		// The first character is dropped before matching, and "".substring(1) throws, so orgUrl
		// must be non-empty. With '&' present, the first parameter that starts with key= wins. For
		// example, "?a=1&b=2" with key "b" gives "2".
		String return_value	= "";
		String[] sParam	= null;

		int count	=0;

		//「&」の個数を取得する
		String[] tmp1 = orgUrl.split("&");
		count = tmp1.length -1;

		orgUrl = orgUrl.substring(1);


		if(0!=count){
		// パラメータ別に配列の先頭から順にパラメータ名と一致するものを検索
		sParam = orgUrl.split("&");

		for (int cnt =0;cnt<sParam.length;cnt++){

		    if(sParam[cnt].startsWith(key+"=")){

		    	//キー名と「＝」を除去する
		    	return_value = sParam[cnt].replace(key+"=", "");

		        break;

		    }
		}

		}else{

		// With no '&', any occurrence of the key is enough; if the key is not followed by "=", the
		// whole remaining text is returned.
		if(-1!=orgUrl.indexOf(key)){

		return_value = orgUrl.replace(key+"=", "");


		}

		}

		return return_value;
	}

	/**
	 * JSONからパラメータを抽出
	 * @param		orgValue	元の値
	 * @param		key			抽出対象
	 * @return		結果
	 */
	public String get_json_parameter(String orgValue, String key) {
		// Braces and quotes are stripped, so the text becomes flat "k:v" pairs split on commas.
		// Nested objects are flattened, and a comma inside a value splits that value. For example,
		// {"a":"1","b":"2"} with key "b" becomes "a:1,b:2" and gives "2".
		String return_value	= "";
		String[] sParam	= null;

		try{
			//JsonObjectを文字列にして「{}」を除去し、"を消す

			orgValue = orgValue.replace("{", "");
			orgValue = orgValue.replace("}", "");

			orgValue = orgValue.replaceAll("\"", "");

		}catch(IllegalArgumentException e) {

		} catch (Exception e) {throw new RuntimeException(e);}

		if(-1 != orgValue.indexOf(',')){

			sParam = orgValue.split(",");

			// 一致するものが複数ある場合は最後のものを採用する
			for (int cnt =0;cnt<sParam.length;cnt++){

		    if(sParam[cnt].startsWith(key+":")){

			int length = key.length();
			length++;

		    return_value = sParam[cnt].substring(length);

		    }
			}
		}else{

			if(orgValue.startsWith(key+":")){

			int length = key.length();
			length++;

			return_value = orgValue.substring(length);
			}
		}

		return return_value;
	}

	public String getUA(){

		// Loads the app-start data first, so getAppSnsId below holds the saved value.
		Preference.loadAppStartData(this);


		StringBuilder sb = new StringBuilder();

		// The result starts with "; " and ends with ";".
		sb.append("; Android ");
		sb.append(android.os.Build.VERSION.RELEASE);

        boolean isTablet = this.checkIsTablet();
        sb.append("; VoltageWebviewAndroid/"+this.getVersionCode());
		sb.append("; DeviceName/"+android.os.Build.MODEL);

		sb.append("; DeviceType/"+ (isTablet ? "Tablet" : "Mobile"));
		sb.append("; OpensocialOwnerId/" + this.getAppSnsId());

		sb.append("; AppId/"+ App.getEnvironmentHelper().getAppId() + ";");

		return sb.toString();
	}


    public String getVersionCode(){

        PackageManager manager = mContext.getPackageManager();

        // Stays 0, returned as "0", when the package lookup fails.
        int version = 0;
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);

            version = info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.valueOf(version);
    }
	/**
	 * URLからパラメータを抽出
	 * @param		link_url	元URL
	 * @param		param_name	抽出対象
	 * @return		結果
	 */
	public String get_link_value(String link_url, String param_name) {

		// Works like get_parameter but uses '@' separators and strips '@' from the name. For
		// example, "@id=5@t=x" with "@t" gives "x". With no '@' in link_url, the name must be at
		// the start, after the first character is dropped.
		String return_value	= "";

		//「@」を除去してパラメータ名とする
		param_name = param_name.replace("@","");

		int count	=0;

		//「@」の個数を取得する
		String[] tmp1 = link_url.split("@");
		count = tmp1.length -1;

		link_url = link_url.substring(1);


		if(0!=count){
		// パラメータ別に配列の先頭から順にパラメータ名と一致するものを検索
		String[] sParam = link_url.split("@");

		for (int cnt =0;cnt<sParam.length;cnt++){


		    if(sParam[cnt].startsWith(param_name+"=")){

		    	//キー名と「＝」を除去する
		    	return_value = sParam[cnt].replace(param_name+"=", "");

		        break;

		    }
		}

		}else{

		if(link_url.startsWith(param_name+"=")){

		return_value = link_url.replace(param_name+"=", "");


		}

		}

		return return_value;

	}

	/**
	 * ポップアップの既読状態があるかチェックする <br>
	 * 既読状態であった場合、<br>
	 * 当日のポップアップ初期化時刻を超えていなければ既読とする <br>
	 * 初期化時刻が超えている場合は未読とする <br>
	 */
	public boolean checkPopupBannerRead() {

		// 既読日付取得
		String popupDate = Preference.getPopupReadDate();

		// 無い場合
		if(popupDate.equals(""))
			return true;

		// 既読状態ある場合
		// Dateモードの変換 long型→Date型
		Date readPopupDate = new Date(Long.parseLong(popupDate));
		// 既読日時をCalenderモードに
		Calendar readCal = Calendar.getInstance();
		// Long.parseLong throws if the stored date is not a number of milliseconds.
		readCal.setTime(readPopupDate);

		// 現在の日時を取得
		Date nowDate = new Date();
		// 現在日時をCalenderモードに
		Calendar nowCal = Calendar.getInstance();
		nowCal.setTime(nowDate);

		// ポップアップ既読状態初期化時刻を生成する(午前4時・午後4時)
		Calendar popupInitCal1 = Calendar.getInstance();
		Calendar popupInitCal2 = Calendar.getInstance();
		// Calendar.set leaves the current milliseconds in place, so each reset moment is off by
		// less than a second.
		popupInitCal1.set(nowCal.get(Calendar.YEAR),
						  nowCal.get(Calendar.MONTH),
						  nowCal.get(Calendar.DAY_OF_MONTH),
						  POP_UP_BANNER_FIRST_RESET,
						  0, 0);
		popupInitCal2.set(nowCal.get(Calendar.YEAR),
						   nowCal.get(Calendar.MONTH),
						   nowCal.get(Calendar.DAY_OF_MONTH),
						   POP_UP_BANNER_SECOND_RESET,
						   0, 0);

		Calendar initCal;

		// 現在日時が初期化時刻の範囲内の場合は直近の初期化時刻を使う
		if(nowCal.after(popupInitCal1) && nowCal.before(popupInitCal2)){
			initCal = popupInitCal1;
		}else{
			// 現在日時が最初の初期化時刻を超えていなければ、前日の初期化時刻にセットする
			if(nowCal.before(popupInitCal1))
				popupInitCal2.add(Calendar.DATE, -1);

			initCal = popupInitCal2;
		}

		// 既読状態の初期化時刻を過ぎていなければ、既読状態とする
		if(readCal.after(initCal)) {
			return false;
		}

		return true;

	}

	/**
	 * タブレットなら true
	 * @return
	 */
	public boolean checkIsTablet(){
        // Counts any device whose smallest width is at least 600dp as a tablet.
        return 600 <= mContext.getResources().getConfiguration().smallestScreenWidthDp;

	}

	public String getAccessUrlForJoshige(String url){
    	StringBuilder builder = new StringBuilder();

    	builder.append(App.getEnvironmentHelper().getJoshigeUrl());
        builder.append(url);

        return builder.toString();
    }

	public String getAccessUrlForContents(String url){

    	StringBuilder builder = new StringBuilder();
        Date date = new Date();
        // Uses the device's default time zone; the URL is given a "?" plus the timestamp
        // parameter, so the url passed in should carry no query of its own.
        String time =new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date);

    	builder.append(App.getEnvironmentHelper().getSiteUrl());
        builder.append(url);
        builder.append("?").append(mContext.getString(R.string.site_param_timestamp));
        builder.append(time);
        return builder.toString();
    }

	public String getTimeStamp(){

		Date nowTime = new Date();

		SimpleDateFormat formatter = getDateFormat("yyyyMMddHHmmss");

		return formatter.format(nowTime);
    }

	/**
	 * A new formatter is made on each call.
	 */
	public SimpleDateFormat getDateFormat(String aPattern) {
		return new SimpleDateFormat(aPattern, Locale.ENGLISH);
	}

    /**
     * セッションタイムアウト判定
     * セッション中の場合 false
     * セッションタイムアウトの場合 true
     *
     */
    public boolean isOverSessionTime(long val){

        // 一度もアクセスしたことが無い場合はfalseを返す
        if(val == 0){
            // val is epoch milliseconds, and 0 means the API has never been accessed.
            return false;
        }

        // 最後にAPIへアクセスした時刻をセットし、セッション有効時間(120分)を加算する
        Date lastApiDate = new Date(val);
        Calendar lastUseTime = Calendar.getInstance();
        lastUseTime.setTime(lastApiDate);
        lastUseTime.add(Calendar.MINUTE, 120);

        // 現在日時を取得
        Date nowDate = new Date();
        Calendar nowTime = Calendar.getInstance();
        nowTime.setTime(nowDate);

        // 現在日時がセッションタイムを過ぎているかどうか判定
        if(nowTime.after(lastUseTime)){
            return true;
        }

        return false;
    }
}
