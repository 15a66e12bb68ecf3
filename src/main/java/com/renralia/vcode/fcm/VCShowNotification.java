/*
 * Posts one notification with expandable big text whose tap opens an activity of the app.
 * sendNotify builds a launch intent and a PendingIntent keyed by id. It fills a missing ticker,
 * title or icon from manifest meta-data or app resources. It adds default lights, sound and
 * vibration when VIBRATE is granted, then posts through NotificationManager. The shorter overload
 * passes an empty reserve id.
 */
package com.renralia.vcode.fcm;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

/**
 * 通知の表現処理
 *
 */
public class VCShowNotification {
  /** log tag名 */
  private static final String TAG = "ShowNotification";

  /**
   * コンストラクタ
   */
  private VCShowNotification() {
    // Private, so the class is used only through its static methods.
    super();
  }

  /**
   * 通知表示
   *
   * @param context            コンテキスト
   * @param packageName        通知クリック時に飛ばす起動クラスのパッケージ
   * @param className          通知クリック時に飛ばす起動クラス（フルパス）
   * @param title              タイトル
   * @param smallIcon          アイコン
   * @param ticker             流れるログメッセージ
   * @param message            メッセージ
   * @param reserveId          制御カテゴリ
   * @param id                 識別用ID
   * @param autoCancel         通知がクリック時に自動Cancelするかの有無
   */
  public static void sendNotify(
      Context context, String packageName, String className, String title, int smallIcon,
      String ticker, String message, String reserveId, int id, boolean autoCancel) {

    VCLogger.debug(TAG, "sendNotify BigTextStyle -- start");

    // A null or empty message posts nothing, while other missing values get defaults below.
    if (isEmpty(message)) {
      return;
    }

    // Pending Intent

    Intent intent;
    // アプリケーション起動時に飛ばす画面を選択する
    intent = new Intent();
    // With a package name the launch intent replaces the empty one. If the package has no
    // launcher, getLaunchIntentForPackage returns null and the empty one stays.
    if (!isEmpty(packageName)) {
      intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
      if (intent == null) {
        intent = new Intent();
      }
    }
    
    // An explicit className sets the target component; otherwise the class named in
    // RETURN_ACTIVITY meta-data, or the given default, is used, overriding any component a launch
    // intent brought.
    if (!isEmpty(className)) {
      intent.setClassName(context, className);
    } else {
      // AndroidManifestの「com.renralia.vcode.fcm.RETURN_ACTIVITY」に書いてある名前のクラスに飛ばす
      intent.setClassName(context, VCResourceUtil.loadMetaData(
          context, "com.renralia.vcode.fcm.RETURN_ACTIVITY",
          "com.renralia.plugin.MainActivity"));
    }
    
    // MAIN and LAUNCHER match a normal app launch; the notification and reserve_id extras let the
    // opened activity tell it was started from here.
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.putExtra("notification", true);
    intent.putExtra("reserve_id", reserveId);

    PendingIntent pendingIntent = null;
    // From Android 12 a PendingIntent must state its mutability, hence FLAG_IMMUTABLE. With
    // FLAG_UPDATE_CURRENT and request code id, a repeated id reuses the PendingIntent with the new
    // extras, while distinct ids keep separate ones.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      pendingIntent = PendingIntent.getActivity(context, id, intent,
          PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    } else {
      pendingIntent = PendingIntent.getActivity(context, id, intent,
          PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Notification
    NotificationCompat.Builder builder = null;
    // From Android 8 a notification needs a channel id, and it shows only if channel general_1
    // exists.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      builder = new NotificationCompat.Builder(context, "general_1");
    } else {
      builder = new NotificationCompat.Builder(context);
    }
    // 通知クリック時の飛び先指定
    builder.setContentIntent(pendingIntent);
    // tickerの設定
    if (isEmpty(ticker)) {
      // AndroidManifestの「com.renralia.vcode.fcm.NOTIFICATION_MESSAGE」のバリューの名前が入る
      ticker = VCResourceUtil.loadMetaData(
          context, "com.renralia.vcode.fcm.NOTIFICATION_MESSAGE",
          "\u901a\u77e5\u3092\u53d7\u3051\u53d6\u308a\u307e\u3057\u305f");
    }
    VCLogger.debug(TAG, "Ticker :" + ticker);
    builder.setTicker(ticker);
    // タイトルの設定
    if (isEmpty(title)) {
      // A missing title falls back to the app's name, which the expanded title below reuses.
      title = VCResourceUtil.getAppNameString(context);
    }
    VCLogger.debug(TAG, "Title :" + title);
    builder.setContentTitle(title);
    // メッセージの設定
    VCLogger.debug(TAG, "Message :" + message);
    builder.setContentText(message);

    // iconの設定
    VCLogger.debug(TAG, "iconId(Before) :" + smallIcon);
    // An icon id of 0 means none was given, so the id is resolved from the resource name in
    // NOTIFICATION_APP_ICON_NAME meta-data, default app_icon.
    if (smallIcon == 0) {
      smallIcon = VCResourceUtil.getSmallIconID(context, VCResourceUtil.loadMetaData(
          context, "com.renralia.vcode.fcm.NOTIFICATION_APP_ICON_NAME",
          "app_icon"));
    }
    VCLogger.debug(TAG, "iconId(After)  :" + smallIcon);
    // The same icon is decoded as the large bitmap; a resource that BitmapFactory cannot decode
    // gives a null large icon.
    Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), smallIcon);
    builder.setColor(ContextCompat.getColor(context,VCResourceUtil.getColorID(context,"notice_icon_background")));
    // Notificationの小さいアイコンを読み込み
    String strCustomIcon = VCResourceUtil.loadMetaData(
        context, "com.renralia.vcode.fcm.NOTIFICATION_APP_CUSTOM_SMALL_ICON_NAME",
        "push_icon");
    // From Lollipop the custom small icon, named by meta-data with default push_icon, is always
    // used. On older versions it is used only when the NOTIFICATION_IS_USE_CUSTOM_SMALL_ICON flag
    // is true, else the app icon above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      builder.setSmallIcon(VCResourceUtil.getSmallIconID(context, strCustomIcon));
    } else {
      //マニフェストにカスタムアイコンが指定してあれば読み込み、なければNotificationの小さいアイコンを読み込み
      if (VCResourceUtil.loadMetaData(
          context, "com.renralia.vcode.fcm.NOTIFICATION_IS_USE_CUSTOM_SMALL_ICON",
          false)) {
        builder.setSmallIcon(VCResourceUtil.getSmallIconID(context, strCustomIcon));
      } else {
        builder.setSmallIcon(smallIcon);
      }
    }
    builder.setLargeIcon(largeIcon);
    // タイムスタンプ刻印
    builder.setWhen(System.currentTimeMillis());

    final boolean isVabrationPermissionGranted = isPermissionGranted(
        context, Manifest.permission.VIBRATE);

    // Without VIBRATE none of the three defaults is set, so sound and lights are dropped along
    // with vibration.
    if (isVabrationPermissionGranted) {
      builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
    }

    // 通知クリック時にNotificationを自動Cancelするかの有無を付与
    builder.setAutoCancel(autoCancel);

    // The style wraps the builder, so building through it yields the notification carrying the
    // message and title shown when expanded.
    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
    bigTextStyle.bigText(message);
    bigTextStyle.setBigContentTitle(title);

    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Posting with an id already shown replaces that notification instead of adding another.
    manager.notify(id, bigTextStyle.build());

    VCLogger.debug(TAG, "sendNotify BigTextStyle -- end");
  }

  /**
   * 通知表示
   *
   * @param context            コンテキスト
   * @param packageName        通知クリック時に飛ばす起動クラスのパッケージ
   * @param className          通知クリック時に飛ばす起動クラス（フルパス）
   * @param title              タイトル
   * @param smallIcon          アイコン
   * @param ticker             流れるログメッセージ
   * @param message            メッセージ
   * @param id                 識別用ID
   * @param autoCancel         通知がクリック時に自動Cancelするかの有無
   */
  public static void sendNotify(
      Context context, String packageName, String className, String title, int smallIcon,
      String ticker, String message, int id, boolean autoCancel) {

    // The reserve id is empty, so the launched activity receives reserve_id as an empty string.
    sendNotify(context, packageName, className, title, smallIcon, ticker,
        message, "", id, autoCancel);
  }

  /**
   * 文字列のチェック
   *
   * @return 判定結果：true-空文字
   */
  private static boolean isEmpty(String str) {
    return str == null || str.length() == 0;
  }

  private static boolean isPermissionGranted(Context context,String permission){
    // A permission check that throws counts as not granted, so the defaults are skipped.
    try{
      int permissionCheck = ContextCompat.checkSelfPermission(context,
          permission);

      if(permissionCheck != PackageManager.PERMISSION_GRANTED){
        VCLogger.debug(TAG, "is not granted:" + permission);
        return false;
      }

      VCLogger.debug(TAG, "is granted:" + permission);
      return true;
    }catch(Exception e){
      VCLogger.debug(TAG, "is permission granted exception:" + e.getCause().toString());
      return false;
    }
  }
}
