/*
 * Confirms a finished data restore. OK starts WebviewActivity with an "activity_name" extra set to
 * "nonmember", then finishes the current activity.
 */
package com.renralia.joshige.ouji2.dialog.alert;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.WebviewActivity;

/**
 * データ復帰完了ダイアログクラス.
 */
public class RecoverySuccessDialog extends BaseAlertDialogs {
    /**
     * コンストラクタ
     */
    public RecoverySuccessDialog(final Activity activity) {
        super(activity, "", activity.getString(R.string.data_has_been_restored_message),
                activity.getString(R.string.ok), "");
    }

    /**
     * 肯定ボタン処理
     * 復帰後のためHOMEに移動
     */
    @Override
    protected void onClickPositiveButton() {
        // 復帰処理後はHOMEに移動
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("activity_name", "nonmember");
        context.startActivity(intent);
        // finish() runs after startActivity(), so the current screen closes once the new one has
        // been launched.
        context.finish();
    }
}
