/*
 * Lets the user choose between starting a new game and restoring data, and appends the recovery
 * SNS ID from ConfirmResult to the message. The positive button opens a ResetCheckDialog for a
 * second confirmation. The negative button shows a RestoringDataProgressDialog and starts
 * RecoveryStartService.executeDataRecovery().
 */
package com.renralia.joshige.ouji2.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.ouji2.AppTopActivity;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.dialog.progress.RestoringDataProgressDialog;
import com.renralia.joshige.ouji2.service.RecoveryStartService;
import com.renralia.joshige.ouji2.util.ConfirmResult;

/**
 * データ初期値クラス.
 */
public class NewGameDialog extends BaseAlertDialogs {

    /**
     * コンストラクタ
     */
    public NewGameDialog(final Activity activity) {
        super(activity, "",
                activity.getString(R.string.new_game_message) + ConfirmResult.getRecoverySnsId() + ")",
                activity.getString(R.string.new_game), activity.getString(R.string.data_restore));
    }

    /**
     * 肯定ボタン処理
     * 確認ダイアログを表示する
     */
    @Override
    protected void onClickPositiveButton() {
        // The new dialog is stored in the shared static field, replacing whatever dialog was
        // referenced there before.
        AppTopActivity.alertDialog = new ResetCheckDialog(context);
        AppTopActivity.alertDialog.show();
    }

    /**
     * 否定ボタン処理
     */
    @Override
    protected void onClickNegativeButton() {
        // データ復活のための処理実行
        AppTopActivity.dialog = new RestoringDataProgressDialog(context);
        // The progress dialog is shown before recovery starts, so it is already visible while
        // executeDataRecovery() runs.
        AppTopActivity.dialog.show();

        new RecoveryStartService(context).executeDataRecovery();
    }

}
