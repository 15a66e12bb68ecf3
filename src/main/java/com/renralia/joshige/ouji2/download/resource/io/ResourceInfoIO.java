/*
 * Deletes downloaded files under the app cache directory: either just the resource subdirectory or
 * every entry in the cache directory. Both paths go through a recursive delete that empties a
 * directory before removing it.
 */
package com.renralia.joshige.ouji2.download.resource.io;

import com.renralia.joshige.ouji2.App;

import java.io.File;

/**
 * ダウンロードしたリソースのキャッシュ(WebView以外のキャッシュ)の入出力.
 * リソースはアプリのキャッシュディレクトリ配下の resource ディレクトリに置かれる。
 */
public class ResourceInfoIO {

    /** ダウンロードしたリソースを置くディレクトリ名 */
    private static final String RESOURCE_DIR = "resource";

    /**
     * ダウンロードしたリソースを削除する。
     */
    public static void remove() {
        delete(new File(App.getInstance().getCacheDir(), RESOURCE_DIR));
    }

    /**
     * WebView以外のキャッシュをすべて削除する。
     */
    public static void removeAll() {
        // listFiles returns null when the cache directory cannot be listed, in which case nothing
        // is deleted.
        File[] files = App.getInstance().getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            delete(file);
        }
    }

    /**
     * ファイルまたはディレクトリを中身ごと削除する。
     */
    private static void delete(File file) {
        // listFiles gives null for a plain file, which ends the recursion; the results of delete
        // are ignored, so a failure leaves the entry in place without notice.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
