/*
 * Runs an in-app charge flow that is started and ended by two fixed URL prefixes, one for the
 * charge request and one for the completion notice. handlingJsgUrl parses each URL's query into
 * fields, checks them with checkErrorParam, and moves mAction from WAIT to REQUEST or RESPONSE,
 * then to NOTICE, COMPLETE or back to WAIT. URL, action, item type, purchase data, signature and
 * product id are saved to one private SharedPreferences file, and loadData rebuilds the other
 * fields by parsing the saved URL again. mListId and mItemId are static, so every instance shares
 * them. returnParam builds the reply query string while the action is RESPONSE.
 */
package com.renralia.joshige.ouji2.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.WebviewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang3.StringUtils;

public class JsgChargeHelper {

    // 定義
    final public static String JSG_PARAM_CHARGE_INFO_ID = "u_charge_info_id=";			// 課金リクエストID
    final public static String JSG_PARAM_SNS_ID         = "sns_id=";					// UID
    final public static String JSG_PARAM_LIST_ID        = "list_id=";					// リストID
    final public static String JSG_PARAM_CALL_BACK      = "call_back=";					// コールバックURL
    final public static String JSG_PARAM_RESULT         = "result=";					// 決済結果
    final public static String JSG_PARAM_APP_ID			= "app_id=";					// アプリID
    final public static String JSG_PARAM_PRODUCT_ID     = "product_id=";				// プロダクトID
    final public static String JSG_PARAM_PURCHASE       = "signed_data=";				// 購入情報
    final public static String JSG_PARAM_SIGNATURE      = "signature_data=";			// 署名
    /**
     * Suffix added to a base URL to form the default callback URL; no separator is inserted.
     */
    final private static String CALLBACK_CHARGE_RESPONSE = "charge/chargeStartResponse";

    //終了通知パラメータ：Result
    final public static int JSG_RESULT_SUCCESS				= 1;		// 正常完了
    final public static int JSG_RESULT_ERROR_SIGNATURE		= 2;		// 署名の不整合
    final public static int JSG_RESULT_ERROR_PARAM			= 3;		// パラメータ不正
    final public static int JSG_RESULT_ERROR_SYSTEM			= 4;		// システムエラー
    final public static int JSG_RESULT_ERROR_APPLE			= 5;		// Appleエラー
    final public static int JSG_RESULT_HAVING_ITEM			= 6;     	// Android エラー

    // アクション
    final public static int JSG_ACTION_CHARGE_WAIT      	= 0;		// 待機
    final public static int JSG_ACTION_CHARGE_REQUEST      	= 1;		// 課金処理要求
    final public static int JSG_ACTION_CHARGE_RESPONSE    	= 2;		// 終了通知応答待ち
    final public static int JSG_ACTION_CHARGE_NOTICE      	= 3;		// 終了通知
    final public static int JSG_ACTION_CHARGE_COMPLETE      = 4;		// 終了通知

    // 判定結果
    final public static int JSG_HANDLING_SUCCESS          	= 1;		// 進行
    final public static int JSG_HANDLING_ERROR            	= 2;		// エラー
    final public static int JSG_HANDLING_RESTART          	= 3;		// 再実行

    Context		mContext;			// Contextクラス

    private String mUrl					= "";		// URL
    private String mChargeInfoId		= "";		// 課金リクエストID
    private String mSnsId				= "";		// UID
    /**
     * Static, so every instance shares it; setItemId reads it, and init, splitUrlParam and
     * getItemId(int) overwrite it.
     */
    public static int mListId			= 0;		// リストID
    private String mCallBackUrl			= 	"";		// コールバックURL
    private int mResult					= 0;		// 決済結果
    private String mProductId			= "";		// プロダクトID（AndroidIAP用）
    /**
     * Holds one of the JSG_ACTION_* values; it is saved under "Action" and 0 means WAIT.
     */
    private int mAction   				= 0;		// アクション
    /**
     * Saved under its own key by saveResponseData and never cleared by init or resetData.
     */
    private int mResponseCode   		= 0;		// レスポンスコード

    private String mItemType  			= "";       // 課金タイプ：コイン/チケット
    /**
     * Static, like mListId; setItemId() and setItemId(String) both write the shared value.
     */
    private static String mItemId  		= "";       // アイテムID
    private String mPurchaseData  		= "";       // 購入情報
    private String mSignatureData  		= "";       // 署名

