/*
 * Posts the app id, the sns_id and the call kind to the session-check API with the saved cookie
 * attached, then ignores the response. Preference.loadAppStartData is called before getAppSnsId
 * reads the id. The delegate receives null once the request finishes, whether it succeeded or not.
 */
package com.renralia.joshige.ouji2.task;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.delegate.TaskDelegate;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;

/**
 * セッションチェック
 * 保存済みのCookie(セッション)とsns_idをJSG APIに送る。結果に関わらず必ずdelegateを呼ぶ。
 */
public class CheckSessionTask {

    /**
     * 呼び出し種別 "0":アプリ起動時 "1":データ引継ぎ後
     */
    private String callKind;

    public CheckSessionTask(String callKind) {
        this.callKind = callKind;
    }

    /**
     * httpリクエストの実行
     */
    public void execute(final TaskDelegate<Void> delegate) {
        JsgCommonHelper mJsgCommonHelper = new JsgCommonHelper(App.getInstance());
        Preference.loadAppStartData(mJsgCommonHelper);

        BaseHttpRequest request = new BaseHttpRequest(
                RequestMethod.POST,
                HttpRequestUrlType.JOSHIGE_API,
                App.getInstance().getString(R.string.check_session_request_url));
        request.addParams("app_id", App.getEnvironmentHelper().getAppId());
        request.addParams("sns_id", mJsgCommonHelper.getAppSnsId());
        request.addParams("call_kind", callKind);
        // Without this flag BaseHttpRequest would send no Cookie header.
        request.setAddCookie();

        new BaseHttpRequestTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The result string, including "" on failure, is discarded; completion is the only
                // signal given.
                delegate.onCompleted(null);
            }
        }.execute(request);
    }
}
