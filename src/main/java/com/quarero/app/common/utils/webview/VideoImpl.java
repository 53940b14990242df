/*
 * Called from a WebChromeClient's custom view hooks. onShowCustomView lays the video view over the
 * whole decor view, hides the WebView, and switches to full screen and landscape. onHideCustomView
 * undoes those steps and tells the page through the saved callback. A non-null videoView marks
 * that a video is showing.
 */
package com.quarero.app.common.utils.webview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Shows a page's video full screen, over the activity, in landscape; hides it again on request.
 */
public class VideoImpl {
    private final Activity activity;
    private final WebView webView;
    private View videoView;
    private WebChromeClient.CustomViewCallback callback;

    public VideoImpl(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second show while one is already up is refused at once, by telling the page that it
        // was hidden.
        if (videoView != null) {
            callback.onCustomViewHidden();
            return;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.GONE);
        this.videoView = view;
        this.callback = callback;
    }

    public void onHideCustomView() {
        if (videoView == null) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(videoView);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hiding always requests portrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        webView.setVisibility(View.VISIBLE);
        // Tells the page that the custom view is gone.
        callback.onCustomViewHidden();
        // Cleared so that the next show is accepted.
        videoView = null;
        callback = null;
    }
}
