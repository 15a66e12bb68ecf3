/*
 * Shows a single-button notice from a string resource; the OK button does nothing beyond closing
 * the dialog.
 */
package com.renralia.joshige.ouji2.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.ouji2.R;

/**
 * データなしダイアログクラス.
 */
public class NoDataDialog extends BaseAlertDialogs {
    /**
     * コンストラクタ
     */
    public NoDataDialog(final Activity activity) {
        super(activity, "", activity.getString(R.string.nodata_message), activity.getString(R.string.ok), "");
    }
}
