/*
 * Callbacks for the notification permission dialog's outcomes.
 */
package com.renralia.joshige.common.notification;

public interface NotificationPermissionInterface {
    // 権限付与済み
    void onHasPermission();
    // 設定画面へ
    void onClickToSetting();
    // キャンセル
    void onClickCancel();
}
