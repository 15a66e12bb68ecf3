/*
 * Shared start sequence for subclasses. execute first repairs confirmation data when the last
 * result was ERROR, then runs the common service check if it is enabled, and finally calls the
 * executeTask hook. Subclasses must set context and mJoshigeCommonIf before calling execute,
 * because the service check reads both.
 */
package com.renralia.joshige.ouji2.service;

import android.app.Activity;

import com.renralia.joshige.common.servicecheck.JsgServiceCheck;
import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.delegate.TaskDelegate;
import com.renralia.joshige.ouji2.task.RecoveryConfirmDataTask;
import com.renralia.joshige.ouji2.util.ConfirmResult;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;

import org.apache.commons.lang3.StringUtils;

public class BaseJsgStartService {

    protected Activity context;
    protected JsgCommonHelper mJoshigeCommonIf;
    /**
     * When false, execute goes straight to executeTask and the common service check is not run.
     */
    protected Boolean isUseJsgServiceCheck = true;

    public void execute() {

        if (ConfirmResult.getResult() == ConfirmResult.ERROR) {
            new RecoveryConfirmDataTask().execute(new TaskDelegate<Boolean>() {
                @Override
                public void onCompleted(Boolean success) {
                    // A failed recovery stops the sequence: only failedRecovery runs, so neither
                    // the service check nor executeTask happens.
                    if (success) {
                        if (isUseJsgServiceCheck) {
                            executeTaskAfterServiceCheck();
                        } else {
                            executeTask();
                        }
                    } else {
                        failedRecovery();
                    }
                }
            });
        } else {
            if (isUseJsgServiceCheck) {
                executeTaskAfterServiceCheck();
            } else {
                executeTask();
            }
        }
    }

    public void executeTaskAfterServiceCheck() {
        String snsId = "";
        String userAgent = "";

        // Saved start data is loaded only when the helper holds no SNS id yet, so an id already in
        // memory is not overwritten.
        if (StringUtils.isEmpty(mJoshigeCommonIf.getAppSnsId())) {
            Preference.loadAppStartData(mJoshigeCommonIf);
        }

        snsId = mJoshigeCommonIf.getAppSnsId();
        userAgent = mJoshigeCommonIf.getUA();

        // executeTask runs only from the service check's completion callback, never directly from
        // this method.
        App.getJsgServiceCheck().serviceCheck(context, userAgent, snsId, new JsgServiceCheck.CompleteCheckInterface() {
            @Override
            public void onCompleteCheck() {
                executeTask();
            }
        });
    }

    protected void executeTask() {
        // Do nothing.
    }

    protected void failedRecovery() {
        // Do nothing.
    }
}
