/*
 * Returns the absolute paths of named folders under the external cache, falling back to the
 * internal cache.
 */
package com.quarero.newRetail.utils;

import com.quarero.app.common.BaseApp;

import java.io.File;

/** The app's cache folders, created on demand. */
public class CacheUtils {
    public static String getDownloadCache() {
        return dir("download");
    }

    public static String getImageCompressCache() {
        return dir("image_compress");
    }

    private static String dir(String name) {
        File base = BaseApp.getInstance().getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, and then the
        // internal cache is used.
        File dir = new File(base != null ? base : BaseApp.getInstance().getCacheDir(), name);
        // An existing folder is kept, and the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
