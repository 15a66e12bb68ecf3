/*
 * Registers notification channels and maps local notification tags to channel ids. setChannel
 * creates the channels that notifications are posted to. getChannelIdByTag supplies the channel_id
 * extra that LocalNotificationSetter attaches.
 */
package com.renralia.joshige.ouji2.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.util.SparseArray;

import com.renralia.vcode.fcm.VCRegisterNotificationChannel;

public class NotificationSettings {
    private static final String LOCAL_CHANNEL_ID_1     = "contents_1"; // 「体力回復」の通知
    private static final String LOCAL_CHANNEL_ID_1_2   = "contents_1_2"; // 「おつかい帰還」の通知
    private static final String LOCAL_CHANNEL_ID_2     = "contents_2"; // 「その他」の通知
    private static final String LOCAL_CHANNEL_NAME_1   = "体力回復通知";
    private static final String LOCAL_CHANNEL_NAME_1_2   = "おつかい帰還通知";
    private static final String LOCAL_CHANNEL_NAME_2   = "その他通知";

    private final VCRegisterNotificationChannel registerNotificationChannel;


    public NotificationSettings() {
        registerNotificationChannel = new VCRegisterNotificationChannel();
    }

    /**
     * The one-argument create(activity) registers the library's default channel. The three local
     * channels are added with low importance, so they post without sound.
     */
    public void setChannel(Activity activity) {
        registerNotificationChannel.create(activity);

        // These ids must match those returned by getChannelIdByTag for local notifications to land
        // on a created channel.
        registerNotificationChannel.create(activity, LOCAL_CHANNEL_ID_1, LOCAL_CHANNEL_NAME_1, NotificationManager.IMPORTANCE_LOW);
        registerNotificationChannel.create(activity, LOCAL_CHANNEL_ID_1_2, LOCAL_CHANNEL_NAME_1_2, NotificationManager.IMPORTANCE_LOW);
        registerNotificationChannel.create(activity, LOCAL_CHANNEL_ID_2, LOCAL_CHANNEL_NAME_2, NotificationManager.IMPORTANCE_LOW);
    }

    public static String getChannelIdByTag(int tag) {
        // A fresh map is built on each call. Tags 2 and 7 get their own channels, and tags 1 and
        // 3–6 share contents_2. Any other tag, such as 0 or 8, returns null.
        SparseArray<String> types = new SparseArray<String>();
        types.put(2, LOCAL_CHANNEL_ID_1);
        types.put(7, LOCAL_CHANNEL_ID_1_2);
        types.put(1, LOCAL_CHANNEL_ID_2);
        types.put(3, LOCAL_CHANNEL_ID_2);
        types.put(4, LOCAL_CHANNEL_ID_2);
        types.put(5, LOCAL_CHANNEL_ID_2);
        types.put(6, LOCAL_CHANNEL_ID_2);

        return types.get(tag);
    }
}
