/*
 * Starts the requests an activity needs each time it resumes. These are an ad start event when the
 * advertisement flag is "0", the start task, an optional promotion popup, the unpaid-item check
 * and terminal key registration. All but the popup request are fire-and-forget. The caller's
 * delegate is completed only from the popup task's callback, so when the popup branch is skipped
 * it is never called.
 */
package com.renralia.joshige.ouji2.service;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.common.adv.AdvHelper;
import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.delegate.ActivityServiceDelegate;
import com.renralia.joshige.ouji2.delegate.TaskDelegate;
import com.renralia.joshige.ouji2.task.AppStartingTask;
import com.renralia.joshige.ouji2.task.PopUpRequestTask;
import com.renralia.joshige.ouji2.task.TerminalKeyRegisterTask;
import com.renralia.joshige.ouji2.task.WebPaymentRequestTask;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;

/**
 * Startup work run from the web view activity on each resume: ad start event, start task,
 * promotion popup, unpaid-item check and terminal key registration.
 */
public class AppStartingService {

    private Activity context;
    private JsgCommonHelper mJoshigeCommonIf;
    /**
     * When true the popup request is skipped, so a popup already on screen is not requested again.
     */
    private boolean isPopUpActive;

    public AppStartingService(Activity activity, boolean isPopUpActive) {
        this.context = activity;
        this.isPopUpActive = isPopUpActive;
        mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
    }

    public void execute(final ActivityServiceDelegate<Void> delegate) {

        String flag = App.getInstance().getString(R.string.advertisement_flag);
        if (flag.equals("0")) {
            AdvHelper advHelper = new AdvHelper();
            advHelper.registerAppStart();
        }

        new AppStartingTask().execute();

        // A null intent and a missing extra both become "", which keeps the equals checks below
        // from failing on null.
        Intent lastIntent = context.getIntent();
        String activityName = "";
        if (lastIntent != null) {
            activityName = lastIntent.getStringExtra("activity_name");
            if (activityName == null) {
                activityName = "";
            }
        }


        // プロモーションポップアップバナー
        if (!(activityName.equals("popupBanner") || activityName.equals("nonmember")) && !isPopUpActive && mJoshigeCommonIf.checkPopupBannerRead()) {
            new PopUpRequestTask().execute(new TaskDelegate<Void>() {
                @Override
                public void onCompleted(Void value) {
                    delegate.onCompleted(null);
                }
            });
        }


        // アイテムのアイテム未付与チェック
        new WebPaymentRequestTask().execute(new TaskDelegate<Void>() {
            @Override
            public void onCompleted(Void result) {
                // NOP do nothing
            }
        }, context);

        // activityName is non-empty only when lastIntent was non-null, so lastIntent cannot be
        // null here. Clearing the extra keeps a later resume with the same intent from being
        // treated as a popup-banner or nonmember launch again.
        if (!activityName.equals("")) {
            lastIntent.putExtra("activity_name", "");
        }

        // 端末キーの登録
        new TerminalKeyRegisterTask().execute();
    }
}
