/*
 * Asks the server for the service status on a background thread, then either lets the caller
 * continue or shows a blocking dialog on the main thread. serviceCheck returns at once through the
 * callback when debug mode is on or the last request was under five minutes ago, unless
 * onceForceCheck was called. Otherwise it builds the query URL, runs request on a new thread and
 * posts onResult through a main-looper Handler. The instance keeps the throttle time, the force
 * flag and the open dialog across calls, so initJsgServiceCheck should run first to set the app id
 * and the icon.
 */
package com.renralia.joshige.common.servicecheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.renralia.joshige.ouji2.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * JSGサービスチェック.
 * JSG API にサービスの状態(公開中 / メンテナンス中 / 停止中)を問い合わせる。
 * 公開中、または問い合わせができなかった場合は完了を通知し、
 * メンテナンス中・停止中の場合はサーバのメッセージをダイアログで表示して完了を通知しない。
 */
public class JsgServiceCheck {

    /** 問い合わせの間隔(ミリ秒)。前回の問い合わせからこの間は問い合わせない。 */
    private static final long CHECK_INTERVAL = 5 * 60 * 1000L;

    /**
     * Query parameter names appended to the status URL built in serviceCheck.
     */
    private static final String PARAM_APP_ID = "app_id";
    private static final String PARAM_SNS_ID = "sns_id";

    /**
     * Values compared with the JSON "status" field; a status other than these two gets the stopped
     * title in onResult.
     */
    private static final String STATUS_OPEN = "open";
    private static final String STATUS_MAINTENANCE = "maintenance";

    /**
     * サービスチェック完了(エラー含む)の通知先.
     */
    public interface CompleteCheckInterface {
        void onCompleteCheck();
    }

    private String appId = "";
    private Drawable icon;
    /** true:チェック無効 */
    private boolean isDebug;
    /** true:次の1回は間隔に関わらず問い合わせる */
    private boolean isForceCheck;
    /** 前回の問い合わせ時刻(SystemClock.elapsedRealtime)。0は未問い合わせ */
    private long lastCheckTime;
    /** 表示中のダイアログ */
    private AlertDialog dialog;

    /**
     * 初期化. ダイアログに使うアイコンとアプリIDをセットする。
     *
     * @param isDebug true:チェック無効
     */
    public void initJsgServiceCheck(String appId, Drawable icon, boolean isDebug) {
        this.appId = appId;
        this.icon = icon;
        this.isDebug = isDebug;
    }

    /**
     * 次の1回のチェックを、前回からの間隔に関わらず実行させる。
     */
    public void onceForceCheck() {
        isForceCheck = true;
    }

    /**
     * 表示中のダイアログを閉じる。
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * サービスチェック. 通信はバックグラウンドで行い、結果はメインスレッドで処理する。
     *
     * @param activity ダイアログを表示するアクティビティ
     * @param ua       ユーザーエージェント
     * @param snsId    SNS ID
     * @param callback 完了時(公開中、通信エラー)に呼ぶ
     */
    public void serviceCheck(final Activity activity, final String ua, final String snsId,
                             final CompleteCheckInterface callback) {
        // Debug mode skips the request entirely and reports completion synchronously, on the
        // caller's thread.
        if (isDebug) {
            callback.onCompleteCheck();
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // Throttle check, e.g. last request at 100000 ms elapsed and now 250000: 150000 < 300000,
        // so the callback runs with no request; at 400001 the gap is 300001 and a request is made.
        // A value of 0 means never checked, or reset after a non-open status.
        if (!isForceCheck && lastCheckTime != 0 && now - lastCheckTime < CHECK_INTERVAL) {
            callback.onCompleteCheck();
            return;
        }
        // The force flag and the timestamp are updated before the request starts, so a failed
        // request still starts a new five-minute interval.
        isForceCheck = false;
        lastCheckTime = now;

        // A null snsId is sent as an empty value; the builder encodes both parameter values.
        final String url = Uri.parse(activity.getString(R.string.joshige_api_url)
                + activity.getString(R.string.jsg_service_check_path)).buildUpon()
                .appendQueryParameter(PARAM_APP_ID, appId)
                .appendQueryParameter(PARAM_SNS_ID, snsId == null ? "" : snsId)
                .build().toString();
        // Bound to the main looper so onResult can touch views whichever thread called
        // serviceCheck.
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = request(url, ua);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(activity, result, callback);
                    }
                });
            }
        }).start();
    }

    /**
     * 結果の処理(メインスレッド).
     */
    private void onResult(Activity activity, JSONObject result, CompleteCheckInterface callback) {
        // A null result (non-200, exception or bad JSON) and a missing status field both count as
        // open, so a network failure never blocks the app.
        String status = (result == null) ? STATUS_OPEN : result.optString("status", STATUS_OPEN);
        if (STATUS_OPEN.equals(status)) {
            callback.onCompleteCheck();
            return;
        }
        // メンテナンス中・停止中は、次回は必ず問い合わせる
        lastCheckTime = 0;
        // A finishing activity gets neither a dialog nor the callback.
        if (activity.isFinishing()) {
            return;
        }
        // Closes any earlier dialog so the field holds only the newest one.
        dismissDialog();
        String title = activity.getString(STATUS_MAINTENANCE.equals(status)
                ? R.string.jsg_service_check_maintenance_title : R.string.jsg_service_check_stopped_title);
        // result cannot be null here, because null maps to open above; the dialog cannot be
        // cancelled, and the callback is never called on this path.
        dialog = new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(result.optString("message", ""))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.jsg_service_check_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Clears the field before finishing so a later dismissDialog does not
                        // touch a closed dialog.
                        dialog = null;
                        activity.finish();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * サービス状態の問い合わせ.
     *
     * @return サーバの返したJSON。通信できなかった場合はnull
     */
    private JSONObject request(String url, String ua) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        // With redirects off, a 3xx answer fails the 200 check below and gives null; the timeouts
        // are 5 s to connect and 10 s to read.
        params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        params.setParameter(CoreProtocolPNames.USER_AGENT, ua);
        try {
            HttpResponse response = httpClient.execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            // The body is decoded as UTF-8; a JSON parse error is caught below and also gives
            // null.
            return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
