/*
 * Registers push and ad identifiers on page start from the saved start data. The FCM token is
 * registered whenever an SNS id exists. The ad ID is registered only once, when a VLink code, SNS
 * id and start time are all present and Preference does not report it as registered.
 */
package com.renralia.joshige.ouji2.service;

import com.renralia.joshige.common.adv.VLinkHelper;
import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.task.AdIdRegisterTask;
import com.renralia.joshige.ouji2.task.FCMTokenRegisterTask;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;

public class PageStartService {
    public PageStartService(){
    }

    public void execute() {
        JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
        String vLinkAccd = VLinkHelper.getVLinkAccd();
        Preference.loadAppStartData(mJoshigeCommonIf);
        String snsId = mJoshigeCommonIf.getAppSnsId();
        String startTime = mJoshigeCommonIf.getAppStartTime();

        // FCMトークンの登録
        if (!snsId.equals("")) {
            new FCMTokenRegisterTask().execute();
        }

        // アドID登録APIを叩く
        if (!vLinkAccd.equals("") && !snsId.equals("") && !startTime.equals("") && !Preference.checkAdIdRegist()) {
            new AdIdRegisterTask().execute();
        }
    }
}
