/*
 * Base activity for the app's screens: onCreate creates the JsgCommonHelper, registers the
 * activity with App and sets the notification channel. Its lifecycle hooks drive the shared BGM
 * and SE players and, when the advertisement flag is "0", Adjust. The static isMyActivity flag is
 * set true on create and resume, and false only at the end of onPause. Going from activity A to B:
 * A.onPause sees true and sets false, B resumes and sets true, and A.onStop then sees true and
 * keeps the audio playing. When the app goes to the background, no activity resumes, so onStop
 * sees false, pauses the BGM and stops the SE.
 */
package com.renralia.joshige.ouji2;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.adjust.sdk.Adjust;
import com.renralia.joshige.ouji2.bgm.BgmPlayer;
import com.renralia.joshige.ouji2.bgm.SePlayer;
import com.renralia.joshige.ouji2.download.resource.io.ResourceInfoIO;
import com.renralia.joshige.ouji2.notification.NotificationSettings;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;

/**
 * 共通Activity
 */
public class BaseActivity extends Activity {
	public enum TopUrlMode {
		TransferData, RegistTransferData, TappedSupportButton, None;
	}

	protected static boolean transfer;

	// 自アクティビティ判断用
	private static boolean isMyActivity = true;

	/**
	 * Static, so the mode chosen on one screen is visible to the next activity.
	 */
	public static TopUrlMode urlMode = TopUrlMode.None;

	public JsgCommonHelper mJoshigeCommonIf;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isMyActivity = true;

		mJoshigeCommonIf = new JsgCommonHelper(this);

		App.setActivity(this);
		
		new NotificationSettings().setChannel(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 自アクティビティをON
		isMyActivity = true;

		// BGM再生
		BgmPlayer.getInstance().resume();
		
		// Same advertisement_flag check as App.onCreate, so Adjust resume and pause calls are made
		// only when Adjust was started.
		if (((this.getString(R.string.advertisement_flag)).equals("0"))) {
			Adjust.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// BGM終了
		if (!isMe()) {
			BgmPlayer.getInstance().stopPlay();
			SePlayer.getInstance().stopPlay();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// BGM停止
		if (!isMe()) {
			BgmPlayer.getInstance().pause();
			SePlayer.getInstance().stopPlay();
			// ResourceInfoIO is cleared together with the audio, only when no other BaseActivity
			// has resumed since the last pause.
			ResourceInfoIO.remove();
		}

		if (((this.getString(R.string.advertisement_flag)).equals("0"))) {
			Adjust.onPause();
		}

		// 自アクティビティをOFF
		isMyActivity = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// BGM停止
		if (!isMe()) {
			BgmPlayer.getInstance().pause();
			SePlayer.getInstance().stopPlay();
			ResourceInfoIO.remove();
		}
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 最前面にいるアクティビティの判定
	 *
	 * @return 自アクティビティが存在すればtrue
	 */
	public static boolean isMe() {
		// Returns the shared flag, not whether this particular instance is in front.
		if (!isMyActivity) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 引継ぎ画面か否か
	 *
	 * @return true:引継ぎ画面
	 */
	public static boolean getTransfer() {
		return transfer;
	}
}
