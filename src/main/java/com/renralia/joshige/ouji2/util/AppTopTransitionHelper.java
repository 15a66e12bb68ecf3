/*
 * Routes a starting screen to the next one: the opening movie on first launch, otherwise the popup
 * banner screen when popup IDs are stored, otherwise the web view. The calling activity is
 * finished in every branch.
 */
package com.renralia.joshige.ouji2.util;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.ouji2.PopupbannerActivity;
import com.renralia.joshige.ouji2.WebviewActivity;
import com.renralia.joshige.ouji2.movie.PlayMovieManager;

public class AppTopTransitionHelper {
	/**
	 * Overwritten by each transitionAppTop call with the latest first-launch check, and only read
	 * within that call.
	 */
	private static boolean firstLogin = false;

	/**
	 * 各画面に遷移する.
	 * <p>【遷移フロー】</p>
	 * <p>
	 *  初回起動時 → オープニングムービー再生
	 * </p>
	 * <p>
	 *  ポップアップバナーがいる場合 → ポップアップバナー再生
	 * </p>
	 * <p>
	 *  ポップアップバーナーがない場合 → WebView再生
	 * </p>
	 * @param activity Activity
	 */
	public static void transitionAppTop(Activity activity) {
		// 初回起動判定
		firstLogin = Preference.checkFirstLogin();

		// Opening
		if (firstLogin) {
			// 初回起動時はOpening再生
			final PlayMovieManager movieManager = new PlayMovieManager(activity ,true);
			
			// Extra指定は全てfalse
			movieManager.playMovie(MovieType.OPENING_MOVIE.resourceId(), false);
			activity.finish();
		
		} else if (!Preference.getPopupIds().equals("")) {
			// 初期ログイン以外はポップアップバナーがある場合は再生する
			Intent intent = new Intent(activity, PopupbannerActivity.class);
			// Passes the caller name "logo" to the banner screen under the activity_name extra.
			intent.putExtra("activity_name", "logo");
			activity.startActivity(intent);
			activity.finish();

		} else {
			// ポップアップバナーがなければWebViewに遷移
			activity.startActivity(new Intent(activity, WebviewActivity.class));
			activity.finish();
		}
	}

}
