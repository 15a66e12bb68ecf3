/*
 * Title screen: it plays the title BGM at a saved or default volume, restores recovery data, and
 * wires the start and transfer buttons to GameStartService and TransferStartService. The static
 * isDisplayLock flag is set by whichever button is tapped first. Further taps are then ignored
 * until onResume clears the flag, so one service start runs at a time. Button sizes and margins
 * are recomputed from display ratios each time the window gains focus. onStart redirects to
 * AttentionActivity while PermissionHelper reports a missing permission, and onDestroy cancels any
 * static dialogs and fades out the BGM.
 */
package com.renralia.joshige.ouji2;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renralia.joshige.ouji2.bgm.BgmPlayer;
import com.renralia.joshige.ouji2.dialog.alert.BaseAlertDialogs;
import com.renralia.joshige.ouji2.dialog.progress.BaseProgressDialogs;
import com.renralia.joshige.ouji2.service.GameStartService;
import com.renralia.joshige.ouji2.service.TransferStartService;
import com.renralia.joshige.ouji2.util.DisplayHelper;
import com.renralia.joshige.ouji2.util.PermissionHelper;
import com.renralia.joshige.ouji2.util.Preference;

/**
 * AppTop
 */
public class AppTopActivity extends BaseActivity {
	/**
	 * Static so other code can show it over this screen; onDestroy cancels it only when it is
	 * non-null.
	 */
	public static BaseProgressDialogs dialog;

	public static BaseAlertDialogs alertDialog;

	/**
	 * Static, so the lock is shared by every instance of this screen and survives until the next
	 * onResume resets it.
	 */
	public static boolean isDisplayLock = false;

	/**
	 * Static: a volume read from preferences replaces the 0.3 default for later creations in the
	 * same process.
	 */
	private static float defaultBgmVolume = 0.3f;
	private ImageButton transferButton;
	private FrameLayout playButton;
	private Animation buttonAnim;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// アプリ全体設定BGM音量が入っていれば適応
		if (!Preference.getAppliBgmVolume().equals("")) {
			// An empty preference string means nothing is saved and 0.3 stays; a non-numeric saved
			// string makes Float.parseFloat throw NumberFormatException.
			defaultBgmVolume = Float.parseFloat(Preference.getAppliBgmVolume());
		}

		// The volume is applied before startPlay so the title track begins at the chosen level.
		BgmPlayer.getInstance().rewriteVolume(defaultBgmVolume);
		BgmPlayer.getInstance().startPlay(getString(R.string.app_top_bgm_file_name));
		
		// Uses mJoshigeCommonIf, which BaseActivity.onCreate creates, so super.onCreate must run
		// first.
		Preference.loadRecoveryData(mJoshigeCommonIf);

		setContentView(R.layout.activity_apptop);

		playButton = findViewById(R.id.game_start_images);
		transferButton = findViewById(R.id.transfer_data);

		buttonAnim = AnimationUtils.loadAnimation(this, R.anim.button_scale_anim);

