package com.renralia.joshige.ouji2.notification;

import com.google.firebase.messaging.RemoteMessage;
import com.renralia.vcode.fcm.VCFirebaseMessagingService;

import java.util.Map;

/**
 * Firebase push receiver class
 */
public class RemoteNotificationReceiver extends VCFirebaseMessagingService {

    private String message = "";

    /**
     * Notificationのみのときに呼ばれる。
     *
     * @param rm {@link RemoteMessage} 受信プッシュ通知データ
     */
    @Override
    protected void MessageReceived(RemoteMessage rm) {
        // The parent handling runs first, then the body is stored in the message field.
        super.MessageReceived(rm);

        this.message = rm.getNotification().getBody();
    }

    /**
     * Notification＋payload もしくは payloadのみのときに呼ばれる。
     *
     * @param rm {@link RemoteMessage} 受信プッシュ通知データ
     */
    @Override
    protected void DataMessageReceived(RemoteMessage rm) {
        super.DataMessageReceived(rm);

        Map<String, String> data = rm.getData();
        // This is null when the payload has no "message" key.
        this.message = data.get("message");
    }
}
