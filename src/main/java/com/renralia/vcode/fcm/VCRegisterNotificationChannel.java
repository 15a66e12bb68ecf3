package com.renralia.vcode.fcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 通知チャンネルの登録処理
 *
 */
public class VCRegisterNotificationChannel {
  /** 既定の通知チャンネルID（VCShowNotification が通知を出すチャンネル） */
  private static final String DEFAULT_CHANNEL_ID = "general_1";
  /** 既定の通知チャンネル名 */
  private static final String DEFAULT_CHANNEL_NAME = "お知らせ";

  /**
   * 既定の通知チャンネルを登録
   *
   * @param activity アクティビティ
   */
  public void create(Activity activity) {
    // This ID must match the channel notifications are posted to; the test also posts to
    // "general_1".
    create(activity, DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
  }

  /**
   * 通知チャンネルを登録（Android O 未満はチャンネルがないため何もしない）
   *
   * @param activity   アクティビティ
   * @param id         チャンネルID
   * @param name       チャンネル名
   * @param importance 重要度
   */
  public void create(Activity activity, String id, String name, int importance) {
    // Notification channels exist only from API 26 (O).
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return;
    }
    NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    // 同じIDで登録し直しても既存の設定は保たれる
    manager.createNotificationChannel(new NotificationChannel(id, name, importance));
  }
}
