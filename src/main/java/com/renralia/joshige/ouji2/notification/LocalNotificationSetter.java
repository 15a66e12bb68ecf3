/*
 * Schedules a local notification from request parameters. set reads and URL-decodes the message,
 * then reads the tag and either a date or a delay in seconds, and builds a
 * LocalNotificationSetEntity. When the entity is valid, set calls setLocalPushInJava and marks
 * success. setLocalPushInJava fills the Intent shared through LocalPushSingleton and registers an
 * alarm that later broadcasts it to LocalNotificationReceiver.
 */
package com.renralia.joshige.ouji2.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.util.ParameterHolder;

import java.net.URLDecoder;

public class LocalNotificationSetter {
    private boolean isSuccess = false;
    private final ParameterHolder paramHolder;

    public LocalNotificationSetter() {
        this.paramHolder = null;
    }

    public LocalNotificationSetter(ParameterHolder params) {
        this.paramHolder = params;
    }

    public void set(){
        LocalNotificationSetEntity localPushEntity;

        // LocalNotificationSetEntity生成
        try {
            // Any exception in this block, such as a null paramHolder or a malformed date, ends
            // set with isSuccess still false.
            String message = this.paramHolder.getString(App.getInstance().getString(R.string.param_name_notification_message));
            if(message.equals("")){
                // メッセージが設定されていない場合はなにもせずreturn
                return;
            }
            message = URLDecoder.decode(message, "UTF-8");
            int tag = this.paramHolder.getInt(App.getInstance().getString(R.string.param_name_notification_type));

            // A date parameter wins over a delay when both are present.
            if(this.paramHolder.containsParam(App.getInstance().getString(R.string.param_name_notification_date))){
                /**
                 * date指定
                 */
                String date = this.paramHolder.getString(App.getInstance().getString(R.string.param_name_notification_date));
                localPushEntity = new LocalNotificationSetEntity(message, tag, date);
            } else {
                /**
                 * delay指定
                 */
                int delay = this.paramHolder.getInt(App.getInstance().getString(R.string.param_name_notification_delay));
                localPushEntity = new LocalNotificationSetEntity(message, tag ,delay);
            }
        } catch (Exception e) {
            return;
        }

        // ローカルプッシュのセット
        if (localPushEntity.isValid()) {
            this.setLocalPushInJava(localPushEntity);
            // Success reflects validation only; setLocalPushInJava swallows any failure of the
            // alarm calls.
            this.isSuccess = true;
        }
    }

    public boolean isSuccess() {
        return this.isSuccess;
    }

    public void setLocalPushInJava(LocalNotificationSetEntity localPushEntity){
        String message = localPushEntity.getMessage();

        int delay = localPushEntity.getDelay();
        int tag = localPushEntity.getTag();

        // メッセージがない場合は通知しない
        if(message.equals("")) {
            return;
        }

        LocalPushSingleton localPushSingleton = LocalPushSingleton.getInstance();

        Intent intent = localPushSingleton.localPushIntent;
        intent.setAction("alartAction");
        intent.putExtra("message", message);
        intent.putExtra("notification_id", tag);
        // A tag the channel map does not cover gives null, and BaseNotificationReceiver then uses
        // the default channel; tag 7 gives contents_1_2.
        intent.putExtra("channel_id", NotificationSettings.getChannelIdByTag(tag));
        PendingIntent sender;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The tag is the request code, so each tag owns one alarm slot. FLAG_UPDATE_CURRENT
            // replaces the extras of an existing PendingIntent for that tag with this message.
            sender = PendingIntent.getBroadcast(App.getInstance()
                                                    .getApplicationContext(),
                    tag,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT |PendingIntent.FLAG_IMMUTABLE);

        }
        else {
         sender = PendingIntent.getBroadcast(App.getInstance()
                        .getApplicationContext(),
                tag,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        }


        // pushを登録した時刻
        long current = System.currentTimeMillis();

        // 既存のアラームをキャンセルしてから新規登録を行う
        try {
            // Cancelling first leaves only the new alarm for this tag. RTC uses wall-clock time
            // and does not wake a sleeping device; a delay of 60,000 fires one minute after
            // registration.
            localPushSingleton.alarmManager.cancel(sender);

            // 登録時刻からdelay後に通知を設定
            localPushSingleton.alarmManager.set(AlarmManager.RTC,
                                                (current + delay),
                                                sender);
        }catch(Exception e) {}

    }
}
