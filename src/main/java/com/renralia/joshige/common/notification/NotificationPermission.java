package com.renralia.joshige.common.notification;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.renralia.joshige.common.notification.alert.AllowNotificationAlert;

/**
 * Holds at most one alert per instance; checkPermission replaces the reference each time it shows,
 * so clearAlert only reaches the latest one.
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
