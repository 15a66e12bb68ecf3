/*
 * Spinner dialog that shows the data-restoring message from string resources; all of its behaviour
 * comes from BaseProgressDialogs.
 */
package com.renralia.joshige.ouji2.dialog.progress;

import android.app.Activity;

import com.renralia.joshige.ouji2.R;

/**
 * データ復帰中のプログレスダイアログクラス.
 */
public class RestoringDataProgressDialog extends BaseProgressDialogs {

    /**
     * コンストラクタ
     */
    public RestoringDataProgressDialog(Activity activity) {
        super(activity, activity.getString(R.string.progress_restoring_data_message));
    }
}
