/*
 * Starts a new game from the top screen on top of the base start sequence. The stored confirmation
 * result decides whether the game start task runs or the past-data dialog is offered instead. When
 * recovery fails, the saved recovery state is cleared and an error dialog is shown. The progress
 * and alert dialogs are kept in AppTopActivity's static fields, where the start task also reaches
 * the progress dialog to cancel it.
 */
package com.renralia.joshige.ouji2.service;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.AppTopActivity;
import com.renralia.joshige.ouji2.WebviewActivity;
import com.renralia.joshige.ouji2.delegate.TaskDelegate;
import com.renralia.joshige.ouji2.dialog.alert.DataConfirmErrorDialog;
import com.renralia.joshige.ouji2.dialog.alert.NewGameDialog;
import com.renralia.joshige.ouji2.dialog.progress.BaseProgressDialogs;
import com.renralia.joshige.ouji2.dialog.progress.StartingProgressDialog;
import com.renralia.joshige.ouji2.task.GameStartTask;
import com.renralia.joshige.ouji2.util.ConfirmResult;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;

public class GameStartService extends BaseJsgStartService {

    public GameStartService(Activity appTopActivity) {
        this.context = appTopActivity;
        mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
    }

    /**
     * After the start task finishes, the web view opens with activity_name "nonmember", which
     * AppStartingService uses to skip its promotion popup. This activity is then finished, so back
     * navigation does not return to it.
     */
    public void executeGameStartTask() {
        new GameStartTask(context).execute(new TaskDelegate<Void>() {
            @Override
            public void onCompleted(Void value) {
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("activity_name", "nonmember");
                context.startActivity(intent);
                context.finish();
            }
        });
    }

    @Override
    protected void failedRecovery() {
        // Status, confirm status and recovery SNS id are blanked, then persisted together by
        // saveRecoveryData before the error dialog is shown.
        mJoshigeCommonIf.setStatus("");
        mJoshigeCommonIf.setConfirmStatus("");
        mJoshigeCommonIf.setRecoverySnsId("");
        Preference.saveRecoveryData(mJoshigeCommonIf);

        AppTopActivity.alertDialog = new DataConfirmErrorDialog(context);
        AppTopActivity.alertDialog.show();
    }

    @Override
    public void executeTask() {
        // The progress dialog is cancelled here on the RECOVERY branch; on the others GameStartTask
        // cancels it (AppTopActivity.dialog) when its request ends.
        BaseProgressDialogs dialog = AppTopActivity.dialog = new StartingProgressDialog(context);
        dialog.show();

        ConfirmResult confirmResult = ConfirmResult.getResult();
        if (ConfirmResult.NODATA == confirmResult) {        // 警告ダイアログ表示なし
            executeGameStartTask();

        } else if (ConfirmResult.ERROR == confirmResult) {    // 通信失敗パターン
            executeGameStartTask();

        } else if (ConfirmResult.RECOVERY == confirmResult) {     // 過去データが存在するパターン
            dialog.cancel();

            AppTopActivity.alertDialog = new NewGameDialog(context);
            AppTopActivity.alertDialog.show();
        }
    }
}
