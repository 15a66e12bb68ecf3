/*
 * Asks the API about recovery data for this device, sending the app id and two VLinkHelper keys.
 * If the send_data JSON in the reply has status "0", its status, confirm_status and sns_id are
 * stored through Preference.saveRecoveryData and the result is true. Any other status resends the
 * same request, up to five more times. The failure counter belongs to the instance and is never
 * reset, so a second execute on the same instance starts with retries already used up.
 */
package com.renralia.joshige.ouji2.task;

import android.net.Uri;

import com.renralia.joshige.common.adv.VLinkHelper;
import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.delegate.TaskDelegate;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;

import org.json.JSONObject;

public class RecoveryConfirmDataTask {

    private static final String STATUS = "status";
    private static final String CONFIRM_STATUS = "confirm_status";
    private static final String SNS_ID = "sns_id";

    private static final int CONFIRM_RETRY_COUNT = 5;
    /**
     * Counts failed attempts across the recursive executeTask calls and is compared with
     * CONFIRM_RETRY_COUNT after each increment.
     */
    private int dataConfirmRequestCount = 0;

    /**
     * httpリクエストの実行
     * JsgCommonHelperのRecoveryParametar系をセットした際にPreferenceに保存する
     */
    public void execute(final TaskDelegate<Boolean> delegate){
        BaseHttpRequest request = new BaseHttpRequest(
                RequestMethod.POST,
                HttpRequestUrlType.JOSHIGE_API,
                App.getInstance().getString(R.string.recovery_confirm_request_url));
        request.addParams("app_id", App.getEnvironmentHelper().getAppId());
        request.addParams("phone_identifier_key", VLinkHelper.getVID3());
        request.addParams("vlink_key", VLinkHelper.getVID1());
        request.setResponseUrl();

        // execute only builds the request; executeTask sends it and is entered again with the same
        // request object for each retry.
        executeTask(request, delegate);
    }

    /**
     * httpリクエストの実行
     * @param request BaseHttpRequest
     */
    private void executeTask(final BaseHttpRequest request, final TaskDelegate<Boolean> delegate) {
        new BaseHttpRequestTask(){
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                boolean successRecoveryConfirm = false;
                boolean retry = false;
                try {
                    Uri url = Uri.parse(result);
                    String sendData = url.getQueryParameter("send_data");
                    // A missing send_data or key makes this line or the getString calls below
                    // throw; the catch then ends with false and no retry.
                    JSONObject json = new JSONObject(sendData);
                    String status = json.getString(STATUS);
                    if(status.equals("0")){
                        // Built with the application context, because this callback holds no
                        // activity.
                        JsgCommonHelper mJsgCommonHelper = new JsgCommonHelper(App.getInstance());
                        mJsgCommonHelper.setStatus(json.getString(STATUS));
                        mJsgCommonHelper.setConfirmStatus(json.getString(CONFIRM_STATUS));
                        mJsgCommonHelper.setRecoverySnsId(json.getString(SNS_ID));
                        Preference.saveRecoveryData(mJsgCommonHelper);
                        successRecoveryConfirm = true;
                    } else {
                        // status が "0" 以外の場合は上限回数まで再度実行する
                        dataConfirmRequestCount++;
                        // With a limit of 5, counts 1 to 5 trigger a retry and count 6 stops, so
                        // at most six requests go out. On the sixth failure retry stays false and
                        // the delegate gets false.
                        if (CONFIRM_RETRY_COUNT >= dataConfirmRequestCount) {
                            retry = true;
                            executeTask(request, delegate);
                        }
                    }
                } catch (Exception e) {
//                    リカバリ確認処理呼び出しエラー
                } finally {
                    // A started retry reports for itself, so the delegate is called once, with the
                    // last attempt's result.
                    if (!retry) {
                        delegate.onCompleted(successRecoveryConfirm);
                    }
                }
            }
        }.execute(request);
    }
}
