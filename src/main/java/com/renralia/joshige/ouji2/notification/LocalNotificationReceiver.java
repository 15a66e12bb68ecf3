/*
 * Handles scheduled local pushes, posting them only while LocalNotificationSetting's app switch is
 * on.
 */
package com.renralia.joshige.ouji2.notification;

import android.content.Intent;

/**
 * Local push receiver class
 */
public class LocalNotificationReceiver extends BaseNotificationReceiver {
    @Override
    protected boolean isValid(Intent intent) {
        // 通知OFFの場合は表示しない
        return LocalNotificationSetting.getInstance().isValid();
    }
}