    //ハードコードURL
    public final static String JSG_URL_CHARGE_REQUEST  =
        "http://joshige/chargeRequest";
    public final static String JSG_URL_CHARGE_NOTICE   =
        "http://joshige/coinChargeCompNotify";

    private static String productToken = "";

    private String appId = "";
    private String advertisementFlag = "";
    private String advertisementType = "";

    /**
     * Filled only by setDefaultSnsIdAndCallBackUrl.
     */
    private String	mDefaultSnsId = "";			// 設定されたuid
    private String	mDefaultCallBackUrl = "";	// 決済用CallBackUrl

    /**
     * コンストラクタ
     * @param context
     */
    public JsgChargeHelper(Context context, String id, String flag, String type){
        // Saved state is loaded before appId and the advertisement values are set, and loadData
        // never touches those three fields.
        mContext = context;

        // 保存済みの決済状態と請求情報を読み込む
        loadData();

        // 保存済みのレスポンスコードを読み込む
        loadResponseData();

        appId = id;
        advertisementFlag = flag;
        advertisementType = type;
    }

    /**
     * 定義されたURLかをチェック
     * @param url
     * @return
     */
    public boolean checkJsgUrl(String url){
        // 処理対象
        if(url.startsWith(JSG_URL_CHARGE_REQUEST)){
            // Matching is by prefix, so a URL with a query string after the prefix still counts.
            return true;
        }
        // 終了通知
        if(url.startsWith(JSG_URL_CHARGE_NOTICE)) {
            return true;
        }

        return false;
    }

    /**
     * 定義されたURLの処理
     * @param url
     */
    public int handlingJsgUrl(String url){
        // Returns SUCCESS when the URL was taken in, RESTART when the current action does not
        // accept it, and ERROR when a notice fails validation.
        int ret = JSG_HANDLING_SUCCESS;

        // 処理対象
        if(url.startsWith(JSG_URL_CHARGE_REQUEST)){

            // Saved before the state check, so loadRequestUrl returns the latest request URL even
            // when it is turned away.
            saveRequestUrl(url);

            // A new request is accepted only in WAIT; otherwise the saved state is reloaded and
            // RESTART tells the caller to resume it.
            if(JSG_ACTION_CHARGE_WAIT != this.getAction()){
                // URLを解析する前に現在処理中の状態を読み込む。
                loadData();

                ret = JSG_HANDLING_RESTART;
            } else {
                // 初期化
                init();

                mUrl = url;

                // URL解析
                splitUrlParam();

                // If validation fails, the action skips REQUEST and goes straight to RESPONSE.
                if(checkErrorParam()){
                    // 進行不可
                    this.setAction(JSG_ACTION_CHARGE_RESPONSE);
                } else {
                    // 処理続行
                    this.setAction(JSG_ACTION_CHARGE_REQUEST);
                }

                // Saving here lets the next step, or a restarted app, find the same action and URL
                // through loadData.
                saveData();
            }
        }

        // 処理対象
        else if(url.startsWith(JSG_URL_CHARGE_NOTICE)){

            // A notice is accepted only while the action is RESPONSE.
            if(JSG_ACTION_CHARGE_RESPONSE != this.getAction()){
                // URLを解析する前に現在処理中の状態を読み込む。
                loadData();

                ret = JSG_HANDLING_RESTART;
            } else {
                // init is not called here, so purchase data, signature and product id set earlier
                // stay in place, and splitUrlParam overwrites only the keys the notice carries.
                mUrl = url;

                // URL解析
                splitUrlParam();

                // On failure, loadData throws away the partly parsed notice and restores the saved
                // state; nothing is saved and ERROR is returned.
                if(checkErrorParam()){
                    // 進行不可
                    // 現在処理中の状態を読み込む。
                    loadData();

                    ret = JSG_HANDLING_ERROR;
                } else {
                    // URL解析の終わった後にアクションを更新する
                    if((JSG_RESULT_SUCCESS == this.getResult()) ||(JSG_RESULT_HAVING_ITEM == this.getResult())  ){
                        // 終了通知
                        this.setAction(JSG_ACTION_CHARGE_NOTICE);
                    } else {
                        // 決済中に再実行処理が走っていた場合は待機状態に戻す
                        if (WebviewActivity.incompleteSettlementing) {
                            // The flag is cleared and the flow returns to WAIT, so a new request
                            // can be accepted.
                            WebviewActivity.incompleteSettlementing = false;
                            this.setAction(JSG_ACTION_CHARGE_WAIT);
                        } else if (WebviewActivity.retryProcess){ // 再実行処理を走らせないで処理を終わらすフラグが立っている場合
                            // Both flags are cleared and RESTART is returned at once without
                            // saving, so the action stays RESPONSE both in memory and in
                            // preferences.
                            WebviewActivity.retryProcess = false;
                            WebviewActivity.retryMessage = false;

                            return JSG_HANDLING_RESTART;
                        } else {
                            // 終了通知
                            this.setAction(JSG_ACTION_CHARGE_COMPLETE);
                        }
                    }

                    saveData();
                }
            }
        }
        return ret;
    }

