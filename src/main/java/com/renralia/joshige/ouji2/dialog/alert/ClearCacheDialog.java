/*
 * Asks for confirmation and then clears cached data. On OK it clears the WebView cache through a
 * temporary WebView and then calls ResourceInfoIO.removeAll(). A second dialog then reports
 * success or failure, and the failure text is shown if either step throws.
 */
package com.renralia.joshige.ouji2.dialog.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.renralia.joshige.ouji2.download.resource.io.ResourceInfoIO;

/**
 * キャッシュ削除用ダイアログ.
 */
public class ClearCacheDialog extends BaseAlertDialogs {

    /**
     * Because the title is empty, the base class omits the dialog title.
     */
    private static final String title = "";
    private static final String message = "キャッシュを削除した場合、\n一時的にページの読み込みに\n時間が掛かる場合がございます。";
    private static final String namePositive = "OK";
    private static final String nameNegative = "キャンセル";

    // コンテキスト
    private Activity context;

    /**
     * コンストラクタ
     */
    public ClearCacheDialog(Activity activity) {
        super(activity, title, message, namePositive, nameNegative);
        context = activity;
    }

    /**
     * 肯定ボタン処理
     */
    @Override
    protected void onClickPositiveButton() {
        String msg = "";
        try {
            WebView webView = new WebView(context);
            // WebViewのcacheを削除
            webView.clearCache(true);
            // webview以外のcacheを削除
            ResourceInfoIO.removeAll();

            msg = "削除に成功しました。";
        } catch (Exception e) {
            msg = "削除に失敗しました。";
        } finally {
            // This runs in finally, so a result dialog appears for both outcomes; its OK button
            // has no listener and simply closes it.
            AlertDialog.Builder ad = new AlertDialog.Builder(context);
            ad.setTitle(msg);
            ad.setPositiveButton("OK", null);
            ad.show();
        }
    }
}
