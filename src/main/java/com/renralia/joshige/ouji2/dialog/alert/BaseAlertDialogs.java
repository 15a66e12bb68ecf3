/*
 * Wraps an Android AlertDialog built from a title, a message and two button labels, and lets
 * subclasses override the click hooks. show() first calls setDialog() to fill a fresh builder,
 * then creates the dialog and displays it. Subclasses may extend setDialog() to add builder
 * options before the dialog is created. Button clicks are routed to onClickPositiveButton() and
 * onClickNegativeButton(), which do nothing here.
 */
package com.renralia.joshige.ouji2.dialog.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * アラートダイアログの基本クラス.
 */
public class BaseAlertDialogs {

    /**
     * This field is only set by show(), and cancel() dereferences it, so show() must run before
     * cancel().
     */
    private AlertDialog alertDialog;

    // タイトル
    private String title;

    // メッセージ
    protected String message;

    // ボタン名(肯定)
    private String namePositive;

    // ボタン名(否定)
    private String nameNegative;

    // コンテキスト
    protected Activity context;

    protected AlertDialog.Builder alertDialogBuilder;

    public BaseAlertDialogs(Activity activity, String title, String message, String namePositive, String nameNegative) {
        this.context = activity;
        this.title = title;
        this.message = message;
        this.namePositive = namePositive;
        this.nameNegative = nameNegative;
    }

    /**
     * アラートダイアログ設定
     */
    protected void setDialog() {
        // A new builder is made on every call, so each show() rebuilds the dialog from the current
        // fields.
        alertDialogBuilder = new AlertDialog.Builder(context);

        // An empty title or message is left off the dialog; none of the strings may be null,
        // because isEmpty() is called on each of them.
        if (!title.isEmpty()) {
            alertDialogBuilder.setTitle(title);
        }
        if (!message.isEmpty()) {
            alertDialogBuilder.setMessage(message);
        }

        // 肯定ボタン
        alertDialogBuilder.setPositiveButton(namePositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickPositiveButton();
            }
        });

        // 否定ボタン(名前が空なら表示しない)
        if (!nameNegative.isEmpty()) {
            alertDialogBuilder.setNegativeButton(nameNegative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    onClickNegativeButton();
                }
            });
        }

        // キャンセル不可
        alertDialogBuilder.setCancelable(false);
    }

    /**
     * ダイアログ表示
     */
    public void show() {
        setDialog();
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * ダイアログキャンセル
     */
    public void cancel() {
        alertDialog.cancel();
    }

    /**
     * 肯定ボタンの処理
     */
    protected void onClickPositiveButton() {

    }

    /**
     * 否定ボタンの処理
     */
    protected void onClickNegativeButton() {

    }

    /**
     * URLセット
     */
    public void setLoadUrl(String url) {

    }
}
