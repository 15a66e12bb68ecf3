/*
 * Runs the app version check and hands its map to the caller. When the user has logged in before
 * and the banner check passes, the promotion popup is shown first. The delegate then fires after
 * the popup task's callback if that task ran, and at once otherwise.
 */
package com.renralia.joshige.ouji2.service;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.delegate.ActivityServiceDelegate;
import com.renralia.joshige.ouji2.delegate.TaskDelegate;
import com.renralia.joshige.ouji2.task.AppVersionCheckTask;
import com.renralia.joshige.ouji2.task.PopUpRequestTask;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;

import java.util.HashMap;

public class AppVersionCheckService {
    private HashMap<String, Integer> resultValue = new HashMap<String, Integer>();

    public void execute(final ActivityServiceDelegate<HashMap<String, Integer>> delegate) {
        new AppVersionCheckTask().execute(new TaskDelegate<HashMap<String, Integer>>() {
            @Override
            public void onCompleted(HashMap<String, Integer> value) {
                resultValue = value;
                // A version of zero or below is stored back as 0 (for example -3 becomes 0) and
                // returned at once, without the popup step.
                if (resultValue.get("version") <= 0) {
                    resultValue.put("version", 0);
                    delegate.onCompleted(resultValue);
                    return;
                }

                JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
                // プロモーションポップアップバナー
                if (!Preference.checkFirstLogin() && mJoshigeCommonIf.checkPopupBannerRead()) {
                    new PopUpRequestTask().execute(new TaskDelegate<Void>() {
                        @Override
                        public void onCompleted(Void value) {
                            delegate.onCompleted(resultValue);
                        }
                    });
                } else {
                    delegate.onCompleted(resultValue);
                }
            }
        });
    }
}
