/*
 * Spinner dialog that shows the loading message from string resources; all of its behaviour comes
 * from BaseProgressDialogs.
 */
package com.renralia.joshige.ouji2.dialog.progress;

import android.app.Activity;

import com.renralia.joshige.ouji2.R;

/**
 * 読み込み中のプログレスダイアログクラス.
 */
public class LoadingProgressDialog extends BaseProgressDialogs {

    /**
     * コンストラクタ
     */
    public LoadingProgressDialog(Activity activity) {
        super(activity, activity.getString(R.string.progress_loading_message));
    }
}
