/*
 * Tests the home screen's work outside its tabs against a local Backend, and holds the static
 * helpers that the other test classes share. Before each test, Rx task counting starts, a fresh
 * backend becomes the app's host, and FileProvider's cached roots are cleared. After each test,
 * answersHandled waits for every request's answer before the backend closes. Both waits alternate
 * idling the main looper with sleeping, because replies arrive on network threads. Tests drive the
 * page's js2android bridge, activity results, dialogs and sticky events, then read back the
 * JavaScript the home last evaluated.
 */
package com.quarero.newRetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quarero.app.common.event.OrderPayEvent;
import com.quarero.newRetail.activity.MainActivity;
import com.quarero.newRetail.icbcPay.MultiPayModeActivity;
import com.quarero.newRetail.backend.Backend;
import com.quarero.newRetail.blue.BlueToothOkHttpUtils;
import com.quarero.newRetail.constant.ConstantHttp;
import com.quarero.newRetail.jsinteraction.Android2Js;
import com.quarero.newRetail.launcher.AppSession;
import com.quarero.newRetail.mananger.BaseResponseCallback;
import com.quarero.newRetail.mananger.HttpException;
import com.quarero.newRetail.mananger.OkhttpMananger;
import com.quarero.newRetail.model.BaseResponse;
import com.quarero.newRetail.utils.SPUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** The home's jobs besides its tabs: the page's bridge, uploads, scans, saving a picture, the live pop-up, offline, paid orders. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        countRxTasks();
        backend = new Backend();
        ConstantHttp.HTTP_HOST_CURRENT_GLOBAL = backend.url();
        freshFileProviderRoots();
    }

    @After
    public void stopBackend() throws Exception {
        answersHandled();
        backend.close();
    }

    /** How long a test waits for a reply or another thread's work: far more than a slow, shared host takes. */
    public static final long WAIT_NS = Duration.ofSeconds(60).toNanos();

    /** Idles the main thread until the condition holds (replies come over the network). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        boolean done = false;
        // The condition is checked before every round, and its last value is kept in done, so a
        // condition that turns true right at the deadline still passes. Each round advances 50 ms
        // of looper time, which fires delayed tasks, then sleeps 20 ms for other threads.
        for (long end = System.nanoTime() + WAIT_NS; !(done = condition.getAsBoolean()) && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The failure message carries the latest toast, so a timeout shows what the app last
        // reported on screen, or null if it reported nothing.
        assertTrue("timed out; toast " + ShadowToast.getTextOfLatestToast(), done);
    }

    /** Rx tasks that the app has scheduled and that have not yet run: a request's call, its answer on the main thread, a retry's timer. */
    private static final AtomicInteger RX_TASKS = new AtomicInteger();

    /** Counts the app's Rx tasks from now on; call it before the test starts a screen. */
    public static void countRxTasks() {
        // The counter is static and shared by every test class, so it is reset before counting
        // starts.
        RX_TASKS.set(0);
        // RxJavaPlugins applies this handler to every task as it is scheduled. It counts up at
        // scheduling and counts down in finally once the task has run, so a task that throws still
        // leaves the count. A retry's timer counts while it waits. The handler stays in force
        // until answersHandled removes it.
        RxJavaPlugins.setScheduleHandler(task -> {
            RX_TASKS.incrementAndGet();
            return () -> {
                try {
                    task.run();
                } finally {
                    RX_TASKS.decrementAndGet();
                }
            };
        });
    }

    /**
     * Waits until the app has handled the answer of every request that it started, so that no answer
     * lands in the next test: no counted Rx task waits, no call of the app's two OkHttp clients runs,
     * and the main thread has nothing due. Delayed tasks, such as a poll's next round, stay queued.
     */
    public static void answersHandled() throws Exception {
        Field client = OkhttpMananger.class.getDeclaredField("mClient");
        client.setAccessible(true);
        // mClient is private to OkhttpMananger, so its dispatcher is reached through reflection.
        // The Bluetooth utility exposes its client directly.
        Dispatcher calls = ((OkHttpClient) client.get(OkhttpMananger.getInstance())).dispatcher();
        Dispatcher keyCalls = BlueToothOkHttpUtils.getOkHttpClient().dispatcher();
        try {
            // All four conditions must hold in the same check, because a finished call can
            // schedule an Rx task and an Rx task can post to the main thread.
            SignInTest.until(() -> RX_TASKS.get() == 0 && calls.runningCallsCount() == 0
                    && keyCalls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        } finally {
            // The handler is removed in finally, even after a timeout, so Rx scheduling outside
            // these tests goes uncounted until countRxTasks runs again.
            RxJavaPlugins.setScheduleHandler(null);
        }
    }

    /** FileProvider keeps its roots per authority for the process; each test has new folders. */
    static void freshFileProviderRoots() throws Exception {
        // Clearing FileProvider's private static map makes its next lookup build the roots again
        // for this test's cache folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static File picture(String name) throws Exception {
        // A 40 by 30 PNG is written into the cache folder, so a picker result can point at a real,
        // non-empty image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The app's HTTP client has its settings; a reply whose status is not success reaches the caller as a failure. */
    @Test
    public void theHttpClientHasItsSettingsAndAFailedStatusIsReported() throws Exception {
        Field client = OkhttpMananger.class.getDeclaredField("mClient");
        client.setAccessible(true);
        // 15000 ms is the read timeout the client is expected to carry.
        assertEquals(15000, ((OkHttpClient) client.get(OkhttpMananger.getInstance())).readTimeoutMillis());
        // The route ignores the request and answers with a body whose status is FAILED.
        backend.route("/zkapi/test/failed", r -> new org.json.JSONObject().put("status", "FAILED"));
        // A one-element array lets the anonymous callback store the failure where until can see
        // it.
        Exception[] failure = new Exception[1];
        OkhttpMananger.getInstance().postJson(backend.url() + "/zkapi/test/failed", "{}", null,
                new BaseResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                    }

                    @Override
                    public void onFailure(Exception e) {
                        failure[0] = e;
                    }
                });
        until(() -> failure[0] != null);
        // The failure is an HttpException whose error code is the reply's status string.
        assertEquals("FAILED", ((HttpException) failure[0]).getErrorCode());
    }

    @Test
    public void eachBridgeMethodReachesItsHomeMethod() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = HomeTest.webView(main);
        Android2Js bridge = (Android2Js) shadowOf(web).getJavascriptInterface("js2android");
        // For each name, the loop finds MainActivity's public method of that name, keeping the
        // last match if there are overloads. Android2Js must then declare a method with the same
        // name and parameter types, marked @JavascriptInterface so the page can call it.
        for (String name : new String[]{"logout", "checkVersion", "initLocation", "requestPermission", "reloadTab",
                "gotoMyIndex", "missTabBar", "seeTagBar", "changeTagBar", "showFragmentPage", "syncMain",
                "syncMainToAddMaintain", "synctoAdsDetail", "syncVehicleList", "syncH5Info", "isDismissLoading"}) {
            Method home = null;
            for (Method m : MainActivity.class.getMethods()) {
                home = m.getName().equals(name) ? m : home;
            }
            Method page = Android2Js.class.getMethod(name, home.getParameterTypes());
            assertNotNull(name, page.getAnnotation(JavascriptInterface.class));
        }
        bridge.missTabBar();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.rg_navi).getVisibility());
        bridge.seeTagBar();
        // changeTagBar(5) selects the my tab, whose page URL the web view then shows.
        bridge.changeTagBar(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rg_navi).getVisibility());
        assertEquals("https://h5.carapp.example/#/pages/my/index", web.getUrl());
        // reloadTab(2) loads a page whose URL contains "smart", and showFragmentPage(true) makes
        // the fragment container visible.
        bridge.reloadTab(2);
        bridge.showFragmentPage(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getUrl().contains("smart"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_container).getVisibility());
        // The "addMaintain" argument leads the web view to the add-appointment page.
        bridge.syncMainToAddMaintain("addMaintain");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getUrl().endsWith("/#/pages/service/appointment/addAppointment"));
    }

    @Test
    public void aPickedPictureIsCompressedCroppedAndHandedToThePage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = HomeTest.webView(main);
        Uri[][] answer = new Uri[1][];
        // The chrome client's chooser is called directly with a callback that stores the returned
        // URIs. The home answers by starting the image picker for a result.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> answer[0] = uris, null);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // One picked path is returned. The home works on the file before it starts the crop
        // intent, which is why the next step waits for it.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(picture("p.png").getPath()))));
        ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        until(() -> (crop[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        assertEquals("com.android.camera.action.CROP", crop[0].intent.getAction());
        // The crop result carries a 32 by 32 bitmap as "data". The home writes it to a non-empty
        // file and hands exactly one URI to the chooser callback.
        shadowOf(main).receiveResult(crop[0].intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
        assertEquals(1, answer[0].length);
        assertTrue(new File(answer[0][0].getPath()).length() > 0);
    }

    @Test
    public void aLongPressOnAPictureSavesItAfterConfirming() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = HomeTest.webView(main);
        // The long-press handler reads the web view's hit test result. An image type with a
        // backend URL makes it ask before saving that picture.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                backend.url() + "/files/poster.png"));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming downloads the poster from the backend. The toast means the picture was saved.
        until(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theLiveActivityPopsUpAndOpensItsDetail() throws Exception {
        // A live activity id in the backend's home data makes the home show a pop-up once that
        // data arrives.
        backend.home.liveActivityId = 7;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_icon).performClick();
        // Tapping the pop-up's icon calls goActivityDetail in the page with the same id, 7.
        assertEquals("javascript:goActivityDetail(7)", lastJs(main));
    }

    private static String lastJs(MainActivity main) {
        return shadowOf(HomeTest.webView(main)).getLastEvaluatedJavascript();
    }

    @Test
    public void offlineWithAStoredKeyCarItOffersTheDigitalKey() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network and a stored CONTROL_APP_VIN, the home shows a tip dialog as soon
        // as it is set up.
        shadowOf(cm).setActiveNetworkInfo(null);
        SPUtil.putString("CONTROL_APP_VIN", "LVIN0000000000001");
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.btn_positive).performClick();
        assertFalse(tip.isShowing());
        // Confirming the tip dismisses it and starts a screen that carries the stored VIN as its
        // "vin" extra.
        assertEquals("LVIN0000000000001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("vin"));
    }

    @Test
    public void aScannedCodeReachesThePage() throws Exception {
        // The scanner has to be installed before the bridge's scan call starts a scanning activity
        // for a result.
        AppSession.installScanner(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Android2Js) shadowOf(HomeTest.webView(main)).getJavascriptInterface("js2android")).scan();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // The scan result text reaches the page's getStatus unchanged.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "{\"vin\":\"V1\"}"));
        assertEquals("javascript:getStatus({\"vin\":\"V1\"})", lastJs(main));
    }

    @Test
    public void aPaidOrderClosesThePaymentScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MultiPayModeActivity pay = Robolectric.buildActivity(MultiPayModeActivity.class).setup().get();
        // EventBus keeps a sticky post and delivers it to subscribers, including any registered
        // later. Here the payment screen finishes, and the home calls goflowlist in the page.
        EventBus.getDefault().postSticky(new OrderPayEvent(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
        assertEquals("javascript:goflowlist()", lastJs(main));
    }
}
