/*
 * Asks the API for the latest app version by posting the app id and installed version code through
 * a BaseHttpRequest run on a BaseHttpRequestTask. The delegate gets a map with "version" and
 * "updateType". Both start at 0 and are overwritten only when the response JSON has status "0", so
 * a failed request, unparsable body or other status still reaches the delegate with zeros.
 */
package com.renralia.joshige.ouji2.task;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.delegate.TaskDelegate;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * アプリ最新バージョンの取得
 * 結果は「version」(最新のversionCode)と「updateType」(アップデート種別)。
 * 取得できない場合は両方0で返し、起動処理を止めない。
 */
public class AppVersionCheckTask {

    private static final String STATUS = "status";

    /**
     * httpリクエストの実行
     */
    public void execute(final TaskDelegate<HashMap<String, Integer>> delegate) {
        JsgCommonHelper mJsgCommonHelper = new JsgCommonHelper(App.getInstance());

        BaseHttpRequest request = new BaseHttpRequest(
                RequestMethod.POST,
                HttpRequestUrlType.JOSHIGE_API,
                App.getInstance().getString(R.string.app_version_check_request_url));
        request.addParams("app_id", App.getEnvironmentHelper().getAppId());
        request.addParams("app_version", mJsgCommonHelper.getVersionCode());

        new BaseHttpRequestTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                HashMap<String, Integer> value = new HashMap<String, Integer>();
                value.put("version", 0);
                value.put("updateType", 0);
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing status key throws, and the catch absorbs it. A body of
                    // {"status":"1"} skips the overwrite and leaves both values 0.
                    if (json.getString(STATUS).equals("0")) {
                        value.put("version", json.getInt("version"));
                        // If "version" parses but "update_type" is missing, the map keeps the new
                        // version with updateType 0.
                        value.put("updateType", json.getInt("update_type"));
                    }
                } catch (Exception e) {
                    // 取得失敗時はバージョン0(アップデートなし)
                } finally {
                    // Runs in finally so the delegate is called once for every response, including
                    // the "" a failed request produces.
                    delegate.onCompleted(value);
                }
            }
        }.execute(request);
    }
}
