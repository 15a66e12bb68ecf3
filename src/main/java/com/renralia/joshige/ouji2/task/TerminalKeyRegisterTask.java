/*
 * Registers this device's terminal key with the API, sending the app id, the two VLinkHelper keys
 * and the saved cookie. If the reply's status query parameter is not "0", the same request is sent
 * again, up to five more times. Nothing is reported back, and errors end silently.
 */
package com.renralia.joshige.ouji2.task;

import android.net.Uri;

import com.renralia.joshige.common.adv.VLinkHelper;
import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;

public class TerminalKeyRegisterTask {

    private static final int RETRY_COUNT = 5;
    private static final String STATUS = "status";

    /**
     * 接続回数
     */
    private int connectionCount = 0;

    /**
     * httpリクエストの実行
     */
    public void execute(){

        BaseHttpRequest request = new BaseHttpRequest(
                RequestMethod.POST,
                HttpRequestUrlType.JOSHIGE_API,
                App.getInstance().getString(R.string.terminal_regist_request_url));
        request.addParams("app_id", App.getEnvironmentHelper().getAppId());
        request.addParams("terminal_key", VLinkHelper.getVID3());
        request.addParams("vlink_key", VLinkHelper.getVID1());
        request.setAddCookie();
        request.setResponseUrl();

        executeTask(request);
    }

    /**
     * httpリクエストの実行
     * @param request BaseHttpRequest
     */
    private void executeTask(final BaseHttpRequest request) {
        new BaseHttpRequestTask(){
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    Uri url = Uri.parse(result);
                    String status = url.getQueryParameter(STATUS);
                    // A missing status parameter makes this throw; the catch swallows it and no
                    // retry happens.
                    if( ! status.equals("0")) {
                        connectionCount++;
                        // Counts 1 to 5 send another request and count 6 stops, so at most six go
                        // out. The counter is never reset, so reusing this instance carries
                        // earlier failures over.
                        if (RETRY_COUNT >= connectionCount) {
                            executeTask(request);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.execute(request);
    }
}
