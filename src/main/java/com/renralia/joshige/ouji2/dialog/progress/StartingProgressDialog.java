/*
 * Spinner dialog that shows the game-starting message from string resources; all of its behaviour
 * comes from BaseProgressDialogs.
 */
package com.renralia.joshige.ouji2.dialog.progress;

import android.app.Activity;

import com.renralia.joshige.ouji2.R;

/**
 * ゲーム開始中のプログレスダイアログクラス.
 */
public class StartingProgressDialog extends BaseProgressDialogs {

    /**
     * コンストラクタ
     */
    public StartingProgressDialog(Activity activity) {
        super(activity, activity.getString(R.string.progress_starting_message));
    }
}
