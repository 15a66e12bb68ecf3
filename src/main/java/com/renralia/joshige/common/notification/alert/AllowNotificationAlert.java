/*
 * Shows a dialog that cannot be cancelled and asks the user to turn on notifications. The user's
 * choice is reported through NotificationPermissionInterface, and the settings button also opens
 * this app's details page in system settings. show builds a new dialog only when none is on
 * screen, and clear dismisses the dialog and forgets it.
 */
package com.renralia.joshige.common.notification.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.renralia.joshige.common.notification.NotificationPermissionInterface;

public class AllowNotificationAlert {

    protected Activity context;
    private AlertDialog.Builder alertDialogBuilder;

    private NotificationPermissionInterface notificationPermissionInterface;
    private AlertDialog alertDialog;

    public AllowNotificationAlert(Activity activity, NotificationPermissionInterface notificationPermissionInterface) {
        this.context = activity;
        this.notificationPermissionInterface = notificationPermissionInterface;
    }

    /**
     * The builder is rebuilt on each show, so the app label in the message is read fresh from the
     * package manager every time.
     */
    private void setDialog() {
        alertDialogBuilder = new AlertDialog.Builder(context)
        .setTitle("通知設定変更のお願い")
        .setMessage("\"設定\"から【" + context.getApplicationInfo().loadLabel(context.getPackageManager()).toString() + "】の通知表示を有効にしてください。\n"
        + "お使いの端末により設定方法が異なりますのでご注意ください。")
        .setPositiveButton("設定へ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The callback runs before the settings screen is launched.
                notificationPermissionInterface.onClickToSetting();

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package: URI points the details screen at this app.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // With NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS, the settings page opens in
                // its own task, is dropped once the user leaves it, and stays out of the recents
                // list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            }
        })
        .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                notificationPermissionInterface.onClickCancel();
            }
        })
        .setCancelable(false);
    }

    public void show() {
        // ダイアログ表示中の場合、処理を行わない
        if (isDialogShowing()) {
            return;
        }

        setDialog();
        alertDialog = alertDialogBuilder.show();
    }

    // ダイアログ非表示
    public void clear() {
        if (isDialogShowing()) {
            alertDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so the next show always
        // builds a new dialog.
        alertDialog = null;
    }

    private boolean isDialogShowing() {
        return alertDialog != null && alertDialog.isShowing();
    }
}
