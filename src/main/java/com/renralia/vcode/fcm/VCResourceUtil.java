/*
 * Static helpers that read this app's manifest meta-data and resolve resource ids by name within
 * the app's own package. Both loadMetaData overloads return the caller's default when the
 * meta-data bundle or the key is missing. Resource lookups return 0, or "" for strings, when
 * nothing matches.
 */
package com.renralia.vcode.fcm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * リソース・AndroidManifestのmeta-data取得処理
 *
 */
public class VCResourceUtil {
  /** log tag名 */
  private static final String TAG = "ResourceUtil";

  /**
   * コンストラクタ
   */
  private VCResourceUtil() {
    super();
  }

  /**
   * AndroidManifestのmeta-dataを取得する
   *
   * @return meta-data（取得できない場合はnull）
   */
  private static Bundle getMetaData(Context context) {
    try {
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(
          context.getPackageName(), PackageManager.GET_META_DATA);
      // metaData is null when the manifest declares none, and callers treat that the same as a
      // lookup failure.
      return info.metaData;
    } catch (PackageManager.NameNotFoundException e) {
      VCLogger.debug(TAG, "meta-data not found:" + e.getMessage());
      return null;
    }
  }

  /**
   * meta-dataの文字列値を取得する（"@string/xxx"の参照はその文字列）
   *
   * @param context      コンテキスト
   * @param key          meta-dataの名前
   * @param defaultValue 未設定時の値
   * @return 値
   */
  public static String loadMetaData(Context context, String key, String defaultValue) {
    Bundle metaData = getMetaData(context);
    if (metaData == null || !metaData.containsKey(key)) {
      return defaultValue;
    }
    Object value = metaData.get(key);
    // An Integer is tried as a string resource id, so a reference resolves to its text. If
    // getString fails, for example on a plain number such as 42, the number itself is returned as
    // text. Zero skips the lookup and falls through to toString.
    if (value instanceof Integer && (Integer) value != 0) {
      try {
        return context.getString((Integer) value);
      } catch (Exception e) {
        return String.valueOf(value);
      }
    }
    // A key present with a null value also yields the default.
    return value == null ? defaultValue : value.toString();
  }

  /**
   * meta-dataの真偽値を取得する
   *
   * @param context      コンテキスト
   * @param key          meta-dataの名前
   * @param defaultValue 未設定時の値
   * @return 値
   */
  public static boolean loadMetaData(Context context, String key, boolean defaultValue) {
    Bundle metaData = getMetaData(context);
    if (metaData == null || !metaData.containsKey(key)) {
      return defaultValue;
    }
    Object value = metaData.get(key);
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    // Other values become true only for the string "true" in any case, so an integer 1 gives
    // false.
    return Boolean.parseBoolean(String.valueOf(value));
  }

  /**
   * アプリ名を取得する
   *
   * @param context コンテキスト
   * @return アプリ名
   */
  public static String getAppNameString(Context context) {
    return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
  }

  /**
   * アイコンのリソースIDを名前から取得する（drawable、なければmipmap）
   *
   * @param context コンテキスト
   * @param name    リソース名
   * @return リソースID（見つからない場合は0）
   */
  public static int getSmallIconID(Context context, String name) {
    int id = getResourceID(context, name, "drawable");
    // drawable is searched first, so when a drawable and a mipmap share a name, the drawable wins.
    if (id == 0) {
      id = getResourceID(context, name, "mipmap");
    }
    return id;
  }

  /**
   * 色のリソースIDを名前から取得する
   *
   * @param context コンテキスト
   * @param name    リソース名
   * @return リソースID（見つからない場合は0）
   */
  public static int getColorID(Context context, String name) {
    return getResourceID(context, name, "color");
  }

  /**
   * 文字列リソースの値を名前から取得する
   *
   * @param context コンテキスト
   * @param name    リソース名
   * @return 値（見つからない場合は空文字）
   */
  public static String getResourceValue(Context context, String name) {
    int id = getResourceID(context, name, "string");
    if (id == 0) {
      VCLogger.debug(TAG, "string resource not found:" + name);
      return "";
    }
    return context.getString(id);
  }

  private static int getResourceID(Context context, String name, String type) {
    // getIdentifier returns 0 for no match, which is the sentinel the callers test.
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }
}
