package com.renralia.vcode.fcm;

/**
 * トークン取得完了の通知先
 *
 */
public interface VCFirebaseInstanceIdDelegate {
  /**
   * トークン取得完了時に呼ばれる
   *
   * @param token 端末毎に一つ発行されるトークン値
   */
  void onCompletedGetToken(String token);
}
