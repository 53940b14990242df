/*
 * Clears one WebView's cache, history and form data, then the app-wide cookies, web storage and
 * the agentweb-cache folder.
 */
package com.quarero.app.common.utils.webview;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.quarero.app.common.utils.FileUtils;

public class AgentWebUtils {
    public static void clearWebViewAllCache(Context context, WebView webView) {
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        // The app-wide part runs after the per-WebView part.
        clearWebViewAllCache(context);
    }

    public static void clearWebViewAllCache(Context context) {
        // With a null callback the removal runs without reporting a result.
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
        FileUtils.deleteDir(AgentWebConfig.getCachePath(context));
    }
}
