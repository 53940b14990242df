/*
 * Hosts a WebView that is built at runtime, placed in the fl_browser frame and pointed at
 * SERVICE_URL, with a progress dialog shown before loading and dismissed when any page finishes.
 * File inputs in the page reach this activity through MyWebChromeClient's two callbacks. Each
 * stores the page's ValueCallback and opens a single-image picker. onActivityResult then turns the
 * chosen path into a Uri and hands it back through whichever callback was stored, clearing that
 * callback. CustomWebViewClient records load failures in isLoadError and reveals the toolbar for
 * one matching page, and onDestroy detaches and destroys the WebView.
 */
package com.quarero.newRetail.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.base.BaseRxPresenter;
import com.quarero.app.common.utils.FileUtils;
import com.quarero.app.common.utils.NetworkUtils;
import com.quarero.app.common.utils.SoftHideKeyBoardUtil;
import com.quarero.app.common.utils.webview.VideoImpl;
import com.quarero.newRetail.R;
import com.quarero.newRetail.view.MyWebChromeClient;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import timber.log.Timber;

public class OnlineWebActivity extends BaseRxActivity implements MyWebChromeClient.OpenFileChooserCallBack {
    /**
     * 选择本地图片上传的回调
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Set by showFileChooserCallBack. When both callbacks are set, this one takes priority over
     * mUploadMessage in uploadImage2WebView, and it is cleared after one delivery.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private MyWebChromeClient mChromeClient;
    /**
     * Request code that links the picker launched in selectImg to its branch in onActivityResult.
     */
    private static final int REQ_FILE_PICKER = 19;
    /** The customer-service page: a setting, which a host points at its own server. */
    public static String SERVICE_URL = "http://203.0.113.10:8888/webchat/jsp/common/visitorMobileEnter4.html";
    /**
     * Set to true by the HTTP-error callback and by both main-frame error callbacks, and reset to
     * false in every onPageFinished.
     */
    protected boolean isLoadError;
    @BindView(R.id.fl_browser)
    FrameLayout flBrowser;
    /**
     * Not bound by the view binder: onInit builds it with the application context and adds it to
     * flBrowser, and onDestroy tears it down.
     */
    WebView mWebView;
    @BindView(R.id.tbar)
    View mView;
    @BindView(R.id.rl_back)
    LinearLayout rlBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.titleBar(R.id.tvbar)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .statusBarDarkFont(true, 0.2f)//原理：如果当前设备支持状态栏字体变色，会设置状态栏字体为黑色，如果当前设备不支持状态栏字体变色，会使当前状态栏加上透明度，否则不执行透明度
                .init();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_layout_web_online_view;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        SoftHideKeyBoardUtil.assistActivity(this);
        tvTitle.setText("示例汽车");
        mWebView = new WebView(this.getApplicationContext());
        // The dialog stays up until CustomWebViewClient.onPageFinished dismisses it.
        showProgressDialog();
        // The clients must be set before loadUrl, so that the first page's callbacks reach
        // CustomWebViewClient and its file-chooser requests reach this activity.
        initWebView(mWebView);
        flBrowser.addView(mWebView);

