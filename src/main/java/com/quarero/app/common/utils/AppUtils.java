/*
 * Static helpers that end the app through AppManager and open the system installer for an APK,
 * using BaseApp as the Context.
 */
package com.quarero.app.common.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.quarero.app.common.BaseApp;

import java.io.File;

public class AppUtils {
    /** Finishes every screen and ends the process. */
    public static void exitApp() {
        AppManager manager = AppManager.getInstance();
        // Loops on currentActivity because each finishActivity call removes the top entry; an
        // entry that is already finishing is still removed, so the loop ends.
        for (android.app.Activity activity = manager.currentActivity(); activity != null;
             activity = manager.currentActivity()) {
            manager.finishActivity(activity);
        }
        // Killing the process ends it even if some screen was never registered in AppManager.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Hands the APK to the system installer; false when the file is missing. */
    public static boolean installApp(String apkPath, String authority) {
        File file = new File(apkPath);
        if (!file.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(BaseApp.getInstance(), authority, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the application Context, not an Activity, starts the
        // installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApp.getInstance().startActivity(intent);
        return true;
    }
}
