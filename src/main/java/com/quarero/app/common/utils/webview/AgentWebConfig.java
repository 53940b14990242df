/*
 * Names the WebView cache folder that AgentWebUtils deletes.
 */
package com.quarero.app.common.utils.webview;

import android.content.Context;

import java.io.File;

public class AgentWebConfig {
    /** The WebView's own cache folder: databases, geolocation, web storage. */
    public static String getCachePath(Context context) {
        File dir = new File(context.getCacheDir(), "agentweb-cache");
        // Creates the folder on every call so the returned path exists; mkdirs returns false when
        // it is already there.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
