package com.renralia.vcode.fcm;

import android.util.Log;

/**
 * ログ出力
 *
 */
public class VCLogger {
  /**
   * コンストラクタ
   */
  private VCLogger() {
    super();
  }

  /**
   * デバッグログ出力
   *
   * @param tag     log tag名
   * @param message メッセージ
   */
  public static void debug(String tag, String message) {
    // String.valueOf turns a null message into "null", because Log.d fails on a null message.
    Log.d(tag, String.valueOf(message));
  }
}
