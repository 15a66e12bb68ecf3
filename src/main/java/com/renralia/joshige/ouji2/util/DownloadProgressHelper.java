/*
 * Drives a full-screen download progress overlay in the current activity. It looks up the overlay
 * views, sizes them from the screen height, and then shows, updates and hides them. Showing fades
 * the overlay in, blocks touches and starts a looping background animation through ten location
 * images. Hiding fades the overlay out, and only once the fade ends does it stop the loop and
 * remove the overlay. The handler and runnable pair is the shared animation state and is non-null
 * exactly while a loop is running.
 */
package com.renralia.joshige.ouji2.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;

public class DownloadProgressHelper {

	private Activity context;
	private String customFont = "font/DF-KaKouMinCho-W5_1.ttf";

	/** フレームアニメーション用Handler */
	private Handler handler;
	
	/** フレームアニメーション用Runnable */
	private Runnable runnable;
	
	/** プログレス背景レイアウト */
	private RelativeLayout layout;
	
	/** プログレスパーセンテージテキスト */
	private TextView percentage;
	
	/** プログレスバー */
	private ProgressBar bar;
	
	/** メッセージ */
	private TextView message;

	/** プログレス背景のアニメーション画像リスト */
	private final int[] images = new int[] {
		R.drawable.location_01,
		R.drawable.location_02,
		R.drawable.location_03,
		R.drawable.location_04,
		R.drawable.location_05,
		R.drawable.location_06,
		R.drawable.location_07,
		R.drawable.location_08,
		R.drawable.location_09,
		R.drawable.location_10,
	};
	
	/**
	 * Takes the activity from App.getActivity(), so this must be created while that activity's
	 * layout with the progress views is on screen; otherwise findViewById returns null.
	 */
	public DownloadProgressHelper() {
		this.context = App.getActivity();
		this.layout = context.findViewById(R.id.progressRelativeLayout);
		this.percentage = context.findViewById(R.id.progressPercentage);
		this.bar = context.findViewById(R.id.progressView);
		this.message = context.findViewById(R.id.progressMessage);
		resizeProgressLayout();
	}
	
	/**
	 * プログレスレイアウトを表示
	 */
	public void showProgressLayout() {
		// プログレスバーとテキストの初期化
		percentage.setText(R.string.progress_percentage);
		bar.setProgress(0);
		
		// スクリーンをタッチ不可にする
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		layout.setVisibility(View.VISIBLE);
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(350);
		layout.startAnimation(alpha);
		startFrameAnimation();
	}
	
	/**
	 * プログレスレイアウトを非表示
	 */
	public void hideProgressLayout() {
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setDuration(350);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The loop is stopped and the layout removed only after the fade-out finishes, so
				// isProgressVisible still reports true during those 350 ms.
				stopFrameAnimation();
				layout.setVisibility(View.GONE);
			}
		});
		layout.startAnimation(alpha);
	}

	/**
	 * プログレスが表示されているか判定します
	 * 
	 * @return 表示されている状態かどうかを真偽で返します
	 */
	public boolean isProgressVisible () {
		if (layout.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}
	
	/**
	 * プログレスの値を更新する
	 */
	public void updateProgressValues(int value) {
		// The value is shown directly as a percent: 42 sets the bar to 42 and the text to "42%".
		// No range check is done here.
		bar.setProgress(value);
		percentage.setText(value + "%");
	}

	/**
	 * プログレスレイアウトのリサイズ
	 */
	private void resizeProgressLayout() {
		DisplayHelper displayHelper = new DisplayHelper(context);
		
		// プログレスパーセンテージテキストサイズ
		int progressTextSize = (int) (displayHelper.getAppScreenHeight() * 0.025f);
		// プログレスパーセンテージマージン
		int progressTextMarginLeft = (int) (displayHelper.getAppScreenHeight() * 0.457f);

		LinearLayout.LayoutParams progressTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressTextParams.setMargins(progressTextMarginLeft, 0, 0, 0);
		progressTextParams.gravity = Gravity.BOTTOM;
		percentage.setLayoutParams(progressTextParams);
		percentage.setTypeface(Typeface.createFromAsset(context.getAssets(), customFont));
		percentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressTextSize);

		// プログレスバーサイズ
		int progressBarWidth = (int) (displayHelper.getAppScreenHeight() * 0.500f);
		// プログレスバーマージン
		int progressBarMarginLeft = (int) (displayHelper.getAppScreenHeight() * 0.023f);
		int progressBarMarginTop = (int) (displayHelper.getAppScreenHeight() * 0.028f);

		LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(progressBarWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBarParams.setMargins(progressBarMarginLeft, progressBarMarginTop, 0, 0);
		bar.setLayoutParams(progressBarParams);

		// メッセージサイズ
		int messageTextSize = (int) (displayHelper.getAppScreenHeight() * 0.025f);
		// メッセージマージン
		int messageTextMarginTop = (int) (displayHelper.getAppScreenHeight() * 0.042f);

		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		messageParams.setMargins(0, messageTextMarginTop, 0, 0);
		message.setLayoutParams(messageParams);
		message.setTypeface(Typeface.createFromAsset(context.getAssets(), customFont));
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
	}

	/**
	 * フレームアニメーション開始
	 */
	private void startFrameAnimation() {
		// This guard keeps a second loop from starting if the overlay is shown again before the
		// previous loop was stopped.
		if (handler == null && runnable == null) {
			handler = new Handler();
			runnable = new Runnable() {
				final int imagesSize = images.length - 1;
				int i = 0;
				
				public void run() {
					layout.setBackgroundResource(images[i]);
					handler.postDelayed(this, 100);
					i++;
					// The index runs from 0 to 9 and wraps after the last image, so each frame
					// lasts 100 ms and a full cycle takes 1 s.
					if (imagesSize < i) {
						i = 0;
					}
				}
			};
			handler.post(runnable);
		}
	}

	/**
	 * フレームアニメーション停止
	 */
	private void stopFrameAnimation() {
		if (handler != null && runnable != null) {
			// Clearing both fields lets the next showProgressLayout call start a fresh loop from
			// the first image.
			handler.removeCallbacks(runnable);
			handler = null;
			runnable = null;
		}
	}
}
