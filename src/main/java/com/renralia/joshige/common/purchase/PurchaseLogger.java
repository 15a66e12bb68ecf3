/*
 * Writes info and error messages to the Android log under one tag, joining several strings with
 * commas; logDebug does nothing.
 */
package com.renralia.joshige.common.purchase;

import android.util.Log;

/**
 * デバッグ用ログクラス
 */
public class PurchaseLogger {
    /**
     * デバッグログの表示/非表示フラグ
     */
    private static final boolean mDebugLog = false;

    /**
     * ログ表示用
     */
    private static final String mDebugTag = "Purchase";

    /**
     * 通知系ログ
     *
     * @param arr 出力要素群
     */
    public static void logInfo(final String... arr) {
        // Null or empty input still logs, with an empty message.
        if (arr == null || arr.length == 0) {
            Log.i(mDebugTag, "");
        } else if (arr.length == 1) {
            // A single string is logged as is, skipping the join.
            Log.i(mDebugTag, arr[0]);
        } else {
            Log.i(mDebugTag, createMessage(arr));
        }
    }

    /**
     * エラー系ログ
     *
     * @param arr 出力要素群
     */
    public static void logError(final String... arr) {
        // Same handling as logInfo, but at error level.
        if (arr == null || arr.length == 0) {
            Log.e(mDebugTag, "");
        } else if (arr.length == 1) {
            Log.e(mDebugTag, arr[0]);
        } else {
            Log.e(mDebugTag, createMessage(arr));
        }
    }

    /**
     * デバッグログ（何も出力しない）
     *
     * @param arr 出力要素群
     */
    public static void logDebug(final String... arr) {
    }

    private static String createMessage(final String... arr) {
        if (arr == null || arr.length == 0) {
            return "";
        }

        final StringBuilder b = new StringBuilder();

        // Example: the arguments PURCHASE_ERROR and Read Error become "PURCHASE_ERROR, Read
        // Error". The separator goes before every element except the first, and a null element is
        // written as null.
        int cnt = 0;
        for (final String str : arr) {
            if (cnt != 0) {
                b.append(", ");
            }
            b.append(str);
            cnt++;
        }
        return b.toString();
    }
}
