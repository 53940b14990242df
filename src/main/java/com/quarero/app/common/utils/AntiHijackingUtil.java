/*
 * Static checks built on system services. The foreground package is taken from the running process
 * list and compared with the home launchers or with this app's own package. The keyguard and power
 * services tell whether the screen is locked or on.
 */
package com.quarero.app.common.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;

import java.util.List;

/**
 * Checks whether the app has gone to the background, and how: to the launcher, behind the lock
 * screen, or behind another app.
 */
public class AntiHijackingUtil {
    /** True when the foreground app is a home launcher. */
    public static boolean isHome(Context context) {
        // Every activity that answers the home intent counts, so any installed launcher matches,
        // not only the default one.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homes = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // An empty top package matches no launcher, so the result is false when no foreground
        // process is found.
        String top = topPackage(context);
        for (ResolveInfo info : homes) {
            if (info.activityInfo.packageName.equals(top)) {
                return true;
            }
        }
        return false;
    }

    /** True while the lock screen is showing. */
    public static boolean isReflectScreen(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing service reads as not locked.
        return km != null && km.inKeyguardRestrictedInputMode();
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing service reads as not interactive.
        return pm != null && pm.isInteractive();
    }

    /** True while one of this app's screens is in front. */
    public static boolean checkActivity(Context context) {
        // Compares against the first package of the foreground process; an empty result never
        // equals a package name.
        return context.getPackageName().equals(topPackage(context));
    }

    private static String topPackage(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The first process with foreground importance wins, and its first listed package
                // stands for it.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null && process.pkgList.length > 0) {
                    return process.pkgList[0];
                }
            }
        }
        // The empty string means that none was found; no package name equals it.
        return "";
    }
}
