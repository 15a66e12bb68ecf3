package com.renralia.joshige.common.notification;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.renralia.joshige.common.notification.alert.AllowNotificationAlert;

/**
 * Holds at most one alert per instance; checkPermission closes the earlier one before it shows a
 * new one, so clearAlert reaches the one on screen.
 */
public class NotificationPermission {

    private AllowNotificationAlert alert;

    public static boolean hasPermission(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    // 通知権限ダイアログ表示
    public void checkPermission(Activity activity, NotificationPermissionInterface notificationPermissionInterface) {
        // Only when notifications are off is the alert shown; otherwise the callback fires at once
        // and no dialog is created.
        if (!hasPermission(activity)) {
            clearAlert();
            alert = new AllowNotificationAlert(activity, notificationPermissionInterface);
            alert.show();
        } else {
            notificationPermissionInterface.onHasPermission();
        }
    }

    public void clearAlert() {
        if (alert != null) {
            alert.clear();
        }
    }
}
