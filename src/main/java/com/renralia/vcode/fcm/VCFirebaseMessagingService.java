/*
 * Receives push messages and turns each into a notification through VCShowNotification. A
 * non-empty data map takes the payload path; otherwise a notification block takes the
 * notification-only path. New tokens are forwarded to VCFirebaseInstanceIdService.setNewToken.
 * Subclasses can override MessageReceived or DataMessageReceived to change what is shown.
 */
package com.renralia.vcode.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * FireBase プッシュ通知受信サービス
 *
 * Notificationのみのプッシュは MessageReceived、payloadを含むプッシュは DataMessageReceived に振り分ける。
 * 継承先で各メソッドを上書きして受信時の処理を変えられる。
 */
public class VCFirebaseMessagingService extends FirebaseMessagingService {
  /** log tag名 */
  private static final String TAG = "FirebaseMessagingService";
  /** payloadのメッセージのキー */
  private static final String DATA_KEY_MESSAGE = "message";
  /** プッシュ通知の識別用ID */
  private static final int PUSH_NOTIFY_ID = 0;

  /**
   * プッシュ通知受信
   *
   * @param remoteMessage 受信プッシュ通知データ
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    VCLogger.debug(TAG, "onMessageReceived");
    Map<String, String> data = remoteMessage.getData();
    // Data wins even when a notification block is also present, and a message with neither is
    // ignored.
    if (data != null && data.size() > 0) {
      // Notification＋payload もしくは payloadのみ
      DataMessageReceived(remoteMessage);
    } else if (remoteMessage.getNotification() != null) {
      // Notificationのみ
      MessageReceived(remoteMessage);
    }
  }

  /**
   * トークン更新時
   *
   * @param token 新しいトークン値
   */
  @Override
  public void onNewToken(String token) {
    VCLogger.debug(TAG, "onNewToken");
    VCFirebaseInstanceIdService.setNewToken(token);
  }

  /**
   * Notificationのみのときに呼ばれる。通知のタイトルと本文を通知表示する。
   *
   * @param rm 受信プッシュ通知データ
   */
  protected void MessageReceived(RemoteMessage rm) {
    RemoteMessage.Notification notification = rm.getNotification();
    // Passes only the title and body; the other arguments are left null or 0.
    VCShowNotification.sendNotify(this, null, null, notification.getTitle(), 0, null,
        notification.getBody(), PUSH_NOTIFY_ID, true);
  }

  /**
   * Notification＋payload もしくは payloadのみのときに呼ばれる。payloadの"message"を通知表示する。
   *
   * @param rm 受信プッシュ通知データ
   */
  protected void DataMessageReceived(RemoteMessage rm) {
    // A payload without a "message" key passes null as the text.
    VCShowNotification.sendNotify(this, null, null, null, 0, null,
        rm.getData().get(DATA_KEY_MESSAGE), PUSH_NOTIFY_ID, true);
  }
}
