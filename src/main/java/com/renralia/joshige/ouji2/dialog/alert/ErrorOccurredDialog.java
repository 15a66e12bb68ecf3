/*
 * Reports an error in the charge flow, appends the helper's charge info ID to the message, and
 * offers retry or cancel. Retry hides the lock view, re-enables the buttons when the activity
 * implements ControlButton, and calls startJsgChargeFlow(). Cancel hides the lock view, re-enables
 * the buttons, loads the start URL and saves an empty request URL through the helper. The activity
 * is always cast to ControlView, and on cancel it is also cast to ControlButton and ControlUrl.
 */
package com.renralia.joshige.ouji2.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.WebviewActivity;
import com.renralia.joshige.ouji2.util.JsgChargeHelper;
import com.renralia.joshige.ouji2.util.Preference;
import com.renralia.joshige.ouji2.webviewif.ControlButton;
import com.renralia.joshige.ouji2.webviewif.ControlUrl;
import com.renralia.joshige.ouji2.webviewif.ControlView;

/**
 * エラー表示
 * メッセージに参考用のIDが記載される
 */
public class ErrorOccurredDialog extends BaseAlertDialogs {
    private JsgChargeHelper mJoshiChargeIf;
    /**
     * Built once in the constructor by joining the start URL, "?", the app id parameter name from
     * resources, and the app id.
     */
    private String topUrl;

    /**
     * コンストラクタ
     */
    public ErrorOccurredDialog(final Activity activity, JsgChargeHelper joshiChargeIf) {
        // The charge info ID is placed between the resource text and a closing parenthesis.
        super(activity, "", activity.getString(R.string.error_occurred) + joshiChargeIf.getChargeInfoId() + ")",
                activity.getString(R.string.retry), activity.getString(R.string.cancel));
        mJoshiChargeIf = joshiChargeIf;

        // キャンセル時の戻り先設定
        topUrl = Preference.getStartUrl() +
                "?" +
                activity.getString(R.string.jsg_access_param_app_id) + App.getEnvironmentHelper().getAppId();
    }

    /**
     * 肯定ボタン処理
     * 課金フローを再実行
     */
    @Override
    protected void onClickPositiveButton() {
        // 課金フローへ
        WebviewActivity webviewActivity = new WebviewActivity();
        ((ControlView) context).hideLockView();
        if (context instanceof ControlButton) {
            ((ControlButton) context).activeButton(true);
        }
        webviewActivity.startJsgChargeFlow();
    }

    /**
     * 否定ボタン処理
     */
    @Override
    protected void onClickNegativeButton() {
        ((ControlView)context).hideLockView();
        ((ControlButton)context).activeButton(true);
        ((ControlUrl) context).loadUrl(topUrl);
        // Clears the saved request URL after navigating to the start page.
        mJoshiChargeIf.saveRequestUrl("");
    }
}
