/*
 * Checks the saved session at app start and then completes the caller's delegate once. That
 * happens after CheckSessionTask finishes, or at once when no SNS id is stored.
 */
package com.renralia.joshige.ouji2.service;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.delegate.ActivityServiceDelegate;
import com.renralia.joshige.ouji2.delegate.TaskDelegate;
import com.renralia.joshige.ouji2.task.CheckSessionTask;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;

public class LogoService {

    /**
     * Call kind passed to CheckSessionTask to mark an app-start check.
     */
    private static final String CALL_KIND_APP_START = "0";
    private JsgCommonHelper mJoshigeCommonIf;

    public LogoService() {
        mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
    }

    public void execute(final ActivityServiceDelegate<Void> delegate) {

        // Loaded first so the SNS id read next comes from the saved start data.
        Preference.loadAppStartData(mJoshigeCommonIf);
        String snsId = mJoshigeCommonIf.getAppSnsId();

        // CheckSessionを呼ぶ
        if (!snsId.equals("")) {
            new CheckSessionTask(CALL_KIND_APP_START).execute(new TaskDelegate<Void>() {
                @Override
                public void onCompleted(Void value) {
                    delegate.onCompleted(null);
                }
            });
        } else {
            delegate.onCompleted(null);
        }
    }
}
