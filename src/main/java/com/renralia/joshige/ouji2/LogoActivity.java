/*
 * Startup screen that shows the logo, fixes the server environment (by a dialog only when the
 * debug_flag string is 1), then runs a chain of asynchronous steps: service check, app version
 * check with an optional store update dialog, the LogoService call, a fade-out of the logo, and a
 * hand-off to AttentionActivity or the app top screen. Each step starts the next from its own
 * completion callback, so the order is fixed by the callbacks rather than by onCreate. updateType
 * carries the server's update request from the version check to onRestart. A first-login recovery
 * check runs beside this chain, and its callback does not feed into it.
 */
package com.renralia.joshige.ouji2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renralia.joshige.common.adv.VLinkHelper;
import com.renralia.joshige.common.servicecheck.JsgServiceCheck;
import com.renralia.joshige.ouji2.bgm.BgmPlayer;
import com.renralia.joshige.ouji2.delegate.ActivityServiceDelegate;
import com.renralia.joshige.ouji2.delegate.TaskDelegate;
import com.renralia.joshige.ouji2.service.AppVersionCheckService;
import com.renralia.joshige.ouji2.service.LogoService;
import com.renralia.joshige.ouji2.task.RecoveryConfirmDataTask;
import com.renralia.joshige.ouji2.util.AppTopTransitionHelper;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.PermissionHelper;
import com.renralia.joshige.ouji2.util.Preference;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class LogoActivity extends BaseActivity {
    private ImageView image;
    /**
     * 0 means no update has been requested; it is set only from the version check when the server
     * reports a newer version, and onRestart reads it.
     */
    protected int updateType = 0;
    private String packageName = "";
    /**
     * Installed versionCode; it stays 0 if the package lookup fails, which makes any non-zero
     * server version count as newer.
     */
    private int versionCode = 0;
    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
    /**
     * Static, so the result of Preference.checkFirstLogin() is shared by all instances; in this
     * class it only decides whether the recovery check runs.
     */
    private static boolean firstLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An instance started only to bring an existing task to the front closes at once, so the
        // startup chain does not run again over the running app.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                != 0) {
            finish();
            return;
        }

        FrameLayout myView = new FrameLayout(this);
        this.setContentView(myView);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        image = new ImageView(this);
        image.setImageBitmap(bitmap);
        image.setBackgroundColor(Color.WHITE);
        myView.addView(image);

        // Only the exact string 1 opens the selector; any other value fixes production. In both
        // branches continueOnCreate runs once, either now or from the dialog click.
        if (this.getString(R.string.debug_flag).equals("1")) {
            // 接続先を選択して有効にする
            this.showEnvironmentSelector();
        } else {
            // 接続先をリリース版に固定して有効にする
            App.getEnvironmentHelper().setProduction();
            // 本処理を続ける
            this.continueOnCreate();
        }

        //ストアアプリ名　アップデートリンク用
        this.packageName = this.getPackageName();
        //versionCode取得
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
            this.versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }



    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.cancelLoad();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.cancelLoad();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shows the update dialog again on return from the store, since the user may have come
        // back without updating; before the version check has asked for an update, the running
        // startup goes on by itself.
        if (updateType != 0) {
            this.pleaseUpdate(updateType);
        }
    }

    // 接続先を選択するダイアログを表示
    private void showEnvironmentSelector() {
        // The array order fixes the which index in the click handler: 0 is production, 1 is test,
        // 2 is pre-test.
        String[] items = new String[]{
                getString(R.string.ouji2_production_environment),
                getString(R.string.ouji2_test_environment),
                getString(R.string.joshige_pre_test_environment)
        };

        // Not cancelable, so startup waits until one environment is chosen; back or an outside tap
        // does not dismiss it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.environment_dialog_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 2: App.getEnvironmentHelper().setJoshigePreTest(); break;
                            case 1: App.getEnvironmentHelper().setTest(); break;
                            case 0: App.getEnvironmentHelper().setProduction(); break;
                        }

                        // 本処理を続ける
                        continueOnCreate();
                    }
                })
                .setCancelable(false)
                .create().show();


    }

    // 本処理を続ける
    private void continueOnCreate() {

        //引継ぎ確認
        firstLogin = Preference.checkFirstLogin();
        // The recovery task's result is used only to clear stored recovery data; it does not hold
        // back the service check below.
        if (firstLogin) {getRecoveryConfirmData();}
        //PermissionのWebAPI
        if (!PermissionHelper.isNotPermissionGranted()) {
            //ユニークID用通信
            VLinkHelper.accessGetUniqueID();
        }

        //コンテキストとアイコンのリソースIDをセットして、
        //エラーダイアログ表示時に使用するため初期化する。
        App.getJsgServiceCheck().initJsgServiceCheck(App.getEnvironmentHelper().getAppId(),
                this.getResources().getDrawable(R.drawable.icon_push),
                App.getEnvironmentHelper().isDebugForJsgServiceCheck()
        );
        App.getJsgServiceCheck().onceForceCheck();
        //アプリ起動幕情報を取得
        if(StringUtils.isEmpty(mJoshigeCommonIf.getAppSnsId()) == true){
            // Stored start data is loaded only when no SNS id is held yet, so serviceCheck below
            // is passed whatever id that load puts into mJoshigeCommonIf.
            Preference.loadAppStartData(mJoshigeCommonIf);
        }

        // Everything after this point hangs off onCompleteCheck; if the callback never fires, the
        // version check, the fade and the hand-off never happen.
        App.getJsgServiceCheck().serviceCheck(this, mJoshigeCommonIf.getUA(), mJoshigeCommonIf.getAppSnsId(),
                new JsgServiceCheck.CompleteCheckInterface() {
                    /**
                     * サービスチェック完了(エラー処理も含め)時に呼び出されるメソッド
                     */
                    @Override
                    public void onCompleteCheck() {
                        // サービスチェック完了時に呼ばれるメソッド
                        BgmPlayer.getInstance().stopPlay();
                        getLatestAppVersion();
                    }
                });

    }


    /**
     * アップデート要求ダイアログ
     * @param type
     */
    private void pleaseUpdate(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LogoActivity.this);
        builder.setTitle("アップデートがあります。");
        builder.setMessage(this.getString(R.string.store_app_name) + "が新しくなりました。アップデートしてください。");
        // Not cancelable, so the buttons added below are the only way out of the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton("アップデート", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // packageName is read when the button is tapped, after onCreate has filled it. If
                // no app handles the market scheme, startActivity throws and the exception is only
                // logged; the dialog has already closed and the screen stays on the logo.
                Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                try {
                    market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(market);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Force types get only the update button, so startup cannot go past this screen; later
        // types add a button that continues startup; any type matching none of the four integer
        // resources skips the dialog and goes straight to startAttentionActivity.
        if (type == getResources().getInteger(R.integer.update_all_force) ||
                type == getResources().getInteger(R.integer.update_andro_force)) {
            //アンドロイド強制アップデート
            builder.show();
        } else if(type == getResources().getInteger(R.integer.update_all_later) ||
                type == getResources().getInteger(R.integer.update_andro_later)) {
            //アンドロイド後でアップデート
            builder.setNegativeButton("後で", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startAttentionActivity();
                }
            });
            builder.show();
        }else {
            // アンドロイドアップデートなしのため
            startAttentionActivity();
        }
    }

    /**
     *  APP最新バージョンの取得
     */
    private void getLatestAppVersion(){
        AppVersionCheckService appVersionCheckService = new AppVersionCheckService();
        appVersionCheckService.execute(new ActivityServiceDelegate<HashMap<String, Integer>>() {
            @Override
            public void onCompleted(HashMap<String, Integer> result) {
                // The dialog needs a non-zero server version above the installed one: installed 12
                // and server 15 asks for an update, while server 0 or 12 continues startup. The
                // map must hold version, and updateType when an update is due, as non-null values
                // for the unboxing here.
                if (versionCode < result.get("version") && 0 != result.get("version")) {
                    updateType = result.get("updateType");
                    pleaseUpdate(updateType);
                }else {
                    startAttentionActivity();
                }
            }
        });
    }

    /**
     * 注意画面処理を開始する。
     */
    private void startAttentionActivity() {
        LogoService logoService = new LogoService();
        logoService.execute(new ActivityServiceDelegate<Void>() {
            @Override
            public void onCompleted(Void result) {
                // The fade starts only after LogoService completes: it waits 1000 ms, then goes
                // from opaque to invisible over 2000 ms, so the hand-off begins about 3 seconds
                // after this callback.
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Runs when the fade ends, so the logo is already hidden and held there by
                        // the fill settings while the next screen opens.
                        checkPermission();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                anim.setStartOffset(1000);
                anim.setDuration(2000);
                anim.setFillAfter(true); // アニメーション終了時の状態を維持
                anim.setFillEnabled(true); // アニメーション終了時の状態を維持
                image.startAnimation(anim);
            }
        });
    }

    /**
     * 権限要求するかどうかの判断を行います
     */
    private void checkPermission(){
        // The same PermissionHelper check that gated the unique-ID request in continueOnCreate:
        // without permissions the user goes to AttentionActivity and this screen finishes; with
        // them AppTopTransitionHelper takes over.
        if (PermissionHelper.isNotPermissionGranted()) {
            Intent intent = new Intent(this, AttentionActivity.class);
            startActivity(intent);
            finish();
        }else {
            AppTopTransitionHelper.transitionAppTop(this);
        }
    }

    /**
     * 引継ぎ確認データ取得処理
     */
    private void getRecoveryConfirmData() {
        RecoveryConfirmDataTask task = new RecoveryConfirmDataTask();
        task.execute(new TaskDelegate<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                // Only a false result empties status, confirm status and recovery SNS id and saves
                // them; a true result leaves the stored recovery data as it is.
                JsgCommonHelper jsgCommonHelper = new JsgCommonHelper(App.getInstance());
                // 結果がfalseの場合は引継ぎ情報を空で保存する
                if (!result) {
                    jsgCommonHelper.setStatus("");
                    jsgCommonHelper.setConfirmStatus("");
                    jsgCommonHelper.setRecoverySnsId("");
                    // 情報を保持する
                    Preference.saveRecoveryData(jsgCommonHelper);
                }
            }
        });
    }

    //Taskのキャンセル
    private void cancelLoad() {}

}
