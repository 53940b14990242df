/*
 * Keeps the app-upgrade state under four fixed keys of SPUtil's store. The two flags go through
 * putObject as booleans and the two version names as plain strings; each reads as false or empty
 * text when never written.
 */
package com.quarero.newRetail.utils;

/**
 * The upgrade's state: whether one was offered, whether its APK is downloaded, its version name,
 * and the version the user chose to skip.
 */
public class SPVersion {
    private static final String HAS_UPGRADE = "VERSION_HAS_UPGRADE";
    private static final String DOWN_APK = "VERSION_DOWN_APK";
    private static final String TARGET = "VERSION_TARGET_NAME";
    private static final String IGNORE = "VERSION_IGNORE";

    public static boolean getHasUpgradle() {
        // The cast needs a boolean under the key, which only putHasUpgradle writes here; an unset
        // key gives the false default.
        return (boolean) SPUtil.getObject(HAS_UPGRADE, false);
    }

    public static void putHasUpgradle(boolean value) {
        SPUtil.putObject(HAS_UPGRADE, value);
    }

    public static boolean getDownApkFlag() {
        return (boolean) SPUtil.getObject(DOWN_APK, false);
    }

    public static void saveDownApkFlag(boolean value) {
        SPUtil.putObject(DOWN_APK, value);
    }

    public static String getTargetVersionName() {
        return SPUtil.getString(TARGET, "");
    }

    public static void putTargetVersionName(String version) {
        SPUtil.putString(TARGET, version);
    }

    public static String getIgnoreVersion() {
        return SPUtil.getString(IGNORE, "");
    }

    public static void putIgnoreVersion(String version) {
        SPUtil.putString(IGNORE, version);
    }
}
