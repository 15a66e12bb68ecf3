/*
 * Gives a second confirmation before starting over with initial data. Yes runs
 * GameStartService.executeGameStartTask(), and No clears AppTopActivity.isDisplayLock.
 * NewGameDialog opens this dialog from its positive button.
 */
package com.renralia.joshige.ouji2.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.ouji2.AppTopActivity;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.service.GameStartService;

/**
 * データ初期値確認ダイアログクラス.
 */
public class ResetCheckDialog extends BaseAlertDialogs {

    /**
     * コンストラクタ
     */
    public ResetCheckDialog(final Activity activity) {
        super(activity, "", activity.getString(R.string.continue_message),
                activity.getString(R.string.yes), activity.getString(R.string.no));
    }

    /**
     * 肯定ボタン処理
     * データ初期化処理を実行
     */
    @Override
    protected void onClickPositiveButton() {
        // Each click builds a new service instance on the dialog's activity.
        new GameStartService(context).executeGameStartTask();
    }

    /**
     * 否定ボタンの処理
     */
    @Override
    protected void onClickNegativeButton() {
        // 画面ロック解除
        AppTopActivity.isDisplayLock = false;
    }
}