    /**
     * 初期化
     */
    private void init(){
        // The static mListId and mItemId are reset here too, which affects every instance;
        // mResponseCode, appId and the default values are kept.
        mUrl					= "";
        mChargeInfoId		    = "";
        mSnsId				    = "";
        mListId				    =  0;
        mCallBackUrl			= 	"";
        mResult				    = 0;
        mAction   				= 0;
        mItemType  			    = "";
        mItemId  		    	= "";
        mProductId				= "";

        mPurchaseData  			= "";
        mSignatureData  		= "";
    }

    /**
     * パラメータ解析
     */
    private void splitUrlParam(){
        if(-1 != mUrl.indexOf('?')){

            int nSeg = mUrl.indexOf('?');
            String sTemp =  mUrl.substring(nSeg + 1);

            if(-1 != sTemp.indexOf('&')){
                String[] sParam = sTemp.split("&");

                for (int iCount = 0; iCount < sParam.length; iCount++) {

                    if(sParam[iCount].startsWith(JsgChargeHelper.JSG_PARAM_CHARGE_INFO_ID)){
                        mChargeInfoId = sParam[iCount].substring(JSG_PARAM_CHARGE_INFO_ID.length());

                    } else if(sParam[iCount].startsWith(JsgChargeHelper.JSG_PARAM_SNS_ID)){
                        mSnsId = sParam[iCount].substring(JSG_PARAM_SNS_ID.length());

                    } else  if(sParam[iCount].startsWith(JsgChargeHelper.JSG_PARAM_LIST_ID)){
                        String strListId = sParam[iCount].substring(JSG_PARAM_LIST_ID.length());
                        // Integer.parseInt throws NumberFormatException on a non-numeric list_id,
                        // and nothing here catches it.
                        mListId = Integer.parseInt(strListId);

                        // Called right after the list id is set, so the item id always follows the
                        // list id just parsed.
                        setItemId();
                    } else  if(sParam[iCount].startsWith(JsgChargeHelper.JSG_PARAM_CALL_BACK)){

                        try {
                            // The callback value is URL-decoded as UTF-8; a failure to decode
                            // leaves the previous value.
                            mCallBackUrl = URLDecoder.decode(sParam[iCount].substring(JSG_PARAM_CALL_BACK.length()) , "utf-8");
                        } catch (UnsupportedEncodingException e) {
                        }

                    } else  if(sParam[iCount].startsWith(JsgChargeHelper.JSG_PARAM_RESULT)){
                        String strResult = sParam[iCount].substring(JSG_PARAM_RESULT.length());
                        // A non-numeric result throws NumberFormatException, as with list_id.
                        mResult = Integer.parseInt(strResult);
                    }
                }
            } else {
                // With only one parameter, the same keys are matched against the whole query.
                if(sTemp.startsWith(JsgChargeHelper.JSG_PARAM_CHARGE_INFO_ID)){
                    mChargeInfoId = sTemp.substring(JSG_PARAM_CHARGE_INFO_ID.length());

                } else if(sTemp.startsWith(JsgChargeHelper.JSG_PARAM_SNS_ID)){
                    mSnsId = sTemp.substring(JSG_PARAM_SNS_ID.length());

                } else  if(sTemp.startsWith(JsgChargeHelper.JSG_PARAM_LIST_ID)){
                    String strListId = sTemp.substring(JSG_PARAM_LIST_ID.length());
                    mListId = Integer.parseInt(strListId);

                    setItemId();
                } else  if(sTemp.startsWith(JsgChargeHelper.JSG_PARAM_CALL_BACK)){
                    // Unlike the multi-parameter branch, this value is stored as is, without URL
                    // decoding.
                    mCallBackUrl = sTemp.substring(JSG_PARAM_CALL_BACK.length());

                } else  if(sTemp.startsWith(JsgChargeHelper.JSG_PARAM_RESULT)){
                    String strResult = sTemp.substring(JSG_PARAM_RESULT.length());
                    mResult = Integer.parseInt(strResult);
                }
            }
        }
    }

