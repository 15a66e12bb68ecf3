/*
 * Posts a charge record to the server off the main thread. ChargeStartHistory() starts a
 * LogAsyncTask in ChargeStartHistory mode, and its doInBackground calls
 * sendPostChargeStartHistory. That method gets the charge info id and SNS id from the
 * JsgChargeHelper, and the user agent and version code from the JsgCommonHelper. It packs them as
 * JSON into one form field and POSTs it with the WebView cookies for that URL. Nothing is returned
 * to the caller.
 */
package com.renralia.joshige.ouji2.util;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSGロガー
 */
public class JsgLogHelper {

    private final static boolean JSG_LOG = true;

    /**
     * Appended to joshigePfUrl with no separator, so the base URL must already end with a slash
     * for the two to join.
     */
    private final static String JSG_CHARGE_START_HISTORY_URL = "android_app/charge_start_history";

    private final static String PARAM_SNS_ID				= "sns_id";
    private final static String PARAM_APP_ID				= "app_id";
    private final static String PARAM_APP_VERSION			= "app_version";
    private final static String PARAM_U_CHARGE_INFO_ID		= "u_charge_info_id";

    private String joshigePfUrl;
    private String appId;

    private JsgCommonHelper jsgCommonIf;
    private JsgChargeHelper jsgChargeIf;

    /**
     * Chooses the work a LogAsyncTask performs in doInBackground.
     */
    private enum AsyncTaskMode {
        ChargeStartHistory,
        StartHelperTimer,
        ProblemReport
    }

    public JsgLogHelper(Context context, String joshigePfUrl, String appId, String advertisementFlag, String advertisementType) {
        jsgCommonIf	= new JsgCommonHelper(context);
        jsgChargeIf	= new JsgChargeHelper(context, appId, advertisementFlag, advertisementType);

        this.joshigePfUrl = joshigePfUrl;
        this.appId = appId;
    }

    /**
     * Returns at once and the request runs on the AsyncTask worker thread; AsyncTask requires
     * execute() on the main thread. Each call needs a new task because an AsyncTask runs only
     * once. The empty string argument is not read.
     */
    public void ChargeStartHistory() {
        LogAsyncTask task = new LogAsyncTask(AsyncTaskMode.ChargeStartHistory);
        task.execute("");
    }

    private class LogAsyncTask extends AsyncTask<String, Integer, Long> {

        private AsyncTaskMode asyncMode;

        private LogAsyncTask(AsyncTaskMode mode) {
            this.asyncMode = mode;
        }

        @Override
        protected void onPreExecute() {
            // 処理開始前処理。不要なら実装しない
        }

        @Override
        protected Long doInBackground(String... params) {
            // 非同期に処理したい内容
            if ( AsyncTaskMode.ChargeStartHistory == asyncMode ) {
                sendPostChargeStartHistory();
            }

            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // 処理更新時の処理
        }

        @Override
        protected void onPostExecute(Long result) {
            // 処理終了時処理
        }

        // 課金開始履歴
        protected void sendPostChargeStartHistory() {
            String url = joshigePfUrl + JSG_CHARGE_START_HISTORY_URL;

            HttpPost httpPost = new HttpPost(url);

            String UA = jsgCommonIf.getUA();

            DefaultHttpClient httpClient;
            httpClient = new DefaultHttpClient();

            HttpParams params = httpClient.getParams();

            // Redirects are not followed and Expect: 100-continue is off. Connecting gives up
            // after 5 s and each read waits at most 10 s.
            httpClient.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
            HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);
            HttpConnectionParams.setConnectionTimeout(params, 5000);
            HttpConnectionParams.setSoTimeout(params, 10000);
            params.setParameter(CoreProtocolPNames.USER_AGENT, UA);

            // Copies into the Cookie header the cookies that the WebView's CookieManager holds for
            // this same URL.
            CookieManager cookieManager = CookieManager.getInstance();
            String cookie = cookieManager.getCookie(url);
            httpPost.setHeader("Cookie", cookie);

            // loadData runs before getChargeInfoId and getSnsId are read, so those getters reflect
            // whatever it loads.
            jsgChargeIf.loadData();

            // Stays empty if building the JSON throws, and send_data is then posted as an empty
            // value.
            String sendData = "";
            try {
                JSONObject obj = new JSONObject();
                obj.put(PARAM_U_CHARGE_INFO_ID,	jsgChargeIf.getChargeInfoId());
                obj.put(PARAM_SNS_ID,			jsgChargeIf.getSnsId());
                obj.put(PARAM_APP_ID,			appId);
                obj.put(PARAM_APP_VERSION,		jsgCommonIf.getVersionCode());
                sendData = obj.toString();
            } catch (JSONException e) {
            }

            // The whole JSON travels as one UTF-8 url-encoded form field, e.g.
            // send_data=%7B%22u_charge_info_id%22...
            List<NameValuePair> pList = new ArrayList<NameValuePair>();
            BasicNameValuePair pv;
            pv = new BasicNameValuePair("send_data", sendData);
            pList.add(pv);
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pList, "UTF-8");
                httpPost.setEntity(entity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                HttpResponse response = httpClient.execute(httpPost);
                response.getStatusLine().getStatusCode();
            } catch (Exception e) {

            }
        }
    }
}
