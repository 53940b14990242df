/*
 * Forwards a WebView's file chooser requests to the OpenFileChooserCallBack the screen supplies,
 * and its full-screen video requests to a VideoImpl. It keeps no state besides those two
 * references.
 */
package com.quarero.newRetail.view;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quarero.app.common.utils.webview.VideoImpl;

/**
 * Hands the page's file choosers to the screen and its full-screen video to VideoImpl.
 */
public class MyWebChromeClient extends WebChromeClient {
    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback);
    }

    private final VideoImpl video;
    private final OpenFileChooserCallBack callBack;

    public MyWebChromeClient(Activity activity, VideoImpl video, OpenFileChooserCallBack callBack) {
        this.video = video;
        this.callBack = callBack;
    }

    /** The file chooser of old WebViews. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Not an override; capture is not passed on.
        callBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Returning true tells the WebView the app took the request, so the callback's holder must
        // call filePathCallback.onReceiveValue, with null on cancel, or later choosers will not
        // open. The chooser parameters are not passed on.
        callBack.showFileChooserCallBack(filePathCallback);
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        video.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        video.onHideCustomView();
    }
}