        mWebView.loadUrl(SERVICE_URL);
    }

    @OnClick({R.id.rl_back})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView(WebView webview) {
        WebSettings webSettings = webview.getSettings();
        // The cache mode is chosen once, from connectivity at setup time; a later connectivity
        // change doesn't update it.
        if (NetworkUtils.isConnected(getApplicationContext())) {
            // 根据缓存策略加载
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 离线时优先使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //启用JavaScript交互
        webSettings.setJavaScriptEnabled(true);
        //数据详细信息库的存储开启
        webSettings.setDomStorageEnabled(true);
        //开启数据库缓存
        webSettings.setDatabaseEnabled(true);
        //是否支持文件访问
        webSettings.setAllowFileAccess(false);
        //禁止保存密码
        webSettings.setSavePassword(false);
        //关闭缩放
        webSettings.setSupportZoom(false);

        webSettings.setBuiltInZoomControls(false);
        //不允许file开头的url查看文件
        webSettings.setAllowFileAccessFromFileURLs(false);
        //不允许通用的js访问文件
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //是否使用自适应宽度
        webSettings.setUseWideViewPort(true);
        //缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        //android 5.0允许https与http混合的模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        //noinspection AlibabaAvoidWebViewLoadResourceSync
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 自动加载图片
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }


        // 设置允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 指定编码
        webSettings.setDefaultTextEncodingName("utf-8");
        //设置字体大小
        webSettings.setDefaultFontSize(16);
        webSettings.setMinimumFontSize(12);
        webSettings.setGeolocationEnabled(true);
        // mWebView must already be assigned, because VideoImpl receives it here. onInit calls
        // initWebView with that same view.
        mChromeClient = new MyWebChromeClient(this, new VideoImpl(this, mWebView), this);
        webview.setWebChromeClient(mChromeClient);
        webview.setWebViewClient(new CustomWebViewClient());
        webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }


    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMessage = uploadMsg;
        selectImg();
    }

    @Override
    public void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback) {
        mUploadCallbackAboveL = filePathCallback;
        selectImg();
    }

    private void selectImg() {
        // Single selection with a camera entry; the result comes back to onActivityResult under
        // REQ_FILE_PICKER.
        MultiImageSelector.create().showCamera(true).single().start(this, REQ_FILE_PICKER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result with this request code, including a cancel with null data, ends in
        // uploadImage2WebView, so the page's pending chooser is always answered.
        if (requestCode == REQ_FILE_PICKER) {
            if (data != null) {
                List<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                String filePath = "";
                // Only the first path is used. A missing extra or an empty list leaves filePath
                // empty, which falls through to the null answer below.
                if (paths != null && paths.size() > 0) {
                    filePath = paths.get(0);
                }
                if (!TextUtils.isEmpty(filePath)) {
                    uploadImage2WebView(filePath);
                    return;
                }
            }
            uploadImage2WebView(null);
        }
    }

    /**
     * 将图片传递给WebView
     *
     * @param path 图片路径
     */
    private void uploadImage2WebView(String path) {
        // The Uri stays null when path is null or the file doesn't exist, and a null is delivered
        // to the page as no selection.
        Uri uri = null;
        if (path != null && FileUtils.isFileExists(path)) {
            // From API 24 a FileProvider content Uri is built, with the package name plus
            // ".fileProvider" as authority; older versions get a plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 兼容7.0+的处理，需要在manifest里配好provider
                uri = FileProvider.getUriForFile(this, getApplicationInfo().packageName
                        + ".fileProvider", new File(path));
            } else {
                uri = Uri.fromFile(new File(path));
            }
        }

        if (mUploadCallbackAboveL != null) {
            //5.0以上的回调处理
            Uri[] uris = uri == null ? null : new Uri[]{uri};
            mUploadCallbackAboveL.onReceiveValue(uris);
            // Cleared after one delivery, so a later picker result can't reach a callback that has
            // already been answered.
            mUploadCallbackAboveL = null;
        } else if (mUploadMessage != null) {
            //5.0以下
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        }
    }


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops loading, blanks the page and detaches both clients, then removes the view from its
        // parent before destroy.
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            mWebView.stopLoading();
            mWebView.loadUrl("about:blank");
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.removeAllViews();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
        }
    }

    @Override
    protected BaseRxPresenter bindPresenter() {
        return null;
    }

    /**
     * Inner, non-static class, so its callbacks can reach isLoadError, mView and the progress
     * dialog of the enclosing activity.
     */
    protected class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Timber.tag("WebView onPageStarted()").w(view.getTitle() + " " + url);
            // The toolbar is shown only when the URL and the page title both match exactly. No
            // code here ever hides it again.
            if ("http://wap.carmaker.example/".equals(url) && "示例汽车官方网站".equals(view.getTitle()))
                if (mView.getVisibility() == View.GONE) {

                    mView.setVisibility(View.VISIBLE);
                }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Timber.tag("WebView oPageFinished()").w(view.getTitle() + " " + url);
            // Whatever the page's title, and also after a failed load, the loading closes.
            dismissProgressDialog();

            // Because this runs after any error callback of the same load, the flag only stays
            // true from an error until the next finished page.
            isLoadError = false;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Fires for HTTP errors on any resource, not only the main frame, and only sets the
            // flag from false to true.
            if (view != null && !isLoadError) {
                isLoadError = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // 6.0及以上由下方带WebResourceRequest的回调处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            // The flag is set only when the current URL equals "/ExampleH5" exactly.
            if (mWebView != null && view != null && view.getUrl() != null &&
                    "/ExampleH5".equals(view.getUrl())) {
                isLoadError = true;
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (mWebView != null && view != null && view.getUrl() != null &&
                    request.isForMainFrame() && "/ExampleH5".equals(view.getUrl())) {
                isLoadError = true;
            }
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Defers to WebViewClient's default behaviour, which cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);
        }
    }
}
