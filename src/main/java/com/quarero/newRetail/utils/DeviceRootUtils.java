/*
 * Looks for root by checking whether any path in a fixed list of su and Superuser paths exists;
 * the first hit returns true.
 */
package com.quarero.newRetail.utils;

import java.io.File;

public class DeviceRootUtils {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/app/Superuser.apk"};

    /** True when a su binary or Superuser app is on the device. */
    public static boolean checkRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
