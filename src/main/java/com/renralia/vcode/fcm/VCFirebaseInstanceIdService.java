/*
 * Obtains this device's FCM registration token through a FirebaseApp named FCM, created from
 * string resources on first use and reused afterwards. The token arrives asynchronously through
 * the delegate's onCompletedGetToken. A token cached in refreshedToken is handed over first, yet a
 * fresh fetch still runs, so the delegate may be called twice.
 */
package com.renralia.vcode.fcm;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

/**
 * FireBase instanceIDサービス
 *
 */
public class VCFirebaseInstanceIdService {
  // ＜定数＞
  // FCM生成インスタンス名
  private static final String INSTANCE_NAME = "FCM";

  // ＜変数＞
  // 前回取得済みのトークン
  private static String refreshedToken = null;

  public static void setNewToken(String token) {
  }

  /**
   * 端末毎に一つ発行されるトークン値を取得する
   *
   * @param context
   * @param delegate
   */
  public static void getRegisterId(final Context context, final VCFirebaseInstanceIdDelegate delegate) {
    // 前回取得済みのトークン値
    if (refreshedToken != null && refreshedToken.length() > 0) {
        delegate.onCompletedGetToken(refreshedToken);
    }
    
    // 新たに取得
    // With a null context nothing happens and the delegate is never called.
    if (context != null) {
      boolean isExist = false;
      // Existing apps are searched by name because initializing a second FirebaseApp under the
      // same name throws.
      List<FirebaseApp> instanceList = FirebaseApp.getApps(context);
      if (instanceList.size() != 0) {
        for (FirebaseApp instance : instanceList) {
          if (INSTANCE_NAME.equals(instance.getName())) {
            isExist = true;
            break;
          }
        }
      }
      // FCMで登録任意のこの端末固有の値を初期化
      FirebaseOptions options = null;
      FirebaseApp app = null;
      if (isExist) {
        app = FirebaseApp.getInstance(INSTANCE_NAME);
      } else {
        // Options come from string resources looked up by these names rather than from the default
        // Firebase configuration.
        options = new FirebaseOptions.Builder()
            .setDatabaseUrl(VCResourceUtil.getResourceValue(context, "fcm_firebase_database_url"))
            .setGcmSenderId(VCResourceUtil.getResourceValue(context,"fcm_gcm_defaultSenderId"))
            .setApiKey(VCResourceUtil.getResourceValue(context, "fcm_google_api_key"))
            .setApplicationId(VCResourceUtil.getResourceValue(context, "fcm_google_app_id"))
            .setStorageBucket(VCResourceUtil.getResourceValue(context, "fcm_google_storage_bucket"))
            .setProjectId(VCResourceUtil.getResourceValue(context, "fcm_project_id"))
            .build();
        app = FirebaseApp.initializeApp(context, options, INSTANCE_NAME);
      }
      // Messaging is taken from this named app, so the token belongs to its sender and project,
      // not the default app's.
      FirebaseMessaging firebaseMessaging = app.get(FirebaseMessaging.class);
      // FCMで登録任意のこの端末固有の値を取得
      firebaseMessaging.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
        /**
         * 1 非同期処理完了時に実行される。
         * @see com.google.android.gms.tasks.OnCompleteListener#onComplete(com.google.android.gms.tasks.Task)
         */
        @Override
        public void onComplete(Task<String> task) {
          // A failed fetch is dropped silently and the delegate gets no call for it.
          if (!task.isSuccessful()) {
            return;
          }
          // Get new token
          String token = task.getResult();
          // 2 処理を完了したことを通知。
          delegate.onCompletedGetToken(token);
        }
      });
    }
  }
}
