/*
 * Shows a single-button notice with a caller-supplied message and no title; OK just closes it.
 */
package com.renralia.joshige.ouji2.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.ouji2.R;

/**
 * 共通のアラートダイアログクラス.
 */
public class SaveImageDialog extends BaseAlertDialogs {

    /**
     * コンストラクタ
     */
    public SaveImageDialog(final Activity activity, String message) {
        super(activity, "", message, activity.getString(R.string.ok), "");
    }

}
