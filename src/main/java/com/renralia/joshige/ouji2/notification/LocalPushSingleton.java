/*
 * Holds one Intent aimed at LocalNotificationReceiver and the system AlarmManager for the whole
 * process. The setter and the canceler both change this same Intent, so extras from one call
 * remain until overwritten.
 */
package com.renralia.joshige.ouji2.notification;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.renralia.joshige.ouji2.App;

public class LocalPushSingleton {
    private static final LocalPushSingleton instance = new LocalPushSingleton();

    public Intent localPushIntent;
    public AlarmManager alarmManager;

    private LocalPushSingleton() {
        this.localPushIntent = new Intent(App.getInstance().getApplicationContext(),
                LocalNotificationReceiver.class);
        this.alarmManager = (AlarmManager)App.getInstance().getSystemService(Context.ALARM_SERVICE);
    }

    public static LocalPushSingleton getInstance() {
        return instance;
    }
}
