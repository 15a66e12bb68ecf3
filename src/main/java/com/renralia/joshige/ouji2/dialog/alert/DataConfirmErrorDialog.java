/*
 * Offers a retry after a data check error. OK starts a new GameStartService and runs
 * executeTaskAfterServiceCheck(). The negative button releases the display lock by clearing
 * AppTopActivity.isDisplayLock.
 */
package com.renralia.joshige.ouji2.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.ouji2.AppTopActivity;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.service.GameStartService;

/**
 * データチェックエラー時のアラートダイアログクラス.
 */
public class DataConfirmErrorDialog extends BaseAlertDialogs {
    /**
     * コンストラクタ
     */
    public DataConfirmErrorDialog(final Activity activity) {
        // The message and button labels are string resources resolved against the activity; the
        // title is empty, so none is shown.
        super(activity, "", activity.getString(R.string.data_cofirm_error_message),
                activity.getString(R.string.ok), activity.getString(R.string.no));
    }

    /**
     * 肯定ボタン処理
     */
    @Override
    protected void onClickPositiveButton() {
        // 処理を再実行
        new GameStartService(context).executeTaskAfterServiceCheck();
    }

    /**
     * 否定ボタン処理
     */
    @Override
    protected void onClickNegativeButton() {
        // 画面ロック解除
        AppTopActivity.isDisplayLock = false;
    }
}
