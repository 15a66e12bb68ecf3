/*
 * Wraps a spinner-style ProgressDialog that cannot be cancelled and is built once in the
 * constructor; show, cancel and isShowing pass straight through, and subclasses only supply the
 * message.
 */
package com.renralia.joshige.ouji2.dialog.progress;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * プログレスダイアログ(スピナー)の基本クラス.
 */
public class BaseProgressDialogs {

    // プログレスダイアログ
    private ProgressDialog progressDialog;

    /**
     * コンストラクタ
     */
    public BaseProgressDialogs(Activity context, String message) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        // キャンセル不可
        progressDialog.setCancelable(false);
    }

    /**
     * ダイアログ表示
     */
    public void show() {
        progressDialog.show();
    }

    /**
     * ダイアログキャンセル
     */
    public void cancel() {
        // Dialog.cancel dismisses the spinner; afterwards isShowing returns false.
        progressDialog.cancel();
    }

    /**
     * 表示中か否か
     *
     * @return true:表示中
     */
    public boolean isShowing() {
        return progressDialog.isShowing();
    }
}
