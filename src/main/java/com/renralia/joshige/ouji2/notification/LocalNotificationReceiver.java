package com.renralia.joshige.ouji2.notification;

/**
 * Local push receiver class
 */
public class LocalNotificationReceiver extends BaseNotificationReceiver {
}
