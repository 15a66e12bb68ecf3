/*
 * Subclass of BaseJsgStartService that supplies two steps: open WebviewActivity and close the top
 * screen, or show a connection error. The constructor sets the inherited context and helper
 * fields.
 */
package com.renralia.joshige.ouji2.service;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.AppTopActivity;
import com.renralia.joshige.ouji2.WebviewActivity;
import com.renralia.joshige.ouji2.dialog.alert.NonmemberConnectionErrorDialog;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;

/**
 * データ引き継ぎ開始処理.
 * TOP画面の「データ引き継ぎ」から、サービスチェック後に引き継ぎモードのWebViewを開きます。
 * 引き継ぎモード(transfer, urlMode)は呼び出し元のTOP画面がセットします。
 */
public class TransferStartService extends BaseJsgStartService {

    public TransferStartService(Activity appTopActivity) {
        this.context = appTopActivity;
        mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
    }

    /**
     * 引き継ぎページを表示するWebViewへ遷移
     */
    @Override
    protected void executeTask() {
        Intent intent = new Intent(context, WebviewActivity.class);
        // Starts the WebView with no extras; the transfer mode comes from state the top screen set
        // before this.
        context.startActivity(intent);
        // WebViewで戻る先がない場合はTOP画面を開き直すため、TOP画面は終了する
        context.finish();
    }

    /**
     * 引継ぎ確認の通信失敗時
     */
    @Override
    protected void failedRecovery() {
        // 通信エラーを表示(OKで画面ロック解除)
        AppTopActivity.alertDialog = new NonmemberConnectionErrorDialog(context);
        // Replaces the shared static dialog reference with the error dialog and shows it.
        AppTopActivity.alertDialog.show();
    }
}
