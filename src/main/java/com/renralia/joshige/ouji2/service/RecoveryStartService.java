/*
 * Asks the JSG API to restore an account by POSTing the app id, two VLink identifiers and the
 * recovery SNS id. When the request finishes, it cancels the shared restoring dialog and reads
 * status, call_back and sns_id from the query of the returned URL. On success it saves the
 * callback URL, the cookie and fresh start data. It then shows a success, no-data or error dialog
 * through AppTopActivity.alertDialog and always clears isDisplayLock.
 */
package com.renralia.joshige.ouji2.service;

import android.app.Activity;
import android.net.Uri;

import com.renralia.joshige.common.adv.VLinkHelper;
import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.AppTopActivity;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.dialog.alert.NoDataDialog;
import com.renralia.joshige.ouji2.dialog.alert.RecoveryErrorDialog;
import com.renralia.joshige.ouji2.dialog.alert.RecoverySuccessDialog;
import com.renralia.joshige.ouji2.task.BaseHttpRequest;
import com.renralia.joshige.ouji2.task.BaseHttpRequestTask;
import com.renralia.joshige.ouji2.task.HttpRequestUrlType;
import com.renralia.joshige.ouji2.task.RequestMethod;
import com.renralia.joshige.ouji2.util.ConfirmResult;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.Date;

/**
 * データ復帰処理.
 * 引継ぎ確認で得た端末引継ぎアカウント(ConfirmResult.getRecoverySnsId())をJSG APIで復帰させ、
 * 復帰中ダイアログ(AppTopActivity.dialog)を閉じて結果のダイアログを表示します。
 */
public class RecoveryStartService {

    /** 復帰成功 */
    private static final String STATUS_SUCCESS = "0";
    /** 復帰対象データなし */
    private static final String STATUS_NODATA = "1";

    private Activity context;
    private JsgCommonHelper mJoshigeCommonIf;

    public RecoveryStartService(Activity appTopActivity) {
        this.context = appTopActivity;
        // The helper carries the SNS id and start time that are saved after a successful restore.
        mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
    }

    /**
     * データ復帰の実行
     */
    public void executeDataRecovery() {
        final BaseHttpRequest request = new BaseHttpRequest(
                RequestMethod.POST,
                HttpRequestUrlType.JOSHIGE_API,
                App.getInstance().getString(R.string.recovery_restore_request_url));
        request.addParams("app_id", App.getEnvironmentHelper().getAppId());
        request.addParams("phone_identifier_key", VLinkHelper.getVID3());
        request.addParams("vlink_key", VLinkHelper.getVID1());
        request.addParams("sns_id", ConfirmResult.getRecoverySnsId());
        // onPostExecute below treats the result as a URL and reads its query parameters.
        request.setResponseUrl();
        new BaseHttpRequestTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // 復帰中ダイアログ終了
                if (AppTopActivity.dialog != null) {
                    AppTopActivity.dialog.cancel();
                }
                try {
                    // A missing status parameter makes status.equals throw, which the catch turns
                    // into the error dialog.
                    Uri url = Uri.parse(result);
                    String status = url.getQueryParameter("status");
                    String callBackUrl = url.getQueryParameter("call_back");
                    String snsId = url.getQueryParameter("sns_id");
                    // Success needs status "0" and a non-empty call_back; status "0" with an empty
                    // call_back is not "1", so it shows the error dialog.
                    if (status.equals(STATUS_SUCCESS) && (callBackUrl.length() > 0)) {
                        // 復帰したアカウントのコールバックURLとCookieを保存
                        Preference.saveCallbackUrl(URLDecoder.decode(callBackUrl, "UTF-8"));
                        Preference.saveCookie(request.getCookie());
                        // AppStartDataを生成しセーブ
                        DateFormat sdf = mJoshigeCommonIf.getDateFormat("yyyy'-'MM'-'ddHH':'mm':'ss");
                        mJoshigeCommonIf.setAppSnsId(snsId);
                        mJoshigeCommonIf.setAppStartTime(sdf.format(new Date()));
                        Preference.saveAppStartData(mJoshigeCommonIf);

                        AppTopActivity.alertDialog = new RecoverySuccessDialog(context);
                    } else if (status.equals(STATUS_NODATA)) {
                        // 復帰できるデータがない
                        AppTopActivity.alertDialog = new NoDataDialog(context);
                    } else {
                        AppTopActivity.alertDialog = new RecoveryErrorDialog(context);
                    }
                } catch (Exception e) {
                    // 通信失敗時は再実行を確認する
                    AppTopActivity.alertDialog = new RecoveryErrorDialog(context);
                } finally {
                    // Runs on every path before the dialog is shown, so the screen lock is always
                    // released.
                    AppTopActivity.isDisplayLock = false;
                }
                // alertDialog was assigned either in the try or in the catch, so it is set here.
                AppTopActivity.alertDialog.show();
            }
        }.execute(request);
    }
}
