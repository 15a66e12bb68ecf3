/*
 * Shown after a failed data restore. Yes retries by showing a progress dialog and running
 * executeDataRecovery() again. No has no handler here, so it only closes the dialog and leaves
 * AppTopActivity.isDisplayLock as it was.
 */
package com.renralia.joshige.ouji2.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.ouji2.AppTopActivity;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.dialog.progress.RestoringDataProgressDialog;
import com.renralia.joshige.ouji2.service.RecoveryStartService;

/**
 * データ復帰エラーダイアログクラス.
 */
public class RecoveryErrorDialog extends BaseAlertDialogs {

    /**
     * コンストラクタ
     */
    public RecoveryErrorDialog(final Activity activity) {
        super(activity, "", activity.getString(R.string.recovery_error_message),
                activity.getString(R.string.yes), activity.getString(R.string.no));
    }

    /**
     * 肯定ボタン処理
     * データ復帰処理を実行する
     */
    @Override
    protected void onClickPositiveButton() {
        AppTopActivity.dialog = new RestoringDataProgressDialog(context);
        AppTopActivity.dialog.show();
        new RecoveryStartService(context).executeDataRecovery();
    }

}
