/*
 * Shows a session timeout notice with a single OK button, and hands that button's action entirely
 * to the OverSessionDialogDelegate passed in.
 */
package com.renralia.joshige.ouji2.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.delegate.OverSessionDialogDelegate;

/**
 * タイムオーバー時ダイアログクラス.
 */
public class OverSessionTimeDialog extends BaseAlertDialogs {
    /**
     * This field is package-private and must be non-null when OK is pressed, because it is called
     * without a check.
     */
    OverSessionDialogDelegate delegate;

    /**
     * コンストラクタ
     */
    public OverSessionTimeDialog(Activity activity, OverSessionDialogDelegate delegate) {
        super(activity,
                "",
                activity.getString(R.string.over_session_message),
                activity.getString(R.string.ok),
                "");
        this.delegate = delegate;
    }

    /**
     * 肯定ボタン処理
     */
    @Override
    protected void onClickPositiveButton() {
        delegate.onClickPositiveButton();
    }
}
