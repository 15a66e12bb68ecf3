/*
 * Gets the messaging token asynchronously and, when Preference.isRegisterToken accepts it, posts
 * it with the app id and sns_id to the token-registration API with the saved cookie. The request
 * runs in redirect mode, so the result is the Location URL, and its status query parameter decides
 * success. Only status "0" stores the token through Preference.saveToken. No caller is notified of
 * the outcome.
 */
package com.renralia.joshige.ouji2.task;

import android.net.Uri;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;
import com.renralia.vcode.fcm.VCFirebaseInstanceIdDelegate;
import com.renralia.vcode.fcm.VCFirebaseInstanceIdService;

/**
 * FCMトークンの登録
 * トークンが未登録、または前回登録時から変わっている場合のみ登録APIを叩き、成功したらトークンを保存する
 */
public class FCMTokenRegisterTask {

    private static final String STATUS = "status";

    /**
     * トークンを取得して登録する
     */
    public void execute() {
        VCFirebaseInstanceIdService.getRegisterId(App.getInstance(), new VCFirebaseInstanceIdDelegate() {
            @Override
            public void onCompletedGetToken(String token) {
                // 新規・更新されたトークンのみ登録
                if (Preference.isRegisterToken(token)) {
                    register(token);
                }
            }
        });
    }

    /**
     * httpリクエストの実行
     * @param token FCMトークン
     */
    private void register(final String token) {
        JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
        Preference.loadAppStartData(mJoshigeCommonIf);

        BaseHttpRequest request = new BaseHttpRequest(
                RequestMethod.POST,
                HttpRequestUrlType.JOSHIGE_API,
                App.getInstance().getString(R.string.fcm_token_regist_request_url));
        request.addParams("app_id", App.getEnvironmentHelper().getAppId());
        request.addParams("sns_id", mJoshigeCommonIf.getAppSnsId());
        request.addParams("token", token);
        request.setAddCookie();
        // The server's answer is read from the redirect target, not the body: a Location ending in
        // ?status=0 counts as success.
        request.setResponseUrl();

        new BaseHttpRequestTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    // A failed request gives "", which never yields status "0", so the token stays
                    // unsaved. Any exception from parsing is swallowed by the empty catch.
                    String status = Uri.parse(result).getQueryParameter(STATUS);
                    // 登録できたトークンを保存(次回以降、変わらなければ登録しない)
                    if ("0".equals(status)) {
                        Preference.saveToken(token);
                    }
                } catch (Exception e) {
                }
            }
        }.execute(request);
    }
}
