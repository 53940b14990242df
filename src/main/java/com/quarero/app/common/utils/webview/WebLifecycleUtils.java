/*
 * Tears down a WebView before its screen goes away.
 */
package com.quarero.app.common.utils.webview;

import android.view.ViewGroup;
import android.webkit.WebView;

public class WebLifecycleUtils {
    /** Detaches and destroys the WebView. */
    public static void clearWebView(WebView webView) {
        webView.stopLoading();
        // The view is detached from its parent before destroy, because a WebView must not be
        // destroyed while it is attached.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
    }
}
