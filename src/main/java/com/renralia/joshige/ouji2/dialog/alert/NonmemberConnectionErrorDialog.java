/*
 * Shows a connection error notice with a title, an icon and one OK button; pressing OK clears
 * AppTopActivity.isDisplayLock.
 */
package com.renralia.joshige.ouji2.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.ouji2.AppTopActivity;
import com.renralia.joshige.ouji2.R;

/**
 * 非会員の通信エラー時
 */
public class NonmemberConnectionErrorDialog extends BaseAlertDialogs {

    /**
     * コンストラクタ
     * @param activity
     */
    public NonmemberConnectionErrorDialog(final Activity activity) {
        super(activity, activity.getString(R.string.connection_error_title),
                activity.getString(R.string.connection_error_message),
                activity.getString(R.string.ok), "");
    }

    /**
     * アイコン付きダイアログの生成
     */
    @Override
    protected void setDialog() {
        // The base builder must exist before the icon can be set, so super.setDialog() runs first;
        // show() then creates the dialog with the icon.
        super.setDialog();
        alertDialogBuilder.setIcon(R.drawable.icon_push);
    }

    /**
     * 肯定ボタン処理
     */
    @Override
    protected void onClickPositiveButton() {
        AppTopActivity.isDisplayLock = false;
    }
}
