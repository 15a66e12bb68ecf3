/*
 * Measures the usable screen (display size minus status bar) and fits a 9:16 portrait area inside
 * it. It reports the fitted width or height and the margin left over on the sides or at top and
 * bottom. The blank values are filled in only as side effects of the fixed-ratio getters. Callers
 * must therefore call getFixedRatioWidth or getFixedRatioHeight before getSideBlank or
 * getBottomBlank, which otherwise return 0.
 */
package com.renralia.joshige.ouji2.util;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DisplayHelper {
	/** 画面比率C:横幅 */
	private final float wideWidth = 9;

	/** 画面比率C:縦幅 */
	private final float wideHeight = 16;

	/** 画面横幅 */
	private float displayWidth;

	/** 画面縦幅 */
	private float displayHeight;

	/** ステータスバーの高さ */
	private float statusBarHeight;

	/** リサイズ後の画面横幅 */
	private float resizedWidth;

	/** リサイズ後の画面縦幅 */
	private float resizedHeight;

	/** 比率の横幅 */
	private float fixedRatioWidth;

	/** 比率の縦幅 */
	private float fixedRatioHeight;

	/** 左右余白 */
	private float sideBlank = 0;

	/** 上下余白 */
	private float bottomBlank = 0;

	public DisplayHelper(Activity activity) {
		final WindowManager windowManager = activity.getWindowManager();
		final Display display = windowManager.getDefaultDisplay();
		final Point size = new Point();
		display.getSize(size);
		displayWidth = size.x;
		displayHeight = size.y;

		statusBarHeight = getStatusBarHeight(activity);
		// The status bar is removed so the ratio calculations use only the area below it, and the
		// resized values copy this reduced size.
		displayHeight = displayHeight - statusBarHeight;
		resizedWidth = displayWidth;
		resizedHeight = displayHeight;
	}

	/**
	 * 比率に合わせた横幅を取得する
	 */
	public float getFixedRatioWidth() {
		if (isLargerThanWideRatio()) {
			// 画面が横に伸びている為、縦幅に合わせて横幅を調節
			fixedRatioWidth = (displayHeight * wideWidth) / wideHeight;
			sideBlank = (displayWidth - fixedRatioWidth) * 0.5f;
		} else {
			fixedRatioWidth = displayWidth;
		}
		return fixedRatioWidth;
	}

	/**
	 * 比率に合わせた縦幅を取得する
	 */
	public float getFixedRatioHeight() {
		if (isLargerThanWideRatio()) {
			// 画面が横に伸びている為、縦幅は画面サイズを優先
			fixedRatioHeight = displayHeight;

		} else {
			// 画面が縦に伸びている為、横幅に合わせて縦幅を調節
			fixedRatioHeight = (displayWidth * wideHeight) / wideWidth;
			bottomBlank = (displayHeight - fixedRatioHeight) * 0.5f;
		}
		return fixedRatioHeight;
	}

	/**
	 * ステータスバーの高さを取得する
	 */
	private int getStatusBarHeight(Activity activity) {
		int statusBarHeight = 0;
		Window window = activity.getWindow();
		if (window != null) {
			Rect rect = new Rect();
			View view = window.getDecorView();
			view.getWindowVisibleDisplayFrame(rect);
			// The top of the visible frame equals the space taken by the status bar; the height
			// stays 0 when there is no window.
			statusBarHeight = rect.top;
		}
		return statusBarHeight;
	}

	/**
	 * 端末の画面比率がアプリの比率よりも大きい場合、trueを返す
	 */
	private boolean isLargerThanWideRatio() {
		// Example: 1080x1848 gives 0.584, which is above 9/16 = 0.5625, so the screen counts as
		// wider than 9:16. The width is then trimmed to 1848*9/16 = 1039.5, leaving a side blank
		// of 20.25.
		float ratio = displayWidth / displayHeight;
		float fixedRatio = wideWidth / wideHeight;
		if (fixedRatio < ratio) {
			return true;
		} else {
			return false;
		}
	}

	public float getDisplayWidth() {
		return displayWidth;
	}

	public float getDisplayHeight() {
		return displayHeight;
	}

	public float getAppScreenWidth() {
		return resizedWidth;
	}

	public float getAppScreenHeight() {
		return resizedHeight;
	}

	public float getBottomBlank() {
		return bottomBlank;
	}

	public float getSideBlank() {
		return sideBlank;
	}
}
