/*
 * Static helpers for runtime permissions: they request permissions, check their state, and act
 * after a refusal. When the system would still explain the request, they show an explanation;
 * otherwise they show a dialog leading to this app's settings page. The request code in use
 * depends on the platform version, and the settings dialog appears only for results that carry
 * that code. Nothing is stored between calls.
 */
package com.renralia.joshige.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManager {

    /**
     * Request code used below API 33; getPermissionRequestCode picks between this and
     * PERMISSION_REQUEST_CODE_33.
     */
    public static final int PERMISSION_REQUEST_CODE = 1;
    // AndroidTiramisu (API33)以降の通知権限処理（ダイアログ）
    public static final int PERMISSION_REQUEST_CODE_33 = 2;
    // 通知権限ダイアログ表示
    public static final int PERMISSION_REQUEST_CODE_NOTIFICATION = 3;

    // 権限取得のためのダイアログ表示
    public static void showDialogToRequestPermission(Activity activity, String[] permissions, int requestCode) {
        // The result arrives later in the activity's onRequestPermissionsResult with the same
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    // 取得しなかった場合のエラーダイアログを表示
    public static void showDialogToRequestPermissionResult(Activity activity, int requestCode, String[] permissions, String message, boolean isRead) {
        // If the system would still show a rationale for any of the permissions, only a plain
        // explanation with an OK button appears; otherwise the settings dialog is tried.
        if (isShowRequestPermission(activity, permissions)) {
            // 確認ダイアログを表示
            new AlertDialog.Builder(activity)
                    .setMessage("本アプリをプレイするには、権限許可が必要です。")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 『OK』ボタンクリック時の処理を記述
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        } else {
            // Here the user has refused with no rationale left to show, so the settings page is
            // the only way to grant the permission.
            showDialogToLaunchSettings(activity, requestCode, message, isRead);
        }
    }

    // 設定画面へ遷移させるためのダイアログ表示
    public static void showDialogToLaunchSettings(final Activity context, int requestCode, String message, boolean isRead) {
        // Example: on API 33 or later only requestCode 2 passes, and a result with code 1 or 3
        // returns without a dialog; below API 33 only code 1 passes.
        if (getPermissionRequestCode() != requestCode) {
            return;
        }

        // With isRead false, nothing is shown.
        if (isRead) {
            new AlertDialog.Builder(context)
                    .setTitle("パーミッション取得エラー")
                    .setMessage(message)
                    .setNegativeButton("設定画面へ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 『設定画面へ』ボタンクリック時の処理を記述
                            launchSettings(context);
                        }
                    })
                    .setPositiveButton("今はしない", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 『今はしない』ボタンクリック時の処理を記述
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    public static void launchSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package-scheme URI with this app's package name, which the details screen uses
        // to pick the app.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Returns true as soon as any one permission would show a rationale; an empty array gives
     * false.
     */
    public static boolean isShowRequestPermission(Activity context, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when any permission is not yet granted, so true means a request is still
     * needed; an empty array gives false.
     */
    public static boolean isCheckPermission(Activity context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context,permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public static int getPermissionRequestCode() {
        // TIRAMISU is API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return PERMISSION_REQUEST_CODE_33;
        }
        return PERMISSION_REQUEST_CODE;
    }
}
