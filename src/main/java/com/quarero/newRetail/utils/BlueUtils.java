/*
 * Builds, but does not start, the intent that opens the system details page for this app's
 * package; the caller starts it.
 */
package com.quarero.newRetail.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.quarero.app.common.BaseApp;

/** Bluetooth screen helpers. */
public class BlueUtils {
    /** The system settings page of this app, where its permissions are changed. */
    public static Intent openPermissionSetting() {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", BaseApp.getInstance().getPackageName(), null));
    }
}
