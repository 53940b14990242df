/*
 * Runs the app's main screen, which is a single WebView in fl_browser that loads H5 pages for each
 * bottom tab, plus a native fragment container that can take its place. Startup registers EventBus
 * and push aliases, asks MainPresenter for vehicle data, builds the WebView and loads either an ad
 * detail page or the default tab. MainView callbacks then clear the loading dialog and send user
 * info into the page through loadJavascript. Requests the page starts for files, scanning or
 * cropping come back through onActivityResult, which answers the pending ValueCallback fields or
 * calls named JavaScript functions. Shared flags such as isUserLoad, isFirstLoadH5, sendH5IsLogin
 * and currentTabIndex connect loading state, login injection and the Referer choice across the
 * WebViewClient and the presenter callbacks.
 */
package com.quarero.newRetail.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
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
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnCheckedChanged;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.gyf.barlibrary.BarHide;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.event.LoginEvent;
import com.quarero.app.common.event.OrderPayEvent;
import com.quarero.app.common.ui.dialog.ClickCallback;
import com.quarero.app.common.ui.dialog.ReLoginDialog;
import com.quarero.app.common.ui.widget.EmptyLayout;
import com.quarero.app.common.utils.AppManager;
import com.quarero.app.common.utils.AppUtils;
import com.quarero.app.common.utils.BarUtils;
import com.quarero.app.common.utils.EncryptUtils;
import com.quarero.app.common.utils.FileUtils;
import com.quarero.app.common.utils.ImageUtils;
import com.quarero.app.common.utils.LogUtils;
import com.quarero.app.common.utils.NetworkUtils;
import com.quarero.app.common.utils.TimeUtils;
import com.quarero.app.common.utils.ToastUtils;
import com.quarero.app.common.utils.glide.GlideImgManager;
import com.quarero.app.common.utils.webview.AgentWebConfig;
import com.quarero.app.common.utils.webview.AgentWebUtils;
import com.quarero.app.common.utils.webview.VideoImpl;
import com.quarero.app.common.utils.webview.WebLifecycleUtils;
import com.quarero.newRetail.R;
import com.quarero.newRetail.blue.BlueControlHelpUtils;
import com.quarero.newRetail.blue.interfaces.BlueSdkListener;
import com.quarero.newRetail.blue.tima_dialog.TipDialog;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.constant.ConstantHttp;
import com.quarero.newRetail.constant.H5Config;
import com.quarero.newRetail.dialog.AdvertisingDialog;
import com.quarero.newRetail.dialog.LiveActivityDialog;
import com.quarero.newRetail.dialog.UpgradeDialog;
import com.quarero.newRetail.event.CommonEvent;
import com.quarero.newRetail.fragment.LightTruckFragment;
import com.quarero.newRetail.icbcPay.MultiPayModeActivity;
import com.quarero.newRetail.jsinteraction.Android2Js;
import com.quarero.newRetail.mananger.OkhttpMananger;
import com.quarero.newRetail.model.AdsBean;
import com.quarero.newRetail.model.AdvertisingInfo;
import com.quarero.newRetail.model.JsLocation;
import com.quarero.newRetail.model.LiveActivityResponse;
import com.quarero.newRetail.model.VersionInfoResponse;
import com.quarero.newRetail.network.download.DownloadService;
import com.quarero.newRetail.presenter.MainPresenter;
import com.quarero.newRetail.utils.BitmapCompressUtil;
import com.quarero.newRetail.utils.CacheUtils;
import com.quarero.newRetail.utils.DownWebviewPicUtil;
import com.fennetix.common.utils.JsonUtils;
import com.quarero.newRetail.utils.LogUtil;
import com.quarero.newRetail.utils.RegexUtil;
import com.quarero.newRetail.utils.SPUtil;
import com.quarero.newRetail.utils.SPVersion;
import com.quarero.newRetail.utils.ThreadUtil;
import com.quarero.newRetail.view.MyWebChromeClient;
import com.quarero.newRetail.viewfeatures.MainView;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

import timber.log.Timber;

/**
 * Implements OpenFileChooserCallBack so that MyWebChromeClient passes file-input callbacks here,
 * and MainView so that MainPresenter can report request results back to the screen.
 */
public class MainActivity extends BaseRxActivity<MainPresenter> implements MyWebChromeClient.OpenFileChooserCallBack, MainView {
    /**
     * Largest gap in milliseconds between two back presses on a home URL that still exits the app;
     * onBackPressed compares against it.
     */
    public static final long INTERVAL = 500L;
    private static final String TAG = "MainActivity";

    @BindView(R.id.rg_navi)
    RadioGroup rgNavi;
    @BindView(R.id.rel_content)
    RelativeLayout relContent;
    @BindView(R.id.rb_discover)
    RadioButton rbDiscover;

    @BindView(R.id.rb_favorite_car)
    RadioButton rbFavoriteCar;

    @BindView(R.id.rb_my)
    RadioButton rbMy;

    @BindView(R.id.lly_navi)
    LinearLayout llyNavi;

    @BindView(R.id.empty_layout)
    EmptyLayout emptyLayout;

    @BindView(R.id.top_view)
    View mActionbar;

    /**
     * Request code for the system crop activity; its result is turned into an upload Uri by
     * uploadImage2WebView.
     */
    private static final int REQ_CLIP_IMAGE = 0x0012;
    /**
     * Request code for picking an image that is then compressed and cropped before the page
     * receives it; the literal codes 514 to 518 are matched separately in onActivityResult.
     */
    private static final int REQ_FILE_PICKER = 0x0013;

    /**
     * Created in onInit with the application context rather than inflated, so every method that
     * uses it relies on onInit having run first.
     */
    private WebView mWebView;
    /**
     * Offline prompt built in onCreate when there is no network and a control VIN is stored;
     * onDestroy dismisses it if it is still showing.
     */
    private TipDialog dialog;

    @BindView(R.id.fl_browser)
    FrameLayout flBrowser;

    @BindView(R.id.fl_container)
    FrameLayout flContainer;

    /**
     * Native page shown in fl_container by showFragmentPage(true); it is created once in onInit
     * and then only shown or hidden, never replaced.
     */
    private Fragment carnetFragment;

    private FragmentManager fragmentManager;

    /**
     * Pending single-Uri file-chooser callback. WebView expects each callback to be answered
     * exactly once, so every result path calls onReceiveValue, even with null, and then clears the
     * field.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-Uri file-chooser callback. uploadImage2WebView prefers it over mUploadMessage
     * when both are set.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    /**
     * File name of the crop output, set in clipImage and read again in uploadImage2WebView, so the
     * crop has to be started from clipImage before a REQ_CLIP_IMAGE result arrives.
     */
    private String clipImageName;

    /**
     * Id stored by onLiveActivity and passed to goActivityDetail when the live-activity dialog's
     * positive button is pressed.
     */
    private int activityId;


    /**
     * Legacy single-file path: it always uses REQ_FILE_PICKER, so the chosen image is compressed
     * and cropped before it reaches mUploadMessage; acceptType is not used.
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMessage = uploadMsg;
        selectImg(REQ_FILE_PICKER);
    }

    /**
     * When H5Config.uploadImgNeedCut equals "need", one image goes through the compress-and-crop
     * path; otherwise code 518 compresses every selected image and returns them all uncropped.
     * Because equals is called on the field, it must not be null here.
     */
    @Override
    public void showFileChooserCallBack(ValueCallback<Uri[]> uploadMsg) {
        mUploadCallbackAboveL = uploadMsg;
        if (H5Config.uploadImgNeedCut.equals("need")) {
            selectImg(REQ_FILE_PICKER);
        }else{
            selectImg(518);
        }
    }

    /**
     * Chrome client that receives this activity as its file-chooser callback and a VideoImpl for
     * full-screen video.
     */
    private MyWebChromeClient mChromeClient;

    /**
     * Fixed configuration from which all H5 URLs, the mall host, the default tab index and
     * isNewVersion are read.
     */
    private final H5Config h5Config = H5Config.VERSION_TEST_KJ;

    /**
     * Cleared once a home page finishes loading or an HTTP error arrives; isDismissLoading only
     * hides the dialog when both this flag and isUserLoad are false.
     */
    private boolean isFirstLoadH5 = true;
    /**
     * Set by the error callbacks and reset to false at the end of every completed onPageFinished.
     */
    protected boolean isLoadError;

    /*
    是否仍在等待用户车辆数据加载
     */
    private boolean isUserLoad = true;

    private boolean isCarChoose = false;

    /*
    是否给h5页面注入用户登录信息
     */
    private boolean sendH5IsLogin = true;

    /*
   记录注入用户信息的次数
    */
    private int sendH5Count = 0;

