/*
 * Posts the app id and two device keys from VLinkHelper to the game start endpoint, then reads the
 * reply as a URI whose query carries status, call_back and sns_id. On status "0" with a non-empty
 * callback, it stores the decoded callback URL, the request's cookie and the app start data (sns
 * id plus current time) through Preference, and only then tells the delegate it is done. Any other
 * outcome shows the non-member connection error dialog and never calls the delegate. On every path
 * the shared display lock on AppTopActivity is released and its dialog cancelled.
 */
package com.renralia.joshige.ouji2.task;

import android.app.Activity;
import android.net.Uri;

import com.renralia.joshige.common.adv.VLinkHelper;
import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.AppTopActivity;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.delegate.TaskDelegate;
import com.renralia.joshige.ouji2.dialog.alert.NonmemberConnectionErrorDialog;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.Date;

/**
 * ゲーム起動処理
 */
public class GameStartTask {

    /**
     * Activity that hosts the error dialog and builds the helper.
     */
    private Activity context;

    public GameStartTask(Activity activity) {
        this.context = activity;
    }

    /**
     * httpリクエストの実行
     */
    public void execute(final TaskDelegate<Void> delegate){
        // Created before the request so that, on success, this one helper carries the sns id and
        // start time into Preference.saveAppStartData.
        final JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(context);
        //全てStringにして渡す
        BaseHttpRequest request = new BaseHttpRequest(
                RequestMethod.POST,
                HttpRequestUrlType.JOSHIGE_API,
                App.getInstance().getString(R.string.jsg_game_start_url));
        request.addParams("app_id", App.getEnvironmentHelper().getAppId());
        request.addParams("phone_identifier_key", VLinkHelper.getVID3());
        request.addParams("vlink_key", VLinkHelper.getVID1());
        request.setResponseUrl();
        new BaseHttpRequestTask(){
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    Uri url = Uri.parse(result);
                    String status = url.getQueryParameter("status");
                    String callBackUrl = url.getQueryParameter("call_back");
                    String snsId = url.getQueryParameter("sns_id");
                    // A missing status or call_back parameter gives null here, so the call throws
                    // and lands in the outer catch, which shows the same error dialog as a non-"0"
                    // status.
                    if(status.equals("0") && (callBackUrl.length() > 0)){
                        String jsgCallbackUrl = "";
                        try {
                            jsgCallbackUrl = URLDecoder.decode(callBackUrl, "UTF-8"); //コールバックURLの値をデコード
                        } catch (UnsupportedEncodingException e) {
                            new NonmemberConnectionErrorDialog(context).show(); //ここのエラーは表示。
                            // Returning here still runs the outer finally, so the lock is
                            // released, but the delegate is not called.
                            return;
                        }
                        Preference.saveCallbackUrl(jsgCallbackUrl);
                        // The cookie comes from the same request object whose response is being
                        // handled, and is saved next to the callback URL.
                        Preference.saveCookie(request.getCookie()); //Cookieをセーブ
                        //アプリ起動時間を取得
                        String strAppStartTime = "";
                        Date appStartTime = new Date();
                        // The pattern has no separator between the day and the hour, so in the
                        // stored text the date and the time of day run together.
                        DateFormat sdf = mJoshigeCommonIf.getDateFormat("yyyy'-'MM'-'ddHH':'mm':'ss");
                        strAppStartTime = sdf.format(appStartTime);
                        //AppStartDataを生成しセーブ
                        mJoshigeCommonIf.setAppSnsId(snsId);
                        mJoshigeCommonIf.setAppStartTime(strAppStartTime);
                        Preference.saveAppStartData(mJoshigeCommonIf);

                        // Completion is reported only after the callback, cookie and start data
                        // are stored, so the delegate can rely on them being present.
                        delegate.onCompleted(null);

                    } else {
                        // "0"意外の場合
                        new NonmemberConnectionErrorDialog(context).show();
                    }
                } catch (Exception e) {
                    new NonmemberConnectionErrorDialog(context).show();
                } finally {
                    // Runs on every path, including the early return and any exception, so the
                    // screen lock clears whether or not the start succeeded.
                    AppTopActivity.isDisplayLock = false;
                    if (AppTopActivity.dialog != null) {
                        AppTopActivity.dialog.cancel();
                    }
                }
            }
        }.execute(request);
    }
}
