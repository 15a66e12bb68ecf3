/*
 * Shows a run of popup banners one at a time, each loaded into a WebView by POSTing a banner id to
 * the Joshige server. The ids come from a comma-separated string in Preference;
 * popupBannerListNumber points at the next id to load and popupBannerCount holds how many there
 * are. Closing a banner plays a scale animation whose end either loads the next id or, when none
 * remain, stores the read time, clears the stored ids and finishes, opening WebviewActivity when
 * launched from the logo. The activity_name extra decides the backdrop, the loading overlay, where
 * finishing leads and what the network error button does. The activity finishes itself on pause.
 */
package com.renralia.joshige.ouji2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renralia.joshige.ouji2.util.Preference;

import java.util.ArrayList;
import java.util.Arrays;

public class PopupbannerActivity extends BaseJsgServiceCheckActivity {
    private RelativeLayout popupBannerLayout;
    private RelativeLayout popupWebViewLayout;
    private Button popupBannerCloseButton;
    private ProgressBar popupBannerProgressBar;
    private WebView popupBannerWebView;
    private View popupBannerBackLayout;
    private View popupBannerLoadView;
    /**
     * Index of the next id to load; popupWebview increments it after each POST, so while a banner
     * is on screen it is one past that banner's id.
     */
    private int popupBannerListNumber = 0;
    private int popupBannerCount = 0;
    private ArrayList<String> popupIdList = null;
    private String popupIds = "";
    private String activityName = "";
    private Animation scaleAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_popupbanner);
        //ポップアップ起動中の時
        WebviewActivity.popupBannerActive = true;

        popupBannerLayout = this.findViewById(R.id.popupbannerLayout);
        popupBannerLayout.setVisibility(View.GONE);

        //アニメーション設定
        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Picks the next id if one is left: with ids [12, 34], closing the first banner
                // (index 1) gives 34 and loads it, while closing the second (index 2, where 1 >= 2
                // fails) gives an empty id and ends the run. An empty id inside the list also ends
                // the run at that point.
                String popupId = (popupBannerCount - 1 >= popupBannerListNumber) ?
                        popupIdList.get(popupBannerListNumber) : "";
                //ポップアップバナーを閉じる
                popupBannerLayout.setVisibility(View.GONE);
                //WebViewの解放
                clearWebView(popupBannerWebView);
                //ポップアップIdListに値が残った場合は、すぐにポップアップ表示
                if(!popupId.equals("")) {
                    popupWebview();
                }else {
                    //日付、ポップｱｯﾌﾟIDのクリア
                    Preference.savePopupReadDate(String.valueOf(System.currentTimeMillis()));
                    Preference.savePopupIds("");
                    finishPopupActivity();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //WebViewの可否判定用のレイアウト
        popupWebViewLayout = this.findViewById(R.id.popupWebViewLayout);
        /////// WebViewを表示させる ///////
        findWebViews();

        //起動時のバックフィルタ部分
        popupBannerBackLayout = findViewById(R.id.popupBannerBackLayout);
        popupBannerBackLayout.setVisibility(View.GONE); //非表示から開始(logoActivity通過時のみ表示)

        popupBannerLoadView = findViewById(R.id.popupBannerLoadView);

        popupBannerCloseButton = this.findViewById(R.id.popupBannerCloseButton);
        popupBannerCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupBannerCloseButton_OnClick();
                }
            });

        popupBannerProgressBar = this.findViewById(R.id.popupBannerProgressBar);
    }


    @Override
    protected void onResumeAfterJsgServiceCheck() {
        //アクティビティから呼ばれているものかチェックする。
        activityName = this.getIntent().getStringExtra("activity_name");
        // The launching intent must carry activity_name; it is read on each resume and compared as
        // a plain string.
        if (activityName.equals("logo")) {
            popupBannerBackLayout.setVisibility(View.VISIBLE);
        }
        //ポップアップを表示していない時、ポップアップを表示
        if(popupBannerLayout.getVisibility() != View.VISIBLE){
            // The visibility guard keeps a resume from reloading a banner already on screen; the
            // first resume finds the layout GONE from onCreate and loads the first id.
            popupWebview();
        }
    }

    public void onPause() {
        super.onPause();
        // Leaving the screen ends the whole run: remaining ids are not shown and
        // finishPopupActivity is skipped, so the stored ids and read date stay as they were.
        this.finish();
    }

    public void onDestroy() {
        super.onDestroy();
        //WebViewの解放
        clearWebView(popupBannerWebView);
        // After clearWebView stops loading, the clients are detached so no page callback reaches
        // this finished activity, and the field is nulled so popupWebview's null check ends the
        // run instead of using a destroyed view.
        if (popupBannerWebView != null) {
            popupBannerWebView.setWebChromeClient(null);
            popupBannerWebView.setWebViewClient(null);
            popupBannerWebView.destroy();
            popupBannerWebView = null;
        }
    }

    public void findWebViews() {
        //ポップアップ情報の初期化
        popupIds = Preference.getPopupIds();
        // A string with a comma is split into ids, e.g. 12,34 gives [12, 34], and 12,34, also
        // gives two because split drops trailing empty parts; a string without a comma, including
        // an empty one, becomes a single id.
        if(-1 != popupIds.indexOf(',')) {
            String[] list = popupIds.split(",");
            popupIdList = new ArrayList<>(Arrays.asList(list));
            popupBannerCount = popupIdList.size();
        }else {
            popupIdList = new ArrayList<>();
            popupIdList.add(popupIds);
            popupBannerCount = popupIdList.size();
        }

        //WebViewの取得
        this.popupBannerWebView = this.findViewById(R.id.popupBannerWebView);
        popupBannerWebView.setWebViewClient(new PopupbannerActivity.CustomPopupBannerWebViewClient(){});
        // Touches are swallowed while the loading overlay is visible, which happens only for
        // launches other than webview and logo.
        popupBannerWebView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                //ロード中のタッチを無効化する為
                if(popupBannerLoadView.getVisibility() == View.VISIBLE) {
                    return true;
                }else {
                    return false;
                }
            }
        });

        //ViewPortを設定
        popupBannerWebView.getSettings().setUseWideViewPort(true);
        popupBannerWebView.getSettings().setLoadWithOverviewMode(true);
        //初期スケールを1
        popupBannerWebView.setInitialScale(1);

        //LocalStorageとDatabase保存先パスの指定
        String appStoragePath = getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE).getPath();
        // DOM storage data is placed under the app-private directory obtained for the name
        // localstorage.
        popupBannerWebView.getSettings().setDomStorageEnabled(true);
        popupBannerWebView.getSettings().setDatabasePath(appStoragePath);

        // UserAgentに追加する文字列
        String ua = this.mJoshigeCommonIf.getUA();
        // UserAgentの修正
        String defaultUA = popupBannerWebView.getSettings().getUserAgentString();
        // The app's UA string is appended directly to the WebView default, with no separator added
        // here.
        popupBannerWebView.getSettings().setUserAgentString(defaultUA + ua);

        // JavaScriptの利用を許可
        popupBannerWebView.getSettings().setJavaScriptEnabled(true);
        popupBannerWebView.setVerticalScrollbarOverlay(true);
        if("SC-04E".equals(Build.MODEL)){
            // 特定端末ではソフトウェアレイヤーで描画する
            popupBannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        else if("L-05E".equals(Build.MODEL)) {
            // 特定端末ではソフトウェアレイヤーで描画する
            popupBannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // ポップアップ背景を透過させる
        popupBannerWebView.setBackgroundColor(Color.TRANSPARENT);
        popupBannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }

    //ポップアップの閉じるボタンが押された時の処理
    private void PopupBannerCloseButton_OnClick (){
        //アニメーションの時間
        scaleAnimation.setDuration(500);
        popupBannerLayout.startAnimation(scaleAnimation);
    }

    //ポップアップバナーの表示処理
    private void popupWebview () {
        // A missing or destroyed WebView ends the run at once through finishPopupActivity.
        if(null == popupBannerWebView) {
            finishPopupActivity();
            return;
        }
        /////////////////////// ポップアップバナー情報取得（WebViewの読み込み） ////////////////////////
        // URL
        String paramString = this.getString(R.string.pop_up_banner_display_param) + popupIdList.get(popupBannerListNumber);
        String urlString = App.getEnvironmentHelper().getJoshigeUrl() + this.getString(R.string.pop_up_banner_display_url);
        // The body is the display param text followed by the id (e.g. the param text then 34),
        // encoded with the platform default charset; the base URL follows the selected
        // environment.
        popupBannerWebView.postUrl(urlString, paramString.getBytes());
        // The banner is sized and made visible right after the POST starts, before the page has
        // finished loading.
        adjustPopupWebviewLayout();
        //パラメータポップアップIDのインクリメント
        popupBannerListNumber++;
    }

    private void adjustPopupWebviewLayout(){
        // 画面サイズを取得
        int width = 0;
        int height = 0;
        // Up to API 16 the size comes from getSize; later versions use getRealMetrics, which
        // reports the full physical display including system bars.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            Display disply = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            disply.getSize(size);
            width = size.x;
            height = size.y;
        }else {
            // 現在の画面解像度（物理ピクセル）が格納される.
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = getWindowManager();
            wm.getDefaultDisplay().getRealMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        // The banner takes 70% by 60% of the screen, e.g. 1080 x 1920 gives 756 x 1152; the
        // progress bar is a square of 20% of that width (151) and the close button a square of 10%
        // of that height (115).
        float popupWidth = (float) width * 0.7f;
        float popupHeight = (float) height * 0.6f;
        //ポップアップバナーのレイアウト：縦横比を設定
        RelativeLayout.LayoutParams layoutParams
                = new RelativeLayout.LayoutParams((int) (popupWidth), (int) (popupHeight));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        popupBannerLayout.setLayoutParams(layoutParams);
        //プログレスバーのレイアウト：大きさを指定
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams((int) (popupWidth * 0.2f), (int) (popupWidth * 0.2f));
        progressBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        findViewById(R.id.popupBannerProgressBar).setLayoutParams(progressBarParams);
        //閉じるボタンのレイアウト：大きさを指定
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams((int) (popupHeight * 0.1f), (int) (popupHeight * 0.1f));
        closeButtonParams.addRule(RelativeLayout.ALIGN_TOP);
        closeButtonParams.addRule(RelativeLayout.ALIGN_RIGHT);
        closeButtonParams.alignWithParent = true;
        popupBannerCloseButton.setLayoutParams(closeButtonParams);

        popupWebViewLayout.setVisibility(View.VISIBLE);
        popupBannerLayout.setVisibility(View.VISIBLE);
        popupBannerWebView.setVisibility(View.VISIBLE);
    }


    //ポップアップ画面を終了する
    private void finishPopupActivity() {
        //logoActivityから起動時のみWebviewActivityを起動
        if (activityName.equals("logo")) {
            // From logo, the run hands over to WebviewActivity with activity_name popupBanner and
            // startNotify true; from anywhere else startNotify is cleared and the screen just
            // closes onto whatever lies beneath.
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("activity_name", "popupBanner");
            WebviewActivity.startNotify = true;
            this.startActivity(intent);
            finish();
        }else {
            WebviewActivity.startNotify = false;
            finish();
        }
    }

    private void clearWebView(WebView webView) {
        if (webView == null) {
            return;
        }

        // Stops and blanks the current page but keeps the WebView itself, so the next banner can
        // be loaded into it.
        webView.clearHistory();
        webView.stopLoading();
        webView.clearView();
    }

    // 通信エラーダイアログ
    private void onNetworkErrorDialog(){
        //ダイアログ
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon_push);
        builder.setTitle("通信エラー");
        builder.setMessage("通信エラーが発生しました。\n電波の良い所で再度試してください。");
        // Not cancelable, so the exit button is the only way out. It always finishes this screen;
        // when launched from webview it also sets startNotify and sends the whole task to the
        // background with moveTaskToBack(true).
        builder.setCancelable(false);
        builder.setPositiveButton("アプリ終了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                if(activityName.equals("webview")) {
                    WebviewActivity.startNotify = true;
                    moveTaskToBack(true);
                }
            }
        });
        builder.show();

    }

    // 【禁止】戻るボタン
    public void onBackPressed() {}

    /**
     * Inner class, so its callbacks read activityName and the views of the enclosing activity
     * directly.
     */
    class CustomPopupBannerWebViewClient extends WebViewClient {

        /**
         * Launches from webview or logo never show the loading overlay, so their touches are never
         * blocked; onPageFinished still hides both views in every case.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            //webview・logoから起動時はロード表示を行わない
            if(activityName.equals("webview") || activityName.equals("logo")) {
                return;
            }
            popupBannerLoadView.setVisibility(View.VISIBLE);
            popupBannerProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            popupBannerLoadView.setVisibility(View.GONE);
            popupBannerProgressBar.setVisibility(View.GONE);

        }

        //通信のエラー処理
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only these four error codes end the banner with the dialog; any other load error
            // leaves the page as the WebView shows it.
            if (errorCode == WebViewClient.ERROR_CONNECT ||
                    errorCode == WebViewClient.ERROR_TIMEOUT ||
                    errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                    errorCode == WebViewClient.ERROR_UNKNOWN){
                // 白紙画面の非表示、エラーダイアログの表示を行う
                clearWebView(popupBannerWebView);
                popupWebViewLayout.setVisibility(View.GONE);
                onNetworkErrorDialog();
            }
        }

        /**
         * A link-key URL, e.g. the key text followed by abc, is looked up as abc through
         * get_link_value and opened with ACTION_VIEW; replace removes every occurrence of the key,
         * not only the prefix. true is returned even when no link is found, so the WebView never
         * navigates to such URLs; all other URLs load in the banner itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            //URLがリンクキーで始まる時
            if (url.startsWith((PopupbannerActivity.this.getString(R.string.link_key)))) {
                // URLからキーを抜き取る
                String key = url.replace(PopupbannerActivity.this.getString(R.string.link_key), "");
                // V-Linkでリンク情報を取得する
                String link_url = mJoshigeCommonIf.get_link_value(key, PopupbannerActivity.this.getString(R.string.web_access_key));

                if (! link_url.equals("")) {
                    Uri uri = Uri.parse(link_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                return true;
            }
            return false;
        }

    }

}
