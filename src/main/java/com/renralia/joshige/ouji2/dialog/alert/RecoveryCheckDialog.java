/*
 * Asks whether to restore data. Yes shows a RestoringDataProgressDialog through the shared
 * AppTopActivity.dialog field and starts executeDataRecovery() on a new RecoveryStartService. No
 * releases the display lock by clearing AppTopActivity.isDisplayLock.
 */
package com.renralia.joshige.ouji2.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.ouji2.AppTopActivity;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.dialog.progress.RestoringDataProgressDialog;
import com.renralia.joshige.ouji2.service.RecoveryStartService;

/**
 * データ復帰確認ダイアログクラス.
 */
public class RecoveryCheckDialog extends BaseAlertDialogs {

    /**
     * コンストラクタ
     */
    public RecoveryCheckDialog(final Activity activity) {
        super(activity, "", activity.getString(R.string.recovery_check_message),
                activity.getString(R.string.yes), activity.getString(R.string.no));
    }

    /**
     * 肯定ボタン処理
     * データ復帰処理を実行する
     */
    @Override
    protected void onClickPositiveButton() {
        // This replaces whatever the shared static field held before, and the progress dialog is
        // shown before recovery begins.
        AppTopActivity.dialog = new RestoringDataProgressDialog(context);
        AppTopActivity.dialog.show();
        new RecoveryStartService(context).executeDataRecovery();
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
