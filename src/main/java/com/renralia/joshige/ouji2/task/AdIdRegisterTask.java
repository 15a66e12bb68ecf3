/*
 * Loads the saved start data, then POSTs the app id, the VLink accd, the SNS id and the start time
 * with the cookie. It records success only when the returned URL's status query is "0"; every
 * failure is ignored.
 */
package com.renralia.joshige.ouji2.task;

import android.net.Uri;

import com.renralia.joshige.common.adv.VLinkHelper;
import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;

/**
 * 端末広告IDの登録(VLinkのaccd・SNS ID・アプリ起動時刻)
 * 成功したら結果を保存し、以降は呼び出し元が登録しない
 */
public class AdIdRegisterTask {

    private static final String STATUS = "status";

    /**
     * httpリクエストの実行
     */
    public void execute() {
        JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
        // Must run before the getters below so the saved SNS id and start time are sent.
        Preference.loadAppStartData(mJoshigeCommonIf);

        BaseHttpRequest request = new BaseHttpRequest(
                RequestMethod.POST,
                HttpRequestUrlType.JOSHIGE_API,
                App.getInstance().getString(R.string.ad_id_regist_request_url));
        request.addParams("app_id", App.getEnvironmentHelper().getAppId());
        request.addParams("vlink_accd", VLinkHelper.getVLinkAccd());
        request.addParams("sns_id", mJoshigeCommonIf.getAppSnsId());
        request.addParams("start_time", mJoshigeCommonIf.getAppStartTime());
        request.setAddCookie();
        request.setResponseUrl();

        new BaseHttpRequestTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    String status = Uri.parse(result).getQueryParameter(STATUS);
                    // Only "0" writes the flag; any other status, a missing status or an exception
                    // leaves the stored flag as it was.
                    if ("0".equals(status)) {
                        Preference.saveAdIdResistResult(true);
                    }
                } catch (Exception e) {
                }
            }
        }.execute(request);
    }
}
