/*
 * Cancels a scheduled local notification whose tag comes from the request parameters. cancel reads
 * the notification_type parameter into a LocalNotificationCancelEntity. For a tag of zero or more
 * it calls localPushCancelInJava and marks success. Any exception while reading leaves isSuccess
 * false.
 */
package com.renralia.joshige.ouji2.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.util.ParameterHolder;

public class LocalNotificationCanceler {
    private boolean isSuccess =false;
    private final ParameterHolder paramHolder;

    public LocalNotificationCanceler() {
        this.paramHolder = null;
    }

    public LocalNotificationCanceler(ParameterHolder paramHolder) {
        this.paramHolder = paramHolder;
    }

    public void cancel() {
        LocalNotificationCancelEntity localPushEntity = null;
        // LocalNotificationCancelEntity生成
        try {
            // With the no-argument constructor paramHolder is null, so this throws and cancel
            // returns without success.
            int tag = this.paramHolder.getInt(App.getInstance().getString(R.string.param_name_notification_type));
            localPushEntity = new LocalNotificationCancelEntity(tag);
        } catch (Exception e) {
            return;
        }

        // ローカルプッシュのキャンセル
        if(localPushEntity.isValid()) {
            this.localPushCancelInJava(localPushEntity);
            this.isSuccess = true;
        }
    }

    public boolean isSuccess() {
        return this.isSuccess;
    }

    public void localPushCancelInJava(LocalNotificationCancelEntity localPushEntity) {
        // 通知の消去
        int tag = localPushEntity.getTag();
        // The Intent taken from here is the same object LocalNotificationSetter schedules with.
        LocalPushSingleton localPush = LocalPushSingleton.getInstance();

        // PendingIntent生成
        Intent intent = localPush.localPushIntent;
        intent.setAction("alartAction");
        // The emptied message means BaseNotificationReceiver would post nothing if this intent
        // were delivered.
        intent.putExtra("message", "");
        intent.putExtra("notification_id", tag);
        // This PendingIntent has the same action, component and tag-as-request-code as the
        // scheduled one, and extras are not compared. It therefore matches the scheduled
        // PendingIntent, so the cancel removes that tag's alarm.
        PendingIntent sender = PendingIntent.getBroadcast(App.getInstance().getApplicationContext(),
                                                          tag,
                                                          intent,
                                                          Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                                                  ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                                                  : PendingIntent.FLAG_UPDATE_CURRENT);

        localPush.alarmManager.cancel(sender);
    }
}
