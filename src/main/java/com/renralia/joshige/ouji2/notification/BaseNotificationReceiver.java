/*
 * Turns a received broadcast into a posted notification whose tap opens LogoActivity. onReceive
 * runs the isValid hook, reads the message and records the notification id. It then builds a
 * one-shot PendingIntent and the notification, and posts it under that id. Subclasses override
 * isValid or getMessage to filter. notificationId is instance state shared between onReceive and
 * getPendingIntent, so it must be set before the PendingIntent is made.
 */
package com.renralia.joshige.ouji2.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.LogoActivity;
import com.renralia.joshige.ouji2.R;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseNotificationReceiver extends BroadcastReceiver {
    protected int notificationId = 0;
    private static final int PUSH_DEFAULT_ID = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 継承先で独自に判定
        if(!this.isValid(intent)) {
            return;
        }

        // メッセージがない場合は表示しない
        String message = this.getMessage(intent);
        // getMessage maps a missing extra to an empty string, so a missing message and an empty
        // one both post nothing.
        if(message.equals("")) {
            return;
        }

        // 通知ID
        this.notificationId = intent.getIntExtra("notification_id", PUSH_DEFAULT_ID);

        // May be null; getNotification then falls back to the default channel from resources.
        String channelId = intent.getStringExtra("channel_id");
        Notification notification = this.getNotification(this.getPendingIntent(intent), message,channelId);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(this.notificationId, notification);
    }

    /**
     * 通知の有効判定
     *
     * @param intent 呼び出し元のintent
     * @return 判定
     */
    protected boolean isValid(Intent intent) {
        return true;
    }

    protected String getMessage(Intent intent) {
        String message = intent.getStringExtra("message");
        if(message == null) {
            return "";
        }
        return message;
    }

    protected Intent getIntent(Context context) {
        // アプリ起動用Intent
        Intent intent = new Intent(context.getApplicationContext(),
                LogoActivity.class);
        // Replaces the component set by the constructor with the app's package name plus
        // ".LogoActivity". The notification=true extra travels with the launch.
        intent.setClassName(context.getPackageName(),
                context.getPackageName() + ".LogoActivity");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("notification", true);
        return intent;
    }

    protected Notification getNotification(final PendingIntent pendingIntent, final String message,String channelId) {

        Bitmap bitmap = BitmapFactory.decodeResource(App.getInstance().getResources(),
                R.drawable.icon_push);

        Notification.Builder builder;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // On Android O and later a channel is required. An empty or null id, as for tags
            // NotificationSettings does not map, selects the notification_channel_id resource.
            String channelTypeId = StringUtils.isEmpty(channelId) ? App.getInstance().getString(R.string.notification_channel_id) : channelId;
            builder = new Notification.Builder(App.getInstance(),channelTypeId);
        }
        else
        {
            builder = new Notification.Builder(App.getInstance());
        }

        builder.setContentIntent(pendingIntent);
        builder.setTicker(App.getInstance().getString(
                R.string.notification_message));
        builder.setContentTitle(App.getInstance()
                .getString(R.string.app_name));
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.icon_push_small);
        builder.setLargeIcon(bitmap);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int iconBackgroundColor = ContextCompat.getColor(App.getInstance(), R.color.notice_icon_background);
            builder.setColor(iconBackgroundColor);
        }

        // Tapping the notification dismisses it.
        builder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Can resize to show the full message in the notification.
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
            bigTextStyle.bigText(message);
            bigTextStyle.setBigContentTitle(App.getInstance().getString(R.string.app_name));
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return builder.build();
        }

        // getNotification is the older equivalent of build.
        return builder.getNotification();
    }

    protected PendingIntent getPendingIntent(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_ONE_SHOT lets the PendingIntent fire once; from M on it is also immutable. The
            // request code is the current notificationId, so distinct ids get distinct
            // PendingIntents.
            return createPendingIntent(intent, this.notificationId,
                    PendingIntent.FLAG_ONE_SHOT |
                    PendingIntent.FLAG_IMMUTABLE);

        }
        else {
            return createPendingIntent(intent, this.notificationId,
                                       PendingIntent.FLAG_ONE_SHOT);
        }
    }

    protected PendingIntent createPendingIntent(Intent intent, int requestCode, int flags) {
        // The passed intent is not used; the launched activity intent comes from getIntent.
        Intent startIntent = this.getIntent(App.getInstance());
        return PendingIntent.getActivity(App.getInstance(),
                requestCode,
                startIntent,
                flags);
    }
}