		// The scale animation plays on every tap; only the handler checks isDisplayLock, so a
		// locked tap still animates but starts nothing.
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playButton.startAnimation(buttonAnim);
				playButton_OnClick();
			}
		});

		transferButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				transferButton.startAnimation(buttonAnim);
				transferButton_OnClick();
			}
		});
		
		mJoshigeCommonIf.getStatus();
		mJoshigeCommonIf.getConfirmStatus();

		animateNonmemberButtons();
	}

	@Override
	public void onStart() {
		super.onStart();

		//通知の許諾チェック
		if (PermissionHelper.isNotPermissionGranted()) {
			// Checked on every onStart, so returning to this screen with the permission still
			// missing opens the attention screen again.
			Intent intent = new Intent(this, AttentionActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		WebviewActivity.startNotify = false;

		// Unlocks both buttons once the screen is back in front, for example after the started
		// flow returns here.
		isDisplayLock = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Layout runs only on focus gain, when the window size is settled, and it is redone on
			// every later focus gain.
			resizeNonmemberLayout();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// プログレスダイアログ終了
		if (dialog != null) {
			dialog.cancel();
		}
		// アラートダイアログ終了
		if (alertDialog != null) {
			alertDialog.cancel();
		}
		//BGM終了
		BgmPlayer.getInstance().fadeOutStop();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Empty override: the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * playボタン用のクリックリスナー
	 */
	private void playButton_OnClick() {
		if (!isDisplayLock) {
			WebviewActivity.transfer = false;
			// The lock is set before the service starts, so a second tap that arrives during
			// startup is dropped.
			isDisplayLock = true;

			// urlMode is static on BaseActivity: None marks a normal start, TransferData marks the
			// transfer flow.
			urlMode = TopUrlMode.None;

			// ゲーム開始処理
			GameStartService startService =	new GameStartService(this);
			startService.execute();
		}
	}

	private void transferButton_OnClick() {
		if (!isDisplayLock) {
			// 引き継ぎユーザとしてブラウザ表示
			WebviewActivity.transfer = true;
			urlMode = TopUrlMode.TransferData;
			isDisplayLock = true;

			// 引き継ぎ処理
			(new TransferStartService(this)).execute();
		}
	}

	/**
	 * 未ログイン時の未操作でのボタンアニメーション
	 */
	private void animateNonmemberButtons() {
		// Fades the button group from fully transparent to opaque over 2000 ms when the screen is
		// created.
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(2000);
		View layout = findViewById(R.id.apptop_buttons);
		layout.startAnimation(anim);
	}

	/**
	 * デバイス画面サイズ情報からボタンのレイアウトを調整
	 */
	private void resizeNonmemberLayout() {
		DisplayHelper display = new DisplayHelper(this);

		final float nonamemberButtonFrameRatioY = 0.19f;
		final float startWidthRatio = 0.78f;
		final float startHeightRatio = 0.12f;
		final float transferWidthRatio = 0.78f;
		final float transferHeightRatio = 0.12f;

		final float transferTextRatioY = 0.09f;

		// All sizes are fractions of the helper's fixed-ratio size; for a height of 1600 and a
		// width of 900, the start margin is (int)(1600*0.19)=304 and the start button is 702 by
		// 192.
		final int nonamemberButtonFrameMarginY = (int) (display.getFixedRatioHeight() * nonamemberButtonFrameRatioY);
		final int gameStartWidth = (int) (display.getFixedRatioWidth() * startWidthRatio);
		final int gameStartHeight = (int) (display.getFixedRatioHeight() * startHeightRatio);
		final int transferDataWidth = (int) (display.getFixedRatioWidth() * transferWidthRatio);
		final int transferDataHeight = (int) (display.getFixedRatioHeight() * transferHeightRatio);

		final int transferTextMarginY = (int) (display.getFixedRatioHeight() * transferTextRatioY);

		{
			// ゲーム開始画像
			RelativeLayout.LayoutParams gameStartParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			gameStartParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			gameStartParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			gameStartParams.setMargins(0, 0, 0, nonamemberButtonFrameMarginY);
			findViewById(R.id.game_start_images).setLayoutParams(gameStartParams);
		}
		{
			// ゲーム開始ボタン
			FrameLayout.LayoutParams gameStartParams = new FrameLayout.LayoutParams(
					gameStartWidth,
					gameStartHeight);
			gameStartParams.gravity = Gravity.CENTER;
			findViewById(R.id.game_start).setLayoutParams(gameStartParams);
			// Only game_start_images (playButton) has a click listener; the inner game_start view
			// is disabled.
			findViewById(R.id.game_start).setEnabled(false);
		}

		mJoshigeCommonIf.getStatus();
		mJoshigeCommonIf.getConfirmStatus();

		{
			// データ引き継ぎボタン
			RelativeLayout.LayoutParams transferParams = new RelativeLayout.LayoutParams(
					transferDataWidth,
					transferDataHeight);
			transferParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			transferParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The transfer margin uses 0.09 against 0.19 for the start images, so the transfer
			// button sits lower; at a height of 1600 that is 144 against 304.
			transferParams.setMargins(0, 0, 0, transferTextMarginY);
			findViewById(R.id.data_buttons).setLayoutParams(transferParams);

			LinearLayout.LayoutParams transferImgParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT,
					1.0f);
			// With weight 1 and MATCH_PARENT, the transfer image fills the data_buttons container
			// sized just above.
			transferImgParams.setMargins(0, 0, 0, 0);
			findViewById(R.id.transfer_data).setLayoutParams(transferImgParams);
		}
	}
}
