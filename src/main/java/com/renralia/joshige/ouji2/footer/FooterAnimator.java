/*
 * Slides the footer bar in from below, or out downward, by footerHeight pixels over 300 ms,
 * looking up the bar view on each call.
 */
package com.renralia.joshige.ouji2.footer;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.WebviewActivity;

/**
 * フッターバーを下からスライドして表示・非表示にする.
 */
public class FooterAnimator {

	private static final long DURATION = 300;

	private int footerHeight;
	private WebviewActivity webviewActivity;

	public FooterAnimator(int footerHeight, WebviewActivity activity) {
		this.footerHeight = footerHeight;
		this.webviewActivity = activity;
	}

	/**
	 * フッターの表示状態を切り替える. 既に同じ状態なら何もしない。
	 */
	public void setFooterVisibility(boolean isFooterVisible) {
		final View footerBar = webviewActivity.findViewById(R.id.footerBarLayout);
		// No-op when the state already matches, e.g. VISIBLE and a request to show; INVISIBLE
		// counts as hidden, so a request to show it would still animate.
		if ((footerBar.getVisibility() == View.VISIBLE) == isFooterVisible) {
			return;
		}

		// 非表示時もアニメーション終了まで親ビューが描画する
		Animation animation = isFooterVisible
				? new TranslateAnimation(0, 0, footerHeight, 0)
				: new TranslateAnimation(0, 0, 0, footerHeight);
		animation.setDuration(DURATION);
		footerBar.startAnimation(animation);
		// Showing starts the bar footerHeight pixels below its place and slides it up to 0; hiding
		// does the reverse before the bar is GONE.
		footerBar.setVisibility(isFooterVisible ? View.VISIBLE : View.GONE);
	}
}