    /**
     * Starts MainActivity. FLAG_ACTIVITY_NEW_TASK is added only when the context is not an
     * Activity, because Android requires it when starting an activity from a non-activity context.
     */
    public static void actionStart(Context context) {
        Log.d("--actionStart", "");
        Intent intent = new Intent(context, MainActivity.class);
        if (!(context instanceof Activity)) {
            Log.d("notinstanceofActivity", context.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Log.e("MainActivity", SPUtil.getString("APP_USER_ID", ""));
        Log.e("MainActivityUUID", SPUtil.getString("UUID", ""));
        Log.e("MainActivityNo", Config.getNo());
        SPUtil.getString("UUID", "");
        // The alias sequence number is the current time in milliseconds narrowed to int, which
        // keeps only the low 32 bits and can therefore be negative; the same pattern appears in
        // onInit, onCreate and onPageFinished.
        JPushInterface.setAlias(context, (int) (new Date().getTime()), Config.getNo());
        context.startActivity(intent);
    }

    /**
     * In a new-version configuration the bar, once visible, stays visible: for example, with
     * isNewVersion true and the bar showing, showBottomNavibar(false) returns without hiding it.
     */
    private void showBottomNavibar(boolean visible) {
        if (h5Config.isNewVersion() && llyNavi.getVisibility() == View.VISIBLE) {
            return;
        }
        llyNavi.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * If an upgrade was flagged and an APK download flag is set, the download flag is consumed;
     * only when the stored target version equals "1.3.2" is the upgrade treated as done, reported
     * to the presenter and its download cache deleted. Otherwise an automatic check runs, and
     * false means ignored versions are skipped in showUpgradeDialog.
     */
    private void checkUpgradeVersion() {
        if (SPVersion.getHasUpgradle() && SPVersion.getDownApkFlag()) {
            SPVersion.saveDownApkFlag(false);
            // When the target version differs, the upgrade flag stays set and no new check runs on
            // this start.
            if ("1.3.2".equals(SPVersion.getTargetVersionName())) {
                SPVersion.putHasUpgradle(false);
                mPresenter.upgradeVersionResult();
                FileUtils.deleteDir(CacheUtils.getDownloadCache());
            }
        } else {
            mPresenter.checkUpgradeVersion(false);
        }
    }

    /**
     * Builds the screen in a fixed order: the WebView is created before initWebView configures it
     * and before it is added to fl_browser, and fragmentManager is set before any showFragmentPage
     * call can run.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onInit(Bundle savedInstanceState) {
        ARouter.getInstance().inject(this);
        AppManager.getInstance().finishOtherAllActivity();
        mWebView = new WebView(getApplicationContext());
        // Vehicle list request whose answer arrives in onVehicleResult, which clears isUserLoad
        // and sends user info to the page.
        mPresenter.getVehicleList(com.quarero.newRetail.constant.Config.getNo(),
                com.quarero.newRetail.constant.Config.getTspId(),
                com.quarero.newRetail.constant.Config.getUid3A(),
                com.quarero.newRetail.constant.Config.getMobile());
        initWebView(mWebView);
        flBrowser.addView(mWebView);
        carnetFragment = new LightTruckFragment();
        fragmentManager = getSupportFragmentManager();
        // An AdsBean extra means the activity was opened for an ad, so only its detail page loads;
        // loadContent is then skipped, which leaves mallHost empty and does not start the
        // Bluetooth chain.
        if (getIntent().getSerializableExtra("adsBean") != null) {
            AdsBean bean = (AdsBean) getIntent().getSerializableExtra("adsBean");
            synctoAdsDetail(bean.getUrl(), bean.getBType(), bean.getBannerUid());
        } else {
            loadContent();
        }

        initWebViewListener();

        SPUtil.getString("UUID", "");
        Log.e("MainInit", com.quarero.newRetail.constant.Config.getNo());
        JPushInterface.setAlias(this, (int) (new Date().getTime()), com.quarero.newRetail.constant.Config.getNo());
        initXpush();
        checkUpgradeVersion();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    /**
     * Passes this activity both as the context and as the MainView that receives results.
     */
    @Override
    protected MainPresenter bindPresenter() {
        return new MainPresenter(this, this);
    }

    /**
     * Logged-in users get the configured default tab, and the Bluetooth key chain starts unless it
     * has already been authorized. Logged-out users get the discover URL loaded directly,
     * bypassing loadTab, so currentTabIndex keeps its previous value.
     */
    private void loadContent() {
        initMallHost();
        if ((boolean) SPUtil.getObject("APP_LOGIN", false)) {
            // Checking the favourite-car button also fires onCheckedChanged, which calls
            // loadTab(3) itself before the explicit loadTab below runs.
            if (3 == h5Config.getIndexDefault()) {
                rbFavoriteCar.setChecked(true);
                rbDiscover.setChecked(false);
            }
            loadTab(h5Config.getIndexDefault());
            // Message 0 begins the init, login and authenticator sequence handled by blueHandler.
            if (!isBlueAuthSuccess) {
                blueHandler.sendEmptyMessage(0);
            }

        } else {
            mWebView.loadUrl(h5Config.getDiscover());
        }
        // Sent on every call, in addition to the point that loadTab records for the chosen tab.
        mPresenter.sendStatisticsPoint("home-discovery");
    }

    /**
     * Mall login URL built by initMallHost; it stays empty until that method runs, and loadTab(4)
     * loads whatever it holds.
     */
    private String mallHost = "";

    /**
     * The token is the lowercase MD5 hex of "JAC" + uid + mobile + userName + "APP"; for uid "7",
     * mobile "m" and name "n" the hashed text is "JAC7mnAPP". The same three values are added in
     * plain form as query parameters.
     */
    private void initMallHost() {
        String token = EncryptUtils.encryptMD5ToString(
                "JAC" +
                        com.quarero.newRetail.constant.Config.getUid3A() +
                        com.quarero.newRetail.constant.Config.getMobile() +
                        com.quarero.newRetail.constant.Config.getUserName() +
                        "APP").toLowerCase();
        // Only old-version configurations get the "#/mall" fragment appended; new versions use the
        // authLogin URL as it stands.
        mallHost = h5Config.getMallHost()
                + "/app/authLogin?"
                + "uid=" + com.quarero.newRetail.constant.Config.getUid3A()
                + "&mobile=" + com.quarero.newRetail.constant.Config.getMobile()
                + "&userName=" + com.quarero.newRetail.constant.Config.getUserName()
                + "&token=" + token
                + (h5Config.isNewVersion() ? "" : "#/mall");
        Log.d("传递给商城的url", h5Config.getMallHost());
    }


    /**
     * Last tab passed to loadTab or set by gotoMyIndex; CustomWebViewClient uses the value 4 to
     * choose the mall Referer.
     */
    private int currentTabIndex;

    /**
     * Maps tab indexes 1 to 5 to the discover, smart, love-car, mall and my pages, and records a
     * statistics point for each. An index outside 1 to 5 loads nothing but still runs appLog(),
     * records "home-discovery" and updates currentTabIndex.
     */
    private void loadTab(int index) {
        String url = h5Config.getH5Host();
        String pointName = "home-discovery";
        switch (index) {
            case 1:
                url = h5Config.getDiscover();
                pointName = "home-discovery";
                sendH5IsLogin = true;
                mWebView.loadUrl(url);
                break;
            case 2:
                url = h5Config.getSmart_wit();
                pointName = "home-smart";
                sendH5IsLogin = true;
                mWebView.loadUrl(url);
                break;
            case 3:
                url = h5Config.getLovecar();
                mWebView.loadUrl(url);
                pointName = "home-icar";
                sendH5IsLogin = true;
                break;
            // The mall page must not get the isLogin injection, so sendH5IsLogin is turned off and
            // the count reset; every other tab turns the injection back on.
            case 4:
                url = mallHost;
                Log.d("传递给商城的url", h5Config.getMallHost());
                pointName = "home-mall";
                sendH5IsLogin = false;
                sendH5Count = 0;
                mWebView.loadUrl(url);
                break;
            case 5:
                url = h5Config.getMy();
                pointName = "home-mine";
                sendH5IsLogin = true;
                mWebView.loadUrl(url);
                break;
        }
        // loadUrl is asynchronous, so appLog() runs in whichever document is loaded at this
        // moment, not in the page just requested; the check only skips the call when the URL is
        // empty, for example a mall tab before initMallHost has run.
        if (!TextUtils.isEmpty(url)) {
            loadJavascript("appLog()");
        }
        mPresenter.sendStatisticsPoint(pointName);
        currentTabIndex = index;
    }

    /**
     * Public entry to the same tab loading, for callers outside this class.
     */
    public void reloadTab(int index) {
        loadTab(index);
    }


    /**
     * JPush is initialised before the alias is set. EventBus registration is guarded because
     * registering the same subscriber twice throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        JPushInterface.setAlias(this, (int) (new Date().getTime()), Config.getNo());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Created here because showProgressDialog dereferences adDialog; without it, any progress
        // dialog shown before advertisingDialog runs would throw.
        if (adDialog == null) {
            adDialog = new AdvertisingDialog(this);
        }

        mPresenter.getAllCar(TAG);
        mPresenter.getDefaultBlueToothVehicle(TAG);

        testPage();
        // With no network but a stored control VIN, the dialog offers to open the digital-key
        // screen through ARouter, passing that VIN.
        if (!NetworkUtils.isConnected(mContext) && !TextUtils.isEmpty(SPUtil.getString("CONTROL_APP_VIN", ""))) {
            // 没有网络
            final String blueVin = SPUtil.getString("CONTROL_APP_VIN", "");
            dialog = new TipDialog.Builder(mContext)
                    .setTitle("无网络连接")
                    .setMessage("是否跳转数字钥匙？")
                    .setPositiveTitle("确认")
                    .setNegativeTitle("取消")
                    .setOnNegativeListener(new TipDialog.OnCancelListener() {
                        @Override
                        public void cancel(TipDialog tipDialog) {
                            tipDialog.dismiss();
                        }
                    })
                    .setOnPositiveListener(new TipDialog.OnConfirmListener() {
                        @Override
                        public void confirm(TipDialog tipDialog) {
                            tipDialog.dismiss();
                            ARouter.getInstance()
                                    .build("/new_retail/BluetoothDigitalKeyActivity")
                                    .withString("vin", blueVin)
                                    .navigation();
                        }
                    }).build();
            dialog.show();
        }

        // The touch listener consumes every touch on the group while the static clickcount equals
        // exactly 5, which blocks manual tab changes until onCheckedChanged moves the count off 5.
        RadioGroup rgNavi = findViewById(R.id.rg_navi);
        rgNavi.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (clickcount == 5) {
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Makes mActionbar the status-bar placeholder, with dark icons and keyboard resize mode;
     * new-version configurations also size that view to the status-bar height.
     */
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        /* 初始化顶部状态栏 */
        mImmersionBar.statusBarView(mActionbar)
                .statusBarDarkFont(true, 0.2f)
                .keyboardEnable(true)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                .addTag(STATUS_BAR_TAG)
                .init();
        if (h5Config.isNewVersion()) {
            setActionbarParams();
        }
    }

    /**
     * 设置ActionBar参数
     */
    private void setActionbarParams() {
        /* 获取状态栏高度 */
        int statusBarHeight = BarUtils.getStatusBarHeight(this);
        // A height below 1 means none was found, so the view keeps its layout height.
        if (statusBarHeight < 1) {
            return;
        }
        /* 设置参数 */
        BarUtils.setViewHeightParam(mActionbar, statusBarHeight);
    }

    /**
     * Hides any Android2Js dialog, then checks whether the activity was opened from a push
     * notification. A custom-content JSON with msgId is forwarded to go2Message as four
     * single-quoted strings; for example {"msgId":"9","msgType":"2"} gives
     * go2Message('9','2','',''). A missing msgType throws inside the try and is only printed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != Android2Js.getInstance())
            Android2Js.getInstance().hideDialog();
        // Paired with XGPushManager.onActivityStoped in onPause.
        XGPushClickedResult click = XGPushManager.onActivityStarted(MainActivity.this);
        if (click != null) {
            String customContent = click.getCustomContent();
            if (!TextUtils.isEmpty(customContent)) {
                try {
                    JSONObject jo = new JSONObject(customContent);
                    if (!jo.isNull("msgId")) {
                        loadJavascript("go2Message('" + jo.getString("msgId") + "','" + jo.getString("msgType")
                                + "','" + (!jo.isNull("commentType") ? jo.getString("commentType") : "") + "','"
                                + (!jo.isNull("readId") ? jo.getString("readId") : "") + "')");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Timber.tag(TAG).w(customContent);
            }
        }
    }

    /**
     * Pairs with the onActivityStarted call made in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        XGPushManager.onActivityStoped(this);
    }

    /**
     * EventBus is unregistered first so that no event reaches a WebView that is being cleared. The
     * WebView is cleared before it is removed from fl_browser, and super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (null != mWebView) {
            mWebView.setVisibility(View.GONE);
            WebLifecycleUtils.clearWebView(mWebView);
        }
        flBrowser.removeAllViews();


        if (null != mLocationClient) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }

        // mTimer is assigned only in advertisingDialog, which also assigns tvTimer, so a non-null
        // timer means tvTimer is set too.
        if (null != mTimer) {
            mTimer.cancel();
            tvTimer.setText("0秒");
        }
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Removes the compressed and cropped images kept for uploads.
        FileUtils.deleteDir(CacheUtils.getImageCompressCache());

        super.onDestroy();
    }

    /**
     * Configures the single WebView. The cache mode is chosen once, from connectivity at creation
     * time. File access is off while JavaScript, DOM storage, databases and geolocation are on,
     * and the Android2Js bridge is exposed to pages as window.js2android.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView(WebView mWebView) {
        WebSettings ws = mWebView.getSettings();
        // When offline, cached content is used even if it has expired, so pages seen earlier can
        // still open.
        if (NetworkUtils.isConnected(getApplicationContext())) {
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Needed for every loadJavascript call and for the js2android bridge.
        ws.setJavaScriptEnabled(true);//支持js
        //禁止访问文件
        ws.setAllowFileAccess(false);
        ws.setSavePassword(false);
        // 不支持缩放
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);

        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //https 页面可加载 http 图片等被动内容，但不加载 http 脚本（页面有原生接口）
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Images load automatically only on KitKat and later; onPageStarted and onPageFinished
        // still block and unblock network images for each page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ws.setLoadsImagesAutomatically(true);
        } else {
            ws.setLoadsImagesAutomatically(false);
        }
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setDefaultTextEncodingName("utf-8");//设置编码格式
        ws.setDefaultFontSize(16);
        ws.setMinimumFontSize(12);
        ws.setGeolocationEnabled(true);//开启地理定位

        ws.setDomStorageEnabled(true);
        //启动或者禁用Web数据库
        ws.setDatabaseEnabled(true);

        // Geolocation and Web SQL data share the AgentWebConfig cache directory.
        String appcachePath = AgentWebConfig.getCachePath(mWebView.getContext());
        Timber.tag(TAG).w("WebView appcache:%s", AgentWebConfig.getCachePath(mWebView.getContext()));
        ws.setGeolocationDatabasePath(appcachePath);
        ws.setDatabasePath(appcachePath);
        // Passing this as the callback routes file inputs to openFileChooserCallBack and
        // showFileChooserCallBack.
        mChromeClient = new MyWebChromeClient(this, new VideoImpl(MainActivity.this, mWebView), this);
        mWebView.setWebChromeClient(mChromeClient);
        mWebView.setWebViewClient(new CustomWebViewClient());

        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Android2Js.init must run before getInstance is registered as the interface; otherwise
        // the bridge object would not exist yet.
        Android2Js.init(this, mWebView);  //接口初始化
        //js 注入
        mWebView.addJavascriptInterface(Android2Js.getInstance(), "js2android");

    }

    /**
     * 加载javascript
     *
     * @param js javascript
     */
    public void loadJavascript(final String js) {
        // Before KitKat the script runs through a javascript: URL. Later versions use
        // evaluateJavascript, where the kept "javascript:" prefix is read as a JavaScript label,
        // so the code after it still runs; the returned value is only logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:" + js);
        } else {
            mWebView.evaluateJavascript("javascript:" + js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Timber.tag("evaluateJavascript() ").w(js + " :" + value);
                }
            });
        }
    }

    private static final String STATUS_BAR_TAG = "JACBar";

    /**
     * Static, so the click timing and count survive when the activity is recreated;
     * onCheckedChanged and the touch listener in onCreate share them.
     */
    private static long lastClickTime = 0;
    private static int clickcount = 0;

    /**
     * A button tagged "true" was checked by onPageFinished to follow the page, so the tag is
     * cleared and nothing reloads. The listener runs for the button being unchecked as well as for
     * the one being checked, and both calls count. Changes less than 1000 ms apart increase
     * clickcount; a slower change resets it while it is below 5, and once it reaches 5 only a gap
     * longer than 5000 ms resets it.
     */
    @OnCheckedChanged({R.id.rb_discover, R.id.rb_friend, R.id.rb_surprise, R.id.rb_favorite_car, R.id.rb_my})
    void onCheckedChanged(CompoundButton compoundButton) {
        if (compoundButton.isChecked() && compoundButton.getTag() != null && compoundButton.getTag().equals("true")) {
            compoundButton.setTag(null);
            return;
        }
        //统计连续快速点击次数
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            clickcount++;
        }
        else if (clickcount < 5) {
            clickcount = 0;
        } else if (System.currentTimeMillis() - lastClickTime > 5000) {
            clickcount = 0;
        }

        lastClickTime = System.currentTimeMillis();
        // Only the newly checked button loads a tab. The favourite-car branch leaves the fragment
        // container as it is, while the other tabs switch back to the WebView.
        if (compoundButton.isChecked()) {
            if (compoundButton.getId() == R.id.rb_discover) {
                loadTab(1);
                showFragmentPage(false);
            } else if (compoundButton.getId() == R.id.rb_friend) {
                loadTab(2);
                showFragmentPage(false);
            } else if (compoundButton.getId() == R.id.rb_favorite_car) {
                loadTab(3);
            } else if (compoundButton.getId() == R.id.rb_surprise) {
                loadTab(4);
                showFragmentPage(false);
            } else if (compoundButton.getId() == R.id.rb_my) {
                loadTab(5);
                showFragmentPage(false);
            }
        }
    }

    /**
     * Looks up rg_navi again and re-enables every child; disableRadioGroup is its counterpart.
     */
    public void enable() {
        RadioGroup rgNavi = findViewById(R.id.rg_navi);
        enableRadioGroup(rgNavi);
    }

    public void enableRadioGroup(RadioGroup radioGroup) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(true);
        }
    }

    public void disableRadioGroup(RadioGroup radioGroup) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * Swaps the visibility of the two containers. The fragment is added on first use and only
     * shown afterwards, and it is hidden only when it is both added and visible.
     */
    public void showFragmentPage(boolean isShowFragment) {
        flBrowser.setVisibility(isShowFragment ? View.GONE : View.VISIBLE);
        flContainer.setVisibility(isShowFragment ? View.VISIBLE : View.GONE);
        if (isShowFragment) {
            // commitNowAllowingStateLoss applies the change at once and does not throw if the
            // activity state has already been saved.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (carnetFragment.isAdded()) {
                fragmentTransaction.show(carnetFragment);
            } else {
                fragmentTransaction.add(R.id.fl_container, carnetFragment);
            }
            fragmentTransaction.commitNowAllowingStateLoss();
        } else if (carnetFragment.isAdded() && carnetFragment.isVisible()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(carnetFragment);
            fragmentTransaction.commitNowAllowingStateLoss();
        }
    }

    /**
     * Dispatches every activity result by request code. Each branch either calls a page function
     * through loadJavascript or answers the pending file-chooser callback.
     */
    @SuppressLint("CheckResult")
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded first so that share and login results reach UMShareAPI whatever the request
        // code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Log.d("选图", JSON.toJSONString(data));
        Log.d("requestCode", requestCode + "");
        // Codes 514 and 515 only notify the page when data is present; with null data they match
        // no other branch and nothing happens.
        if (null != data && 514 == requestCode) {
            Log.d("requestCode", "1看进入那个");
            loadJavascript("toNow()");
        } else if (null != data && 515 == requestCode) {
            Log.d("requestCode", "2看进入那个");
            loadJavascript("getPictureList()");
        }
        /*h5*/
        else if (requestCode == REQ_FILE_PICKER) {
            Log.d("requestCode", "3看进入那个");
            // Only the first selected path is used, even though the selector runs in multi mode.
            // No data, or an empty path, answers the chooser with null so the page's file input is
            // released.
            if (data != null) {
                List<String> selectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                String path = "";

                if (selectPath != null && selectPath.size() > 0) {
                    path = selectPath.get(0);
                }

                if (!TextUtils.isEmpty(path)) {
                    showProgressDialog();
                    // The compressed copy goes to the external storage root, named by the current
                    // milliseconds, for example <root>/123.jpg.
                    String outputPath = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".jpg";
                    String finalPath = path;
                    // BitmapFactory.decodeFile returns null when the file cannot be decoded; the
                    // result of BitmapCompressUtil then decides whether cropping follows or the
                    // chooser is answered with null through fail.
                    BitmapCompressUtil.compressBmpToFile(BitmapFactory.decodeFile(path), new File(outputPath), new BitmapCompressUtil.CallBack() {
                        @Override
                        public void success(String resultPath) {
                            dismissProgressDialog();
                            LogUtil.e("compress", "" + new File(finalPath).length());
                            LogUtil.e("compress", "" + new File(resultPath).length());
                            clipImage(resultPath);
                        }

                        @Override
                        public void success() {
                            dismissProgressDialog();

                        }

                        @Override
                        public void fail(String reason) {
                            dismissProgressDialog();
                            uploadImage2WebView(null);
                        }
                    });
                } else {
                    uploadImage2WebView(null);
                }
            } else {
                uploadImage2WebView(null);
            }
        } else if (requestCode == REQ_CLIP_IMAGE) {
            Log.d("requestCode", "4看进入那个");
            // A cancelled crop delivers null data, which uploadImage2WebView turns into a null
            // answer.
            uploadImage2WebView(data);
        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            Log.d("requestCode", "5看进入那个");
            // A scan with no contents shows a failure toast; otherwise the text is handed to
            // getStatus as a JavaScript literal built by toJsArgument.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                if (result.getContents() == null) {
                    ToastUtils.showShort("扫描失败");
                } else {
                    // Passing the text through toJsArgument keeps quotes or brackets inside the
                    // scan from changing the shape of the call.
                    loadJavascript("getStatus(" + toJsArgument(result.getContents()) + ")");
                }
            }
        } else if (requestCode == Android2Js.WEBVIEW_CODE) {
            Log.d("requestCode", "6看进入那个");
            // The uid is added without quotes, so the page receives whatever JavaScript token its
            // text forms; for example all digits arrive as a number.
            loadJavascript("getParams(" + Config.getUid3A() + ")");
        }

        else if (requestCode == 516 || requestCode == 517) {
            Log.d("requestCode", "7看进入那个");
            if (data != null) {
                List<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                String path = "";
                if (paths != null && paths.size() > 0) {
                    path = paths.get(0);
                }
                if (!TextUtils.isEmpty(path)) {
                    LogUtil.v(TAG, "获取图片成功,准备提交H5==》" + path);
                    JsonObject json = new JsonObject();
                    // Code 516 sends type "0" and 517 sends "1". If the file cannot be read,
                    // imageToBase64 returns null and Gson writes "img":null.
                    json.addProperty("type", requestCode == 516 ? "0" : "1");
                    json.addProperty("img", imageToBase64(path));
                    loadJavascript("UploadNegative(" + json + ")");
                }
            }
        }
        else if (518 == requestCode) {
            Log.d("requestCode", "8看进入那个");
            showProgressDialog();
            // The progress dialog is shown before the check, so both the compress callbacks and
            // the else branch have to dismiss it.
            if (data != null && data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT) != null) {
                List<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                for (int i = 0; i < paths.size(); i++) {
                    LogUtil.e("compressMulti", "" + new File(paths.get(i)).length());
                }
                List<String> compressResult = new ArrayList<>();
                // Sized to the selection. If compressMultiBmpToFile returns fewer files than were
                // selected, the remaining entries stay null.
                Uri[] finalResults = new Uri[paths.size()];
                BitmapCompressUtil.compressMultiBmpToFile(paths, compressResult, new BitmapCompressUtil.CallBack() {
                    @Override
                    public void success(String path) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void success() {
                        dismissProgressDialog();
                        for (int i = 0; i < compressResult.size(); i++) {
                            LogUtil.e("compressMulti", "" + new File(compressResult.get(i)).length());
                        }
                        for (int i = 0; i < compressResult.size(); i++) {
                            finalResults[i] = Uri.fromFile(new File(compressResult.get(i)));
                            LogUtil.e(TAG,"paths "+i+" "+finalResults[i]);
                        }


                        // The array callback gets every compressed Uri, while the legacy callback
                        // gets only the first one.
                        if (mUploadCallbackAboveL != null) {
                            mUploadCallbackAboveL.onReceiveValue(finalResults);
                            mUploadCallbackAboveL = null;
                        }
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(finalResults[0]);
                            mUploadMessage = null;
                        }
                    }

                    @Override
                    public void fail(String reason) {
                        dismissProgressDialog();
                        uploadImage2WebView(null);
                    }
                });
            } else {
                // No selection answers whichever callback is pending with null, so the page's file
                // input can be used again.
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                Log.d("requestCode", "9看进入那个");
                dismissProgressDialog();
            }


        }
    }

    /**
     * Parses the trimmed text once and, if it is a single object, array, number or boolean with
     * nothing after it, returns its JSON text; anything else is returned as a quoted JSON string.
     * Examples: {"a":1} stays an object, 42 stays a number, abc becomes "abc", and 1 2 is quoted
     * because input remains after the first value. null and "x" parse to types not listed, so they
     * are quoted as well.
     */
    private static String toJsArgument(String contents) {
        try {
            JSONTokener tokener = new JSONTokener(contents.trim());
            Object value = tokener.nextValue();
            // more() does not skip whitespace, which is why the text is trimmed before parsing.
            if (!tokener.more() && (value instanceof JSONObject || value instanceof JSONArray
                    || value instanceof Number || value instanceof Boolean)) {
                return value.toString();
            }
        } catch (JSONException e) {
            // 非JSON内容按字符串传递
        }
        // Also reached for empty text, where nextValue throws, giving "".
        return JSONObject.quote(contents);
    }

    /**
     * 读取图片文件并转换为Base64字符串
     * @param path  图片路径
     * @return String字符串
     */
    public static String imageToBase64(String path) {
        // An empty or null path returns null without touching the file system.
        if(TextUtils.isEmpty(path)) {
            return null;
        }
        // 文件输入流
        InputStream inputStream = null;
        try {
           // The whole file is read with one read call into a buffer sized by available(). Any
           // exception returns null after the stream is closed. NO_CLOSE only affects Base64
           // streams, so encodeToString keeps the default line breaks and padding.
           inputStream = new FileInputStream(path);
            // 声明字节数组
            byte[] data = new byte[inputStream.available()];
            // 读取图片字节数组流
            inputStream.read(data);
            // 对字节数组Base64编码
            return Base64.encodeToString(data, Base64.NO_CLOSE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * Asks the system cropper for a 1:1 image of 320 by 320 pixels. The bitmap comes back in the
     * extras under "data", and the output file is named in clipImageName. The compress cache is
     * cleared first, removing earlier crop outputs.
     */
    private void clipImage(String path) {
        Uri inUri = Uri.fromFile(new File(path));
        FileUtils.deleteDir(CacheUtils.getImageCompressCache());
        Intent target = new Intent("com.android.camera.action.CROP");
        //设置所剪切的图片资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            target.setDataAndType(FileProvider.getUriForFile(this, getApplicationInfo().packageName + ".fileProvider", new File(path)), "image/*");
        } else {
            target.setDataAndType(inUri, "image/*");
        }

        // 可以截取
        target.putExtra("crop", "true");
        // X方向上的比例
        target.putExtra("aspectX", 1);
        // Y方向上的比例
        target.putExtra("aspectY", 1);
        // 剪切图片的宽度
        target.putExtra("outputX", 320);
        // 剪切图片的高度
        target.putExtra("outputY", 320);
        // return-data makes the cropper put the bitmap in the result extras, which
        // uploadImage2WebView writes to the file.
        target.putExtra("return-data", true);

        // Millisecond-stamped name in the compress cache, for example avatar_123.jpg, rebuilt by
        // name in uploadImage2WebView.
        clipImageName = String.format(Locale.getDefault(), "avatar_%d.jpg", TimeUtils.getNowTimeMills());
        File clipImage = new File(CacheUtils.getImageCompressCache(), clipImageName);
        target.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(clipImage));
        target.putExtra("circleCrop", true);
        target.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(target, REQ_CLIP_IMAGE);
    }

    /**
     * With data present, the crop file path is taken from clipImageName and, if extras exist, the
     * returned "data" bitmap is written there as JPEG. Null data leaves the path empty, so the
     * pending callback receives null. Only one callback is answered, the array form first, and it
     * is then cleared.
     */
    private void uploadImage2WebView(Intent data) {
        String newPath = "";
        if (data != null) {
            Bundle extras = data.getExtras();
            // The path is set even when extras are null, so the page then receives whatever file
            // the cropper itself wrote there.
            File clipImage = new File(CacheUtils.getImageCompressCache(), clipImageName);
            newPath = clipImage.getAbsolutePath();
            if (extras != null) {
                FileUtils.writeFileFromIS(newPath, ImageUtils.bitmap2InputStream(extras.getParcelable("data"), Bitmap.CompressFormat.JPEG), false);
            }
        }
        Uri[] results = null;
        Uri imageUri = null;
        if (!TextUtils.isEmpty(newPath)) {
            imageUri = Uri.fromFile(new File(newPath));
        }

        if (mUploadCallbackAboveL != null) {
            results = imageUri == null ? null : new Uri[]{imageUri};
            mUploadCallbackAboveL.onReceiveValue(results);

            mUploadCallbackAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(imageUri);
            mUploadMessage = null;
        }
    }

    /**
     * Opens the multi-image selector with a camera entry; the choice returns to onActivityResult
     * with reqCode.
     */
    private void selectImg(int reqCode) {
        Log.d("selectImg",reqCode+"看进入那个");
        MultiImageSelector.create()
                .showCamera(true)
                .multi()
                .start(this, reqCode);
    }


    /**
     * Static time of the last back press that showed the exit toast.
     */
    private static long backClickTime;

    /**
     * On a home URL, a first press shows a toast and a second press within INTERVAL exits; for
     * example presses at 0 and 300 ms exit, while presses at 0 and 800 ms show the toast again.
     * Elsewhere it goes back in WebView history when possible; super is never called, so back
     * alone never finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (RegexUtil.isHomeUrl(mWebView.getUrl())) {
            if (System.currentTimeMillis() - backClickTime > INTERVAL) {
                backClickTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            } else {
                AppUtils.exitApp();
            }
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        }
    }


    /**
     * Posts to the UI thread so it can be called from any thread. check fires onCheckedChanged,
     * which loads tab 5 unless the button carries the "true" tag.
     */
    public void gotoMyIndex() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rgNavi.check(R.id.rb_my);
                currentTabIndex = 5;
            }
        });
    }

    /**
     * Changes the view directly without posting, so it must be called on the UI thread, as must
     * seeTagBar.
     */
    public void missTabBar() {
        rgNavi.setVisibility(View.GONE);
    }

    public void seeTagBar() {
        rgNavi.setVisibility(View.VISIBLE);
    }

    /**
     * Each case posts a check of the matching button, which loads that tab through
     * onCheckedChanged; an index outside 1 to 5 does nothing.
     */
    public void changeTagBar(int index) {
        switch (index) {
            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rgNavi.check(R.id.rb_discover);
                    }
                });

                break;
            case 2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rgNavi.check(R.id.rb_friend);
                    }
                });

                break;
            case 3:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rgNavi.check(R.id.rb_favorite_car);
                    }
                });

                break;
            case 4:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rgNavi.check(R.id.rb_surprise);
                    }
                });

                break;
            case 5:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rgNavi.check(R.id.rb_my);
                    }
                });

                break;
        }
    }


    private void sendH5UserInfo() {
        if (sendH5IsLogin) {
            // Runs only while sendH5IsLogin is on, so the mall page never receives it. It is
            // called from onPageFinished and onVehicleResult, so a page can receive isLogin more
            // than once.
            String num = SPUtil.getString("APP_NO", "");
            boolean login = (boolean) SPUtil.getObject("APP_LOGIN", false);
            //有登录信息，但是返回是空，需要登录
            if (TextUtils.isEmpty(num) && login) {
                // A stored login flag with an empty APP_NO counts as an inconsistent session, so
                // Android2Js is asked to log in instead of sending user info.
                Android2Js.getInstance().login();
            } else {
                loadJavascript("isLogin(" + Android2Js.getInstance().getUserInfo() + ")");
                sendH5Count++;
            }
        }
    }

    /**
     * Ends the session in order: the key SDK logs out (both results are ignored), SDK user data
     * and Config are cleared, the Bluetooth flag is reset so loadContent restarts the chain, the
     * page is told isLogin(null), and the push account read from APP_NO is unbound.
     */
    public void logout() {

        BlueControlHelpUtils.getInstance().logoutSdk(new BlueSdkListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(KPPException e) {

            }
        });

        // Cleared right after logoutSdk is requested, without waiting for its callback.
        BlueControlHelpUtils.getInstance().cleanUserDataSdk();
        Config.clear();
        isBlueAuthSuccess = false;
        loadJavascript("isLogin(null)");

        // 退出登录，反注册推送
        String account = SPUtil.getString("APP_NO", "");
        XGPushManager.delAccount(this.getApplication(), account, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Timber.tag("TPush").w("解绑账号成功，设备token为：%s，账号：%s", data, account);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Timber.tag("TPush").w("解绑账号失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }

    /**
     * 清除缓存
     */
    private void clearWebCache() {
        // Uses the WebView-aware overload while the WebView exists, and the context-only one
        // otherwise.
        if (mWebView != null) {
            AgentWebUtils.clearWebViewAllCache(this, mWebView);
        } else {
            AgentWebUtils.clearWebViewAllCache(this);
        }
    }

    /**
     * Not shown while the advertising dialog is visible, so the loading dialog never covers the
     * splash; relies on onCreate having created adDialog.
     */
    @Override
    public void showProgressDialog() {
        if (!adDialog.isShowing()){
            showProgressDialog(getString(com.quarero.app.common.R.string.data_loading));
        }
    }

    /**
     * Same rule as showProgressDialog, with a single space as the message.
     */
    @Override
    public void showProgressDialogNoCharacter() {
        if (!adDialog.isShowing()){
            showProgressDialog(" ");
        }
    }

    /**
     * Dismisses only after both the vehicle result and the first home page have arrived, in either
     * order. For example, if the vehicle result comes first nothing happens; the later home-page
     * finish then dismisses.
     */
    public void isDismissLoading() {
        Timber.tag("isDismissLoading").w("isUserLoad:" + isUserLoad + "   isFirstLoadH5:" + isFirstLoadH5);
        if (!isUserLoad && !isFirstLoadH5) {
            dismissProgressDialog();
        }
    }

    /**
     * 封装重新登录的逻辑
     */
    private boolean isReLogin(int code) {
        // Logged-out users count as handled, so callers return without a toast apart from the one
        // exception in showContent.
        if (!(boolean) SPUtil.getObject("APP_LOGIN", false)) {
            return true;
        }
        // The offline code opens a re-login dialog whose positive button logs out, resets the H5
        // state and opens LoginActivity.
        if (Config.HTTP_OFF_LINE_CODE == code) {
            new ReLoginDialog(this)
                    .show(new ClickCallback() {
                        @Override
                        public void clickPositiveBtn() {
                            logout();
                            syncH5Info();
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * Requests the vehicle list again with the current Config values; onVehicleResult handles the
     * answer.
     */
    public void syncVehicleList() {
        mPresenter.getVehicleList(Config.getNo(),
                Config.getTspId(),
                Config.getUid3A(),
                Config.getMobile());
    }

    /**
     * Resets the page-facing login state after Config.clear(): isLogin injection is on again and
     * mallHost is rebuilt from the cleared values.
     */
    public void syncH5Info() {
        Config.clear();
        sendH5IsLogin = true;
        sendH5Count = 0;
        initMallHost();
    }

    /**
     * Used after the account changes: clears all web caches and stored QQ and WeChat
     * authorizations, resets H5 state, then opens the My page and hides the loading dialog.
     */
    public void syncMain() {
        clearWebCache();
        // authorization only deletes the stored OAuth; each result is logged.
        authorization(SHARE_MEDIA.QQ);
        authorization(SHARE_MEDIA.WEIXIN);
        syncH5Info();
        mWebView.loadUrl(h5Config.getMy());
        dismissProgressDialog();
    }

    //跳转到预约保养页面
    public void syncMainToAddMaintain(String url) {
        Log.e("消息来自那里",url);
        // Only the exact value "addMaintain" opens the appointment page; any other value just
        // hides the loading dialog.
        if ("addMaintain".equals(url)){

            mWebView.loadUrl(h5Config.h5Host + "/#/pages/service/appointment/addAppointment");
        }
        dismissProgressDialog();
    }

    /**
     * The ad type code picks the route: 80841001 opens a news detail with the banner id and user
     * number, 80841002 opens an activity detail, and 80841003 wraps an external URL in the outPage
     * view. 80841004 and unknown codes load nothing.
     */
    public void synctoAdsDetail(String url, int type, int uid) {
        if (type == 80841001) {
            Log.e("跳转页面", h5Config.h5Host + "/#/pages/discover/news/detail?id=" + uid + "&userId=" + Config.getNo());
            mWebView.loadUrl(h5Config.h5Host + "/#/pages/discover/news/detail?id=" + uid + "&userId=" + Config.getNo());
        } else if (type == 80841002) {
            mWebView.loadUrl(h5Config.h5Host + "/#/pages/activity/activityDetail/activityDetail?activityId=" + uid);
        } else if (type == 80841003) {
            // Only URLs beginning with one of the two fixed prefixes are wrapped, and the first
            // also has the mobile number appended; any other URL loads nothing.
            if (!TextUtils.isEmpty(url) && url.startsWith("https://www.guoshu-ai.com")) {
                mWebView.loadUrl(h5Config.h5Host + "/#/pages/outPage/outPageView?url" + url.concat(Config.getMobile()));
            } else if (!TextUtils.isEmpty(url) && url.startsWith("https://news.21-sun.com")) {
                mWebView.loadUrl(h5Config.h5Host + "/#/pages/outPage/outPageView?url" + url);
            }
        } else if (type == 80841004) {

        }
    }

    /**
     * Because the parameter type is Object, this sticky subscriber receives every posted event, on
     * the main thread; only three event types are acted on.
     */
    @Subscribe(priority = 0, sticky = true, threadMode = ThreadMode.MAIN)
    public void onResultEvent(Object event) {
        // A successful payment closes MultiPayModeActivity and tells the page to show the order
        // list.
        if (event instanceof OrderPayEvent) {
            if (((OrderPayEvent) event).isSuccess()) {
                AppManager.getInstance().finishActivity(MultiPayModeActivity.class);
                loadJavascript("goflowlist()");
            }
        } else if (event instanceof LoginEvent) {
            if (!((LoginEvent) event).isSuccess()) {
                Timber.tag("onResultEvent()").w("您的登录信息已过期或账号在其他手机上被登录");
                // 退出登录
                logout();
                // 同步H5信息
                syncH5Info();
            }
        } else if (event instanceof CommonEvent) {
            // Type 1000 marks the vehicles as synced in Config and requests the list again.
            if (((CommonEvent) event).getType() == 1000) {
                com.quarero.newRetail.constant.Config.hasSyncVehicle = true;
                syncVehicleList();
            }
        }
        // Every delivered event is removed from sticky storage, so it is not delivered again when
        // the activity registers anew.
        EventBus.getDefault().removeStickyEvent(event);
    }


    /**
     * When isReLogin handles the code, all toasts are suppressed except the exact latest-version
     * message; otherwise a non-empty message is shown when isShowToast asks for it.
     */
    @Override
    public void showContent(int code, String msg, boolean isShowToast) {
        if (isReLogin(code)) {
            if (isShowToast && "已是最新版本".equals(msg)) {
                ToastUtils.showShort(msg);
            }
            return;
        }
        if (isShowToast && (!TextUtils.isEmpty(msg))) {
            ToastUtils.showShort(msg);

        }
    }

    /**
     * The first result clears isUserLoad and may dismiss the loading dialog; every result then
     * sends user info to the page.
     */
    @Override
    public void onVehicleResult(int code, String msg, boolean isShowToast) {
        if (isUserLoad) {
            isUserLoad = false;
            isDismissLoading();
        }
        showContent(code, msg, isShowToast);
        sendH5UserInfo();
    }

    /**
     * Runs on a worker thread and only writes log lines.
     */
    @Override
    public void onTboxSuccess() {
        ThreadUtil.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    Timber.tag("onTboxSuccess()").w("Looper.myLooper() is no MainLooper");
                }
                try {
                    Timber.tag("onTboxSuccess()").w("执行 didSendRemoteAwakeRequest(true) :");
                } catch (Exception e) {
                    Timber.tag("onTboxSuccess()").w("didSendRemoteAwakeRequest(true) 执行失败 :");
                }
                Timber.tag("onTboxSuccess()").w("ending-- :");
            }
        });
    }

    /**
     * Stops when the code needs a re-login; otherwise it only writes log lines.
     */
    @Override
    public void onTboxFailure(int code, String msg) {
        if (isReLogin(code)) {
            return;
        }
        try {
            Timber.tag("onTboxFailure()").w("执行 didSendRemoteAwakeRequest(false) :");
        } catch (Exception e) {
            Timber.tag("onTboxFailure()").w("didSendRemoteAwakeRequest(false) 执行失败 :");
        }
        Timber.tag("onTboxFailure()").w("ending-- :");
    }

    /**
     * isManualCheck decides whether an ignored version is shown and whether the live-activity
     * request follows.
     */
    @Override
    public void onUpgradeVersion(VersionInfoResponse.DataBean bean, boolean isManualCheck) {
        showUpgradeDialog(bean, isManualCheck);
    }

    /**
     * An empty image URL means no live activity. Otherwise the image is preloaded and the dialog
     * shows 2500 ms later on the main looper, which gives the preload time to finish.
     */
    @Override
    public void onLiveActivity(LiveActivityResponse.DataBean response) {
        if (TextUtils.isEmpty(response.getImgUrl())) {
            return;
        }
        GlideImgManager.preload(mContext, response.getImgUrl());
        activityId = response.getActivityId();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showLiveActivityDialog(response.getImgUrl());
            }
        }, 2500);
    }

    /**
     * Stores the "data" array of the response as JSON text under "carList". Empty input, malformed
     * JSON or a missing array leaves the previous value in place.
     */
    @Override
    public void getCarListData(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray jsonArray = new JSONObject(data).getJSONArray("data");
                Timber.tag("xx").i("存入了 :" + jsonArray.toString());
                SPUtil.putString("carList", jsonArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A manual check, so the dialog appears even for a version the user chose to ignore.
     */
    public void checkVersion() {
        mPresenter.checkUpgradeVersion(true);
    }

    /**
     * Automatic checks skip a version equal to the ignored one; for example, with "2.0" ignored,
     * an automatic result of "2.0" shows nothing and so never triggers the live-activity request
     * below. bean.getVersionNumber must not be null.
     */
    private void showUpgradeDialog(VersionInfoResponse.DataBean bean, boolean isManualCheck) {
        String ignoreVersion = SPVersion.getIgnoreVersion();
        String versionNumber = bean.getVersionNumber();
        // 自动检查时跳过已忽略的版本
        if (!isManualCheck && versionNumber.equals(ignoreVersion)) {
            return;
        }
        // Both buttons of an automatically shown dialog go on to request the live activity, so its
        // popup follows the upgrade dialog.
        UpgradeDialog.Builder builder = new UpgradeDialog.Builder(mContext)
                .setCanCeledOnTouchOutSide(false)
                .setTitle("版本代号：")
                .setMessage("v" + versionNumber)
                .setNegativeButton("以后再说", (dialogInterface, which) -> {
                    // Later marks this version as ignored for future automatic checks only.
                    SPVersion.putIgnoreVersion(versionNumber);
                    if (!isManualCheck) {
                        mPresenter.getLiveActivityInfo();
                    }
                })
                .setHasCancel(true)
                .setCanBack(false)
                .setPositiveButton("立即更新", (dialogInterface, which) -> {
                    ToastUtils.showShort("正在下载...");
                    DownloadService.startDownload(MainActivity.this);
                    if (!isManualCheck) {
                        mPresenter.getLiveActivityInfo();
                    }
                });
        new UpgradeDialog(builder).show();
    }

    /**
     * The negative button has no text or action; the positive one opens the activity stored in
     * activityId.
     */
    private void showLiveActivityDialog(String imgUrl) {
        LiveActivityDialog.Builder builder = new LiveActivityDialog.Builder(mContext)
                .setCanCeledOnTouchOutSide(false)
                .setImageUrl(imgUrl)
                .setNegativeButton("", (dialogInterface, which) -> {
                })
                .setHasCancel(true)
                .setCanBack(false)
                .setPositiveButton("观看直播", (dialogInterface, which) -> loadJavascript("goActivityDetail(" + activityId + ")"));
        new LiveActivityDialog(builder).show();
    }


    /**
     * Handles navigation for the main WebView: caching interception, a guard against rapid
     * repeated redirects, hand-off of payment, intent and APK URLs to other apps, and the nav-bar
     * and loading-dialog state on page events.
     */
    protected class CustomWebViewClient extends WebViewClient {

        /**
         * Redirect guard state: the last URL seen and the time it last repeated, compared against
         * REDIRECT_TIME.
         */
        private String redirectLastUrl = null;
        private long redirectLastTime = 0;
        /**
         * Window in milliseconds within which a repeated identical URL is left to WebView.
         */
        private static final long REDIRECT_TIME = 50;

        /**
         * Both overloads let WebViewCacheInterceptorInst answer from its cache; a null return lets
         * WebView fetch the resource normally.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
        }

        /**
         * Every URL is handled here and true is returned, except a repeated identical URL inside
         * the guard window, which returns false and is left to WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // redirectLastTime changes only on a repeat, so the guard applies from the third
            // identical URL on. For example, URL a at 0 ms, again at 30 ms (proceeds and stores
            // 30), then again at 60 ms returns false.
            if (TextUtils.equals(url, redirectLastUrl)) {
                long now = System.currentTimeMillis();
                if (REDIRECT_TIME > (now - redirectLastTime)) {
                    LogUtils.e("interrupt redirect Url：" + url);
                    return false;
                }
                redirectLastTime = now;
                LogUtils.e("redirect Url：" + url);
            }
            redirectLastUrl = url;

            // The scheme is lowercased so the checks below match regardless of case, and a URL
            // without a scheme is not loaded here.
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme != null) {
                scheme = scheme.toLowerCase();
            }
            // An http or https URL is loaded here and, unless a branch below matches, loaded again
            // in the last branch with a Referer header.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                LogUtils.e("Web地址：" + url);
                mWebView.loadUrl(url);
            }

            // The two payment-app prefixes are opened through ACTION_VIEW, and a failure such as
            // no matching app is ignored.
            if (url.startsWith("alipays://platformapi/startApp?") || url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    // 未安装对应应用时忽略
                }
            } else if (url.contains("platformapi/startapp")) {
                // intent: URIs are parsed; with component and selector cleared and BROWSABLE
                // added, resolution goes only by action, data and categories, and only activities
                // that accept BROWSABLE match.
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (Exception e) {
                    // 未安装对应应用时忽略
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && url.contains("platformapi") && url.contains("startapp")) {
                // Above API 23 this also catches URLs that contain the two words apart or in
                // another order from the branch above.
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (Exception e) {
                    // 未安装对应应用时忽略
                }
            } else if (url.contains(".apk")) {
                // Any URL containing ".apk" is handed to ACTION_VIEW for another app to handle.
                Uri apkUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, apkUri);
                startActivity(intent);
            } else {
                // Ordinary web URLs get a Referer that depends on whether the mall tab is current.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    // Tab 4 is the mall, which gets its own Referer value.
                    extraHeaders.put("Referer", currentTabIndex == 4 ? "http://gift.portal.example" : "https://portal.example");
                    view.loadUrl(url, extraHeaders);
                    return true;
                } else {
                    // Other schemes are passed to loadUrl unchanged.
                    view.loadUrl(url);
                }
            }
            // Returning true means WebView never performs the navigation itself after these
            // branches.
            return true;
        }

        /**
         * Shows the nav bar only for home URLs and blocks network images until onPageFinished
         * unblocks them.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Timber.tag("WebView onPageStarted()").w("%s %s", view.getTitle(), url);

            // RegexUtil decides which URLs count as home.
            showBottomNavibar(RegexUtil.isHomeUrl(url));

            //禁止网页自动加载图片，在onPageFinished中设置加载图片
            view.getSettings().setBlockNetworkImage(true);
        }


        /**
         * Keeps the nav bar and tab selection in step with the page, sends user info, shows the
         * offline layout on a first load without network, and updates the loading-dialog flags.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished can fire before loading completes, so everything waits for progress
            // 100, including unblocking images.
            if (view.getProgress() < 100) {
                return;
            }
            // Lifts the image block set in onPageStarted.
            view.getSettings().setBlockNetworkImage(false);

            //h5切换tabbar
            int tabIndex = RegexUtil.getTabIndex(url);
            // RegexUtil's index is used as a child position in rgNavi, so a child must exist at
            // that position. The "true" tag makes onCheckedChanged skip reloading the page that is
            // already showing.
            if (tabIndex != -1) {
                if (rgNavi.getChildAt(tabIndex).getId() != rgNavi.getCheckedRadioButtonId()) {
                    rgNavi.getChildAt(tabIndex).setTag("true");
                    rgNavi.check(rgNavi.getChildAt(tabIndex).getId());
                }
            }


            Timber.tag("WebView oPageFinished()").w("%s %s", view.getTitle(), url);
            LogUtils.e("oPageFinished123：" + SPUtil.getString("APP_USER_ID", ""));
            LogUtils.e("=================" + SPUtil.getString("UUID", ""));
            LogUtils.e("=================" + com.quarero.newRetail.constant.Config.getNo());
            // The push alias is refreshed with the current user number after every finished page.
            JPushInterface.setAlias(MainActivity.this, (int) (new Date().getTime()), com.quarero.newRetail.constant.Config.getNo());
            LogUtils.e("成功加载的界面：" + view.getUrl());
            if (null != mWebView) {
                sendH5UserInfo();
                // Offline on the very first load: the empty layout shows a network error, the nav
                // bar stays usable and the dialog is dismissed; otherwise the WebView is shown.
                if (!NetworkUtils.isConnected(mContext) && isFirstLoadH5) {
                    // 首次加载时没有网络
                    emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    showBottomNavibar(true);

                    dismissProgressDialog();
                } else {
                    showBottomNavibar(RegexUtil.isHomeUrl(url));
                    emptyLayout.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }
            }

            // Cleared after every completed page, whatever the error callbacks set earlier.
            isLoadError = false;


            // The first home page to finish ends the first-load state; the dialog then closes only
            // if the vehicle result has arrived too.
            if (RegexUtil.isHomeDismissLoading(url)) {
                isFirstLoadH5 = false;
                isDismissLoading();
            }

            //商城页面时dismiss 弹出层
            if (RegexUtil.isMallDismissLoading(url)) {
                dismissProgressDialog();
            }

            //个人页面时dismiss 弹出层
            if (RegexUtil.isMyIndex(url)) {
                dismissProgressDialog();
            }

            // Hides the page header once on the car-choose page while isCarChoose is set, then
            // clears the flag.
            if (RegexUtil.isWitCarChoose(url) && isCarChoose) {
                loadJavascript("showHeader(false)");
                isCarChoose = false;
            }
        }


        /**
         * Legacy error callback. From API 23 it returns at once because the WebResourceRequest
         * overload below handles those errors.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Timber.tag("Web onReceivedError()").w("%s %s", view.getTitle(), failingUrl);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            if (mWebView != null) {
                // Marks an error only when the current URL is exactly "/JACH5".
                if (view.getUrl() != null && "/JACH5".equals(view.getUrl())) {
                    isLoadError = true;
                }
            }

        }

        /**
         * Same rule as the legacy callback, limited to main-frame requests so that failed
         * subresources do not set the flag.
         */
        @Override
        @TargetApi(23)
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            Timber.tag("Web onReceivedError()").w("%s %s", view.getTitle(), error.toString());


            if (mWebView != null) {
                if (view.getUrl() != null && request.isForMainFrame() && "/JACH5".equals(view.getUrl())) {
                    isLoadError = true;
                }
            }
        }

        /**
         * Any HTTP error, including one for a subresource, ends the first-load state so the dialog
         * can close, and sets isLoadError.
         */
        @Override
        @TargetApi(21)
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Timber.tag("onReceivedHttpError()").w("%s %s", view.getTitle(), errorResponse.toString());


            int code = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                code = errorResponse.getStatusCode();
            }
            LogUtils.e("当前页面返回码:" + code + "    访问地址：" + view.getUrl());

            LogUtils.e(view.getTitle() + " " + errorResponse.toString());
            // 首次加载
            isFirstLoadH5 = false;
            // Called here because a failing page may never reach a URL that isHomeDismissLoading
            // accepts.
            isDismissLoading();

            // Only sets the flag; onPageFinished clears it again.
            if (!isLoadError) {
                isLoadError = true;
            }
        }

        /**
         * Every SSL error cancels the load of that resource; there is no proceed path.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Timber.tag("onReceivedSslError()").w("%s %s", view.getTitle(), error.toString());

            handler.cancel();
        }

    }

    /**
     * A long press on an image, or on a link that contains one, offers to save it. The listener
     * returns true for every long press, so WebView's default long-press handling never runs.
     */
    private void initWebViewListener() {
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The hit test is read at press time and captured, so the dialog saves the image
                // that was pressed even if the page changes meanwhile.
                final WebView.HitTestResult hitTestResult = mWebView.getHitTestResult();

                // 如果是图片类型或者是带有图片链接的类型
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                    // 弹出保存图片的对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("保存图片到本地");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // getExtra holds the image URL for both image hit types.
                            final String url = hitTestResult.getExtra();// 获取长按图片的路径
                            DownWebviewPicUtil.downPic(MainActivity.this, url, new DownWebviewPicUtil.DownFinishListener() {
                                @Override
                                public void onFinish(final int code) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // DownWebviewPicUtil reports 0 for success, and the
                                            // toast is posted to the UI thread because the
                                            // callback can arrive on another thread.
                                            if (code == 0) {
                                                ToastUtils.showShort("图片保存成功");
                                            } else {
                                                ToastUtils.showShort("图片保存失败");
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    // 显示
                    builder.create().show();

                }

                return true;
            }
        });
    }

    /**
     * 启动时设置基础参数
     */
    private void initXpush() {
        // Registers the device for push under the stored APP_NO, which is empty for logged-out
        // users; logout later unbinds the same key.
        String account = SPUtil.getString("APP_NO", "");
        XGPushConfig.enableDebug(this.getApplication(), true);
        //注册信鸽推送服务
        XGPushManager.registerPush(this.getApplication(), account, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Timber.tag("TPush").w("注册绑定成功，设备token为：%s，账号：%s", data, account);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Timber.tag("TPush").w("注册绑定失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
        // A tag can group many devices, unlike the per-user alias set through JPush.
        XGPushManager.setTag(this.getApplication(), "JAC-XGPush");//设置标签（该标签独立于别名，标签可以设置一对多的形式，即一个标签绑定多个设备）
    }


    /**
     * 定位
     */
    private AMapLocationClient mLocationClient = null;

    /**
     * Starts a single high-accuracy fix with address data; results go to mLocationListener, and
     * onDestroy stops and destroys the client.
     */
    public void initLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //声明定位参数
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        // 设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //单次定位最新
        locationOption.setOnceLocationLatest(true);
        locationOption.setNeedAddress(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(locationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Handles the fix: error code 0 stores the city, the coordinates and a JSON JsLocation in
     * SPUtil for the pages to read, then stops the client. A failure only logs, and the client is
     * left running.
     */
    private AMapLocationListener mLocationListener = location -> {
        if (location != null) {
            // A null location is ignored without logging.
            if (location.getErrorCode() == 0) {
                Timber.w("phone latitude:" + location.getLatitude() + " longtitude:" + location.getLongitude());

                String address = location.getCity();
                // Config.currentCity and APP_CURRENT_CITY hold the same city text.
                Config.currentCity = address;
                SPUtil.putString("APP_CURRENT_CITY", address);

                SPUtil.putString("MAP_ADDRESS_LATITUDE", "" + location.getLatitude());
                SPUtil.putString("MAP_ADDRESS_LONGITUDE", "" + location.getLongitude());
                JsLocation jsLocation = new JsLocation();
                jsLocation.setCity(location.getCity());
                jsLocation.setProvince(location.getProvince());
                jsLocation.setCityCode(location.getCityCode());
                jsLocation.setAdCode(location.getAdCode());
                jsLocation.setLatitude("" + location.getLatitude());
                jsLocation.setLongitude("" + location.getLongitude());
                jsLocation.setAddress(location.getAddress());
                String locationStr = new Gson().toJson(jsLocation);
                SPUtil.putString("APP_CURRENT_LOCATION", locationStr);
                Log.d("首页定位", locationStr);

                //停止定位
                mLocationClient.stopLocation();
            } else {
                //定位失败
                Timber.tag("onLocationChanged()").w("location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
            }
        }
    };

    /**
     * 更新数字钥匙列表回调
     */
    public interface uodateDKListCallBack {
        /**
         * Used by mPresenter.updateDkList in the last step of blueHandler; both outcomes dismiss
         * the progress dialog.
         */
        void onComplete();

        void onError();
    }


    /*
    蓝牙数字钥匙初始化：0 初始化，1 登录，2 授权
     */
    private Handler blueHandler = new Handler(new Handler.Callback() {
        // Runs a three-step chain, 0 init, 1 login and 2 authenticator, each step posting the next
        // on success. A failure only logs and stops the chain, which leaves isBlueAuthSuccess
        // false so that loadContent starts again at 0.
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // The enroll implementation is set before initSdk, and both use TAG as the caller
                // name.
                case 0:
                    Timber.i("blueHandler 进来了");
                    BlueControlHelpUtils.getInstance().setDKDEnrollImplSdk(TAG, mContext);
                    BlueControlHelpUtils.getInstance().initSdk(new BlueSdkListener() {
                        @Override
                        public void onSuccess() {
                            blueHandler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onFailure(KPPException e) {
                            Timber.i("initSdk 控车初始化失败" + e.getMessage());
                        }
                    }, TAG);
                    break;
                // Reached only after initSdk succeeds.
                case 1:
                    BlueControlHelpUtils.getInstance().loginSdk(new BlueSdkListener() {
                        @Override
                        public void onSuccess() {
                            Timber.i("loginSdk Success");
                            blueHandler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onFailure(KPPException e) {
                            Timber.i("loginSdk 控车初始化失败" + e.getMessage());
                        }
                    });
                    break;
                // Reached only after a successful login.
                case 2:
                    BlueControlHelpUtils.getInstance().setAuthenticatorSdk(new BlueSdkListener() {
                        @Override
                        public void onSuccess() {
                            // Set before the key list update, so loadContent stops restarting the
                            // chain even if the update fails.
                            isBlueAuthSuccess = true;
                            mPresenter.updateDkList(getLocalClassName(), new uodateDKListCallBack() {
                                @Override
                                public void onComplete() {
                                    dismissProgressDialog();
                                }

                                @Override
                                public void onError() {
                                    dismissProgressDialog();
                                }
                            });
                            BlueControlHelpUtils.getInstance().setDownloadCalibrationDataImpl(mContext);
                        }

                        @Override
                        public void onFailure(KPPException e) {
                            Timber.i("setAuthenticatorSdk 控车初始化失败" + e.getDescription());
                        }
                    });
                    break;
            }
            return true;
        }
    });

    /**
     * True only after the authenticator step succeeds; logout resets it.
     */
    private boolean isBlueAuthSuccess = false;

    private void setAuthenticatorSdk() {
    }


    private void testPage() {
    }

    // 定位
    private final int REQUEST_PHONE_PERMISSIONS = 0x0106;

    /**
     * Collects only the location and Bluetooth permissions not yet granted and asks for them
     * together; when all are granted nothing is requested.
     */
    public void requestPermission() {
        List<String> permissionsList = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.BLUETOOTH);
        }
        // requestPermissions with an empty array would have nothing to ask, so the call is
        // skipped.
        if (!permissionsList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_PHONE_PERMISSIONS);
        }

    }

    /**
     * Any denial in the result shows one toast asking the user to enable location and Bluetooth in
     * settings; other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PHONE_PERMISSIONS && grantResults.length > 0) {
            //处理权限申请的回调
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showShort("使用数字钥匙服务，需要在设置中手动打开定位服务和蓝牙服务!");
                    return;
                }
            }

            return;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    /**
     * Loads any Glide source into a SimpleTarget and sets the drawable as the view's background
     * once it is ready; the request is bound to the activity's lifecycle.
     */
    public static void loadImgToBackground(final Activity activity, Object object, final View view) {
        Glide.with(activity)
                .load(object)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        view.setBackground(resource);
                    }
                });
    }


    /**
     * Posts {"status":status} as JSON to the ad endpoint; for example status 1 sends {"status":1}.
     * On code 0 with a non-empty URL, the image becomes the view's background and adDialog is
     * shown on the UI thread.
     */
    public void getAdvertisingMap(Activity activity, View view, Integer status) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);

        // The host comes from ConstantHttp, and only the path is fixed here.
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-admin/admin/advertisingManagement/searchAdvertisingManagementOne";
        String json = new Gson().toJson(map);
        OkhttpMananger.getInstance().postJson(url, json, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String info) {
                LogUtil.i("API_POST_ADVERTISING", "" + info);
            }

            @Override
            public void onSuccess(String info) {
                if (null != info && !TextUtils.isEmpty(info)) {
                    try {
                        AdvertisingInfo advertisingInfo = JsonUtils.fromJson(info, AdvertisingInfo.class);
                        String picUrl = advertisingInfo.getData().getUrl();
                        int code = advertisingInfo.getCode();
                        // A non-zero code logs the server message; a missing data object throws
                        // and is caught below.
                        if (code == 0) {
                            if (null != picUrl && !TextUtils.isEmpty(picUrl)) {
                                Log.d("picUrl", picUrl);
                                // The network callback is not on the UI thread, so the view and
                                // dialog are touched inside runOnUIThread.
                                ThreadUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadImgToBackground(activity, picUrl, view);
                                        adDialog.show();
                                    }
                                });
                            }
                        } else {
                            LogUtil.i("ADVERTISING_response_code:", advertisingInfo.getMsg());
                        }
                    } catch (Exception e) {
                        LogUtil.i("API_POST_ADVERTISING:", e.getMessage());
                    }
                }
            }
        });
    }

    // 启动页
    private AdvertisingDialog adDialog;
    /**
     * Four-second splash countdown; onDestroy cancels it if it has been started.
     */
    private CountDownTimer mTimer;
    private TextView tvTimer;

    /**
     * Builds the full-screen splash dialog, wires the skip button, fetches the ad image and starts
     * a four-second countdown that closes the dialog and shows the system bars again.
     */
    private void advertisingDialog(final Activity activity, Context context) {
        if (adDialog == null) {
            adDialog = new AdvertisingDialog(context);
        }
        View view = adDialog.createView(context, R.layout.activity_advertising);  //自定义布局
        adDialog.setCancelable(false);
        LinearLayout llyAdvertising = view.findViewById(R.id.ll_advertising);
        TextView tv2Main = view.findViewById(R.id.tv_2main);
        tvTimer = view.findViewById(R.id.tv_timer);

        // getRealSize includes the area of on-screen navigation keys, so the dialog covers the
        // whole display.
        Display display = getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        // 可能有虚拟按键的情况
        display.getRealSize(outPoint);
        int h = outPoint.y;
        int w = outPoint.x;

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w, h);
        adDialog.setContentView(view, layoutParams);
        /**
         * 广告跳过
         */
        tv2Main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adDialog.dismiss();
            }
        });

        // Status 1 is sent for the splash ad; the dialog only appears once an image URL arrives.
        getAdvertisingMap(activity, llyAdvertising, 1);

        // Ticks every second with the remaining milliseconds divided by 1000 and truncated, so
        // 3999 ms shows 3.
        mTimer = new CountDownTimer(4 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvTimer.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                tvTimer.setText("0秒");
                cancel();
                adDialog.dismiss();
                // The status bar stays hidden during the splash and is shown again here.
                mImmersionBar.hideBar(BarHide.FLAG_SHOW_BAR).init();  // 广告结束后显示出状态栏
            }
        };
        mTimer.start();
    }

    /** 友盟登录与分享 */

    private void authorization(final SHARE_MEDIA shareMedia) {
        // deleteOauth removes the stored authorization for the given platform; each callback only
        // logs.
        UMShareAPI.get(this).deleteOauth(this, shareMedia, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA shareMedia) {
                Log.d(TAG, "onStart 授权开始");
            }

            @Override
            public void onComplete(SHARE_MEDIA shareMedia, int action, Map<String, String> map) {
                LogUtil.i(TAG, "onComplete 清除授权完成");
            }

            @Override
            public void onError(SHARE_MEDIA shareMedia, int action, Throwable throwable) {
                Log.d(TAG, "onError 授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA shareMedia, int action) {
                Log.d(TAG, "onCancel 授权取消");
            }
        });
    }
}
