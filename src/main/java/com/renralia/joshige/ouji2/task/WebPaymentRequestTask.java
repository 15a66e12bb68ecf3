/*
 * Sends a GET to the site's web payment URL with the stored sns id and the saved cookie, then
 * passes the response text and the calling activity to WebPayment.checkWebPayment. An exception
 * from the check is swallowed, and the delegate is notified in every case.
 */
package com.renralia.joshige.ouji2.task;

import android.app.Activity;

import com.renralia.joshige.common.webpayment.WebPayment;
import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.delegate.TaskDelegate;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;

public class WebPaymentRequestTask {

    private WebPayment webPayment = new WebPayment(); //WebPaymentインスタンス化

    /**
     * httpリクエストの実行
     */
    public void execute(final TaskDelegate<Void> delegate, final Activity context) {

        JsgCommonHelper mJsgCommonHelper = new JsgCommonHelper(App.getInstance());

        BaseHttpRequest request = new BaseHttpRequest(
                RequestMethod.GET,
                HttpRequestUrlType.SITE,
                App.getInstance().getString(R.string.web_payment_request_url));
        // Fills the helper from the stored app start data, the same data GameStartTask saves, so
        // the sns id sent here is the one stored by the last successful game start.
        Preference.loadAppStartData(mJsgCommonHelper);
        request.addParams(App.getInstance().getString(R.string.web_payment_request_param_sns_id), mJsgCommonHelper.getAppSnsId());

        request.setAddCookie();

        new BaseHttpRequestTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    webPayment.checkWebPayment(result, context); //webpayment確認
                } catch (Exception e) {
                } finally {
                    delegate.onCompleted(null);
                }
            }
        }.execute(request);
    }
}