    /**
     * 任意で呼び出すことができるようにした
     * @param listId
     * @return
     */
    public String getItemId(int listId) {
        // Overwrites the shared static list id as a side effect, so later calls on any instance
        // see this listId.
        mListId = listId;
        setItemId();

        return mItemId;
    }

    /**
     * リストIDからアイテムコードを設定する。
     */
    private static void setItemId() {
        // Maps list ids to product-id string resources; any id not listed, including 0, gives "".
        // For example, list_id 23 maps to product_id_6 and list_id 77 to product_id_18.
        switch (mListId) {
        case 1:
            mItemId = App.getStringFromId(R.string.product_id_1);
            break;
        case 2:
            mItemId = App.getStringFromId(R.string.product_id_2);
            break;
        case 3:
            mItemId = App.getStringFromId(R.string.product_id_3);
            break;
        case 4:
            mItemId = App.getStringFromId(R.string.product_id_4);
            break;
        case 5:
            mItemId = App.getStringFromId(R.string.product_id_5);
            break;

        case 23:
            mItemId = App.getStringFromId(R.string.product_id_6);
            break;
        case 24:
            mItemId = App.getStringFromId(R.string.product_id_7);
            break;
        case 26:
            mItemId = App.getStringFromId(R.string.product_id_8);
            break;

        case 28:
            mItemId = App.getStringFromId(R.string.product_id_9);
            break;
        case 29:
            mItemId = App.getStringFromId(R.string.product_id_10);
            break;
        case 30:
            mItemId = App.getStringFromId(R.string.product_id_11);
            break;
        case 31:
            mItemId = App.getStringFromId(R.string.product_id_12);
            break;
        case 32:
            mItemId = App.getStringFromId(R.string.product_id_13);
            break;
        case 33:
            mItemId = App.getStringFromId(R.string.product_id_14);
            break;
        case 34:
            mItemId = App.getStringFromId(R.string.product_id_15);
            break;

        case 43:
            mItemId = App.getStringFromId(R.string.product_id_16);
            break;
        case 46:
            mItemId = App.getStringFromId(R.string.product_id_17);
            break;
        case 77:
            mItemId = App.getStringFromId(R.string.product_id_18);
            break;

        default:
            mItemId = "";
            break;
        }
    }

    /**
     * チェック処理
     * @return
     */
    private boolean checkErrorParam(){

        // Returns true when parameters are invalid. A request needs a charge id, sns id, callback
        // URL and an item id mapped from the list id. Purchase data and signature are never parsed
        // from the URL, so for a notice they must be set earlier through their setters. URLs that
        // match neither prefix return false.
        if(mUrl.startsWith(JSG_URL_CHARGE_REQUEST)){

            if(this.getChargeInfoId().length() == 0){
                return true;
            }
            if(this.getSnsId().length() == 0){
                return true;
            }
            if(this.getItemId().length() == 0){
                return true;
            }
            if(this.getCallBackUrl().length() == 0){
                return true;
            }
        } else if(mUrl.startsWith(JSG_URL_CHARGE_NOTICE)) {
            if(this.getChargeInfoId().length() == 0){
                return true;
            }
            if(this.getSnsId().length() == 0){
                return true;
            }
            if(this.getCallBackUrl().length() == 0){
                return true;
            }

            // SUCCESS and HAVING_ITEM need both purchase data and signature. SIGNATURE and PARAM
            // errors are invalid only when both are present. Any other result is invalid,
            // including 0 when result= is missing, and the SYSTEM and APPLE codes.
            switch(this.getResult()){

            case JSG_RESULT_SUCCESS:
                if(this.getPurchaseDate().length() == 0){
                    return true;
                }
                if(this.getSignatureData().length() == 0){
                    return true;
                }
                break;

            case JSG_RESULT_ERROR_SIGNATURE:
                if(this.getPurchaseDate().length() != 0 && this.getSignatureData().length() != 0){
                    return true;
                }
                break;

            case JSG_RESULT_ERROR_PARAM:
                if(this.getPurchaseDate().length() != 0 && this.getSignatureData().length() != 0){
                    return true;
                }
                break;

            case JSG_RESULT_HAVING_ITEM:
                if(this.getPurchaseDate().length() == 0){
                    return true;
                }
                if(this.getSignatureData().length() == 0){
                    return true;
                }
                break;
            default:
                return true;
            }
        }
        return false;
    }

