/*
 * Loads the saved start data and POSTs the app id, SNS id and start time with the cookie, without
 * inspecting the result.
 */
package com.renralia.joshige.ouji2.task;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;

/**
 * アプリ起動の通知
 * 結果は見ない(失敗も通知しない)。
 */
public class AppStartingTask {

    /**
     * httpリクエストの実行
     */
    public void execute() {
        JsgCommonHelper mJsgCommonHelper = new JsgCommonHelper(App.getInstance());
        // Fills the helper from storage before its SNS id and start time are read below.
        Preference.loadAppStartData(mJsgCommonHelper);

        BaseHttpRequest request = new BaseHttpRequest(
                RequestMethod.POST,
                HttpRequestUrlType.JOSHIGE_API,
                App.getInstance().getString(R.string.app_starting_request_url));
        request.addParams("app_id", App.getEnvironmentHelper().getAppId());
        request.addParams("sns_id", mJsgCommonHelper.getAppSnsId());
        request.addParams("app_start_time", mJsgCommonHelper.getAppStartTime());
        request.setAddCookie();

        new BaseHttpRequestTask().execute(request);
    }
}
