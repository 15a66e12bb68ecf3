/*
 * Shown when restarting a purchase, with the charge info ID and a closing parenthesis added to the
 * message. OK hides the lock view, re-enables the buttons if the activity implements
 * ControlButton, and calls startJsgChargeFlow() on that same activity.
 */
package com.renralia.joshige.ouji2.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.WebviewActivity;
import com.renralia.joshige.ouji2.util.JsgChargeHelper;
import com.renralia.joshige.ouji2.webviewif.ControlButton;
import com.renralia.joshige.ouji2.webviewif.ControlView;

/**
 * リスタート時エラーダイアログクラス.
 */
public class RestartItemDownloadedDialog extends BaseAlertDialogs {
    /**
     * コンストラクタ
     */
    public RestartItemDownloadedDialog(final Activity activity, JsgChargeHelper joshiChargeIf) {
        super(activity, "",activity.getString(R.string.purchase_resume_message) + joshiChargeIf.getChargeInfoId() + ")",
                activity.getString(R.string.ok),"");
    }

    /**
     * 肯定ボタン処理
     * 課金フローを再開
     */
    @Override
    protected void onClickPositiveButton() {
        // 課金フローへ
        WebviewActivity webviewActivity = (WebviewActivity) context;
        ((ControlView) context).hideLockView();
        if(context instanceof ControlButton)
            ((ControlButton) context).activeButton(true);
        // This is called on the dialog's own activity, which must be both a WebviewActivity and a
        // ControlView, or the casts above throw ClassCastException.
        webviewActivity.startJsgChargeFlow();
    }
}