    /**
     * 取得系メソッド群
     * @return
     */
    public String getUrl(){
        return mUrl;
    }

    public String getChargeInfoId(){
        return mChargeInfoId;
    }

    public String getSnsId(){
        return mSnsId;
    }

    public int getListId(){
        return mListId;
    }

    public String getCallBackUrl(){
        return mCallBackUrl;
    }

    public int getResult(){
        return mResult;
    }

    public int getAction(){
        return mAction;
    }

    public String getItemType(){
        return mItemType;
    }

    public String getItemId() {
        return mItemId;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getPurchaseDate() {
        return mPurchaseData;
    }

    public String getSignatureData() {
        return mSignatureData;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * 代入系メソッド群
     */
    public void setAction(int iAction){
        mAction = iAction;
    }

    public void setItemType(String sItemType){
        mItemType = sItemType;
    }

    public void setPurchaseDate( String mPurchaseDate ) {
        this.mPurchaseData = mPurchaseDate;
    }

    public void setSignatureData( String mSignatureData ) {
        this.mSignatureData = mSignatureData;
    }

    public void setResponseCode( int mResponseCode ) {
        this.mResponseCode = mResponseCode;
    }
    public void setItemId(String mItemId) {
        JsgChargeHelper.mItemId = mItemId;
    }
    public void setProductId(String mProductId) {
        this.mProductId = mProductId;
    }

    /**
     * 設定されたuidとコールバックURLを保持しておく
     * @param sUid
     */
    public void setDefaultSnsIdAndCallBackUrl(String sUid, String sBaseUrl){
        // For example, base "site/" gives "site/charge/chargeStartResponse", so the base must end
        // with its own "/".
        mDefaultSnsId = sUid;
        mDefaultCallBackUrl = sBaseUrl + CALLBACK_CHARGE_RESPONSE;
    }

    /**
     * 保持しておいたコールバックURLを取得する
     * @param sBaseUrl
     * @return
     */
    public String getDefaultCallbackUrl(String sBaseUrl){
        // Falls back to the given base when no default has been stored; StringUtils.isEmpty treats
        // both null and "" as unset.
        if(StringUtils.isEmpty(mDefaultCallBackUrl)){
            return sBaseUrl + CALLBACK_CHARGE_RESPONSE;
        } else {
            return mDefaultCallBackUrl;
        }
    }

    /**
     * 購入情報・署名が設定されているか
     * @return true/false
     */
    public boolean isPurchaseDate(){
        // True only for a non-null, non-empty value.
        return !StringUtils.isEmpty(mPurchaseData);
    }

    public boolean isSignatureData(){
        return !StringUtils.isEmpty(mSignatureData);
    }

    /**
     * Gives a query string only when the action is RESPONSE and "" otherwise. For example, with
     * ids "abc" and "u1", data "p", signature "s", appId "7" and item "x", the result is
     * "u_charge_info_id=abc&sns_id=u1&signed_data=p&signature_data=s&app_id=7&product_id=x".
     */
    public String returnParam() {

        loadResponseData();

        String param = "";
        switch(getAction()){
        case JsgChargeHelper.JSG_ACTION_CHARGE_RESPONSE:

            param = JSG_PARAM_CHARGE_INFO_ID+this.getChargeInfoId();
            param += "&" + JSG_PARAM_SNS_ID+this.getSnsId();
            param += "&" + JSG_PARAM_PURCHASE+this.getPurchaseDate();
            param += "&" + JSG_PARAM_SIGNATURE+this.getSignatureData();

            param += "&" + JSG_PARAM_APP_ID+appId;

            // The item id mapped from list_id wins; the stored product id is used only when the
            // item id is empty and the product id is not.
            if(this.getItemId().isEmpty() && !this.getProductId().isEmpty()){
                param += "&" + JSG_PARAM_PRODUCT_ID+this.getProductId();
            } else {
                param += "&" + JSG_PARAM_PRODUCT_ID+this.getItemId();
            }

            break;
        }

        return param;

    }

    /**
     * データの初期化処理
     */
    public void resetData(){

        // Clears only Url, Action, ItemType, PurchaseDate and Signature. ProductId, ResponseCode,
        // RequestUrl and IsPending stay, and the in-memory fields are not changed.
        SharedPreferences preferences = mContext.getSharedPreferences(
                mContext.getString(R.string.preference_name_charge),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Url", "");
        editor.putInt("Action", 0);
        editor.putString("ItemType", "");
        editor.putString("PurchaseDate", "");
        editor.putString("Signature", "");
        editor.commit();
    }

    /**
     * データの保存処理
     */
    public void saveData(){

        // Saves only these six keys; the ids, callback and result are stored inside Url and
        // recovered by parsing it again.
        SharedPreferences preferences = mContext.getSharedPreferences(
                mContext.getString(R.string.preference_name_charge),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Url", this.getUrl());
        editor.putInt("Action", this.getAction());
        editor.putString("ItemType", this.getItemType());
        editor.putString("PurchaseDate", this.getPurchaseDate());
        editor.putString("Signature", this.getSignatureData());
        editor.putString("ProductId", this.getProductId());
        // commit writes synchronously, so the state is on disk before handlingJsgUrl returns.
        editor.commit();
    }

    /**
     * データの読み込み処理
     */
    public void loadData(){
        //初期化
        init();

        // init runs first so that fields missing from the saved URL do not keep old values;
        // splitUrlParam then rebuilds the ids from Url.
        SharedPreferences preferences = mContext.getSharedPreferences(
                mContext.getString(R.string.preference_name_charge),
                Context.MODE_PRIVATE);

        mUrl = preferences.getString("Url", "");
        // A missing key reads as 0, which is WAIT, so a fresh install starts ready for a request.
        mAction = preferences.getInt("Action", 0);
        mItemType  = preferences.getString("ItemType", "");
        mPurchaseData  = preferences.getString("PurchaseDate", "");
        mSignatureData  = preferences.getString("Signature", "");
        mProductId  = preferences.getString("ProductId", "");

        splitUrlParam();
        // Sets mItemId again from mListId even when the saved URL had no list_id, in which case it
        // becomes "".
        setItemId();
    }

    /**
     * 決済時のレスポンスデータを保持しておく
     */
    public void saveResponseData(){

        SharedPreferences preferences = mContext.getSharedPreferences(
        		mContext.getString(R.string.preference_name_charge),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ResponseCode", mResponseCode);
        editor.commit();
    }

    public void loadResponseData(){

        SharedPreferences preferences = mContext.getSharedPreferences(
        		mContext.getString(R.string.preference_name_charge),
                Context.MODE_PRIVATE);

        // -1 marks a missing key; in that case mResponseCode keeps its current value.
        int nData = preferences.getInt("ResponseCode", -1);

        if(-1 != nData){
            mResponseCode = nData;
        }
    }

    /**
     * 最後の課金リクエストのURL保持しておく
     * @param url
     */
    public void saveRequestUrl(String url){

        SharedPreferences preferences = mContext.getSharedPreferences(
        		mContext.getString(R.string.preference_name_charge),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("RequestUrl", url);
        editor.commit();
    }

    public String loadRequestUrl() {

        SharedPreferences preferences = mContext.getSharedPreferences(
        		mContext.getString(R.string.preference_name_charge),
                Context.MODE_PRIVATE);

        // Returns "" when no request URL has ever been saved.
        String sData = preferences.getString("RequestUrl", "");

        return sData;
    }

    /**
     * 保留中フラグを保持しておく
     * @param isPending
     */
    public void saveIsPending(boolean isPending){

        SharedPreferences preferences = mContext.getSharedPreferences(
        		mContext.getString(R.string.preference_name_charge),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IsPending", isPending);
        editor.commit();
    }

    public boolean isPending() {

        SharedPreferences preferences = mContext.getSharedPreferences(
                mContext.getString(R.string.preference_name_charge),
                Context.MODE_PRIVATE);

        // Returns false when nothing has been saved.
        boolean sData = preferences.getBoolean("IsPending", false);

        return sData;
    }
}
