/*
 * On each resume it runs the shared JsgServiceCheck with the helper's UA and SNS id, then calls
 * the onResumeAfterJsgServiceCheck hook from the completion callback. onRestart first dismisses
 * any shown check dialog and requests one forced check for the onResume that follows.
 */
package com.renralia.joshige.ouji2;

import com.renralia.joshige.common.servicecheck.JsgServiceCheck;

public class BaseJsgServiceCheckActivity extends BaseActivity {

    @Override
    protected void onRestart() {
        super.onRestart();
        App.getJsgServiceCheck().dismissDialog();
        App.getJsgServiceCheck().onceForceCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();

        App.getJsgServiceCheck().serviceCheck(this, mJoshigeCommonIf.getUA(),mJoshigeCommonIf.getAppSnsId(),
                new JsgServiceCheck.CompleteCheckInterface() {
                    @Override
                    public void onCompleteCheck() {
                        onResumeAfterJsgServiceCheck();
                    }
                });
    }

    /**
     * JSGサービスチェック実行後のonResume処理を実装します。
     */
    protected void onResumeAfterJsgServiceCheck() {
    }

}
