/*
 * Permission screen: it stops the BGM and, on a button tap, requests the helper's permission set.
 * On Android 13 and later it then also requests POST_NOTIFICATIONS. When the request chain ends,
 * anim_off fades out the button and background, and its end listener calls VLinkHelper and moves
 * to the app top screen. onRequestPermissionsResult picks the next step from the request code, the
 * grant results and the SDK level. The touch flag keeps the fade-out from starting more than once.
 */
package com.renralia.joshige.ouji2;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renralia.joshige.common.adv.VLinkHelper;
import com.renralia.joshige.common.permission.PermissionManager;
import com.renralia.joshige.ouji2.bgm.BgmPlayer;
import com.renralia.joshige.ouji2.util.AppTopTransitionHelper;
import com.renralia.joshige.ouji2.util.DisplayHelper;
import com.renralia.joshige.ouji2.util.PermissionHelper;

/**
 * パーミッション許諾画面
 */
public class AttentionActivity extends BaseActivity {

    private ImageView topBackground;
    private ImageButton permissionButton;

    AlphaAnimation anim_on = new AlphaAnimation(0.0f, 1.0f);
    /**
     * Its listener, set in onCreate, drives the navigation away from this screen when the fade
     * finishes.
     */
    AlphaAnimation anim_off = new AlphaAnimation(1.0f, 0.0f);
    /**
     * Set by the first startAnimation call, so later result callbacks or taps cannot restart the
     * fade.
     */
    Boolean touch = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);

    	//BGM終了
    	BgmPlayer.getInstance().stopPlay();


        permissionButton = findViewById(R.id.pop_permission);
        topBackground = findViewById(R.id.attention);

        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The button is disabled for 1000 ms after each tap to swallow repeated taps; the
                // Handler re-enables it on the thread that created it.
                permissionButton.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        permissionButton.setEnabled(true);
                    }
                }, 1000);

                permissionButton_OnClick();
            }
        });

        anim_off.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                VLinkHelper.accessGetUniqueID();
                AppTopTransitionHelper.transitionAppTop(AttentionActivity.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            resizeAttentionLayout();
        }
    }

    /**
     * パーミッション処理のコールバックメソッド
     *
     * @param requestCode
     * @param permissions PermissionManager.showDialogToRequestPermission()で設定したListを参照してください。
     * @param results permission許可、不許可のリスト
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] results) {
        // Trace: a result for the main request code that the helper reports as granted shows the
        // result dialog. Otherwise, below Android 13, the fade starts. On Android 13 and later, a
        // result for any other code leads to the notification request. A result for the
        // notification request starts the fade whether or not it was granted.
        if (requestCode == PermissionManager.getPermissionRequestCode() &&
                PermissionHelper.isCheckPermissionGranted(results, requestCode)) {
            PermissionManager.showDialogToRequestPermissionResult(AttentionActivity.this, requestCode, PermissionHelper.getArrayPermission(),
                    PermissionHelper.getPermissionText(), PermissionHelper.isCheckPermissionGranted(results, requestCode));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            startAnimation();
        } else if (requestCode != PermissionManager.PERMISSION_REQUEST_CODE_NOTIFICATION) {
            PermissionManager.showDialogToRequestPermission(
                    AttentionActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PermissionManager.PERMISSION_REQUEST_CODE_NOTIFICATION);
        } else {
            startAnimation();
        }
    }

    /**
     * BtnPermission用のクリックリスナー
     */
    private void permissionButton_OnClick() {
        // When the main permissions are already held, that request is skipped and only the
        // notification step or the fade remains.
        if (PermissionHelper.isNotPermissionGranted()) {
            PermissionManager.showDialogToRequestPermission(
                    AttentionActivity.this, PermissionHelper.getArrayPermission(), PermissionManager.getPermissionRequestCode());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PermissionManager.showDialogToRequestPermission(
                        AttentionActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PermissionManager.PERMISSION_REQUEST_CODE_NOTIFICATION);
            } else {
                startAnimation();
            }
        }
    }


    private void startAnimation(){
        if(touch == false){
            touch = true;
            // The fade waits 700 ms, then runs for 700 ms; fill-after keeps both views transparent
            // until the transition happens.
            anim_off.setStartOffset(700);
            anim_off.setDuration(700);
            anim_off.setFillAfter(true);
            anim_off.setFillEnabled(true);
            permissionButton.startAnimation(anim_off);
            topBackground.startAnimation(anim_off);
        }
    }


    /**
     * デバイス画面サイズ情報から許諾ボタンのレイアウトを調整
     */
    private void resizeAttentionLayout() {
        DisplayHelper display = new DisplayHelper(this);

        final float pushWidthRatio = 0.70f;

        // The button width is 70% of the fixed-ratio width; for example, 1080 gives
        // (int)(1080*0.70)=756, and the height wraps the content.
        final int pushButtonWidth = (int) (display.getFixedRatioWidth() * pushWidthRatio);

        // ボタン
        LinearLayout.LayoutParams permissionParams = new LinearLayout.LayoutParams(
                pushButtonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        permissionParams.setMargins(0, 0, 0, 0);
        permissionParams.gravity = Gravity.CENTER;

        findViewById(R.id.pop_permission).setLayoutParams(permissionParams);

    }
}
