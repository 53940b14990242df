/*
 * Tests the home screen's web content without sign-in, against a local Backend. The bottom tabs
 * load H5 or mall URLs into a single WebView. Its WebViewClient either keeps a link in the page or
 * hands it to a system activity, and backend.statistics collects the modules the home reports.
 * webView locates that WebView and is reused by the other test classes. Setup and teardown match
 * HomeJobsTest: Rx counting, a fresh backend as host, and a wait for every answer before the
 * backend closes.
 */
package com.quarero.newRetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarero.newRetail.activity.MainActivity;
import com.quarero.newRetail.backend.Backend;
import com.quarero.newRetail.constant.ConstantHttp;
import com.quarero.newRetail.launcher.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The home without sign-in: the H5 pages behind the bottom tab bar, and leaving by back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        HomeJobsTest.countRxTasks();
        backend = new Backend();
        ConstantHttp.HTTP_HOST_CURRENT_GLOBAL = backend.url();
    }

    @After
    public void stopBackend() throws Exception {
        HomeJobsTest.answersHandled();
        backend.close();
    }

    static WebView webView(MainActivity main) {
        // The cast expects the WebView to be the first child of fl_browser; any other view in that
        // position makes it fail.
        return (WebView) ((ViewGroup) main.findViewById(R.id.fl_browser)).getChildAt(0);
    }

    @Test
    public void tabsLoadTheirPagesAndTwoBacksLeave() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home opens on the discover page.
        assertEquals("https://h5.carapp.example/#/pages/discover/index", webView(main).getUrl());

        main.findViewById(R.id.rb_my).performClick();
        assertEquals("https://h5.carapp.example/#/pages/my/index", webView(main).getUrl());
        main.findViewById(R.id.rb_surprise).performClick();
        // The surprise tab opens the mall's authLogin URL with a uid parameter.
        assertTrue(webView(main).getUrl().startsWith("https://mall.carapp.example/app/authLogin?uid="));

        main.onBackPressed();
        // The first back only shows the press-again-to-exit toast and keeps the home open; the
        // second back finishes it.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** A finished load as the phone reports it: the bar follows a tab page, the page hears who is signed in, offline shows the no-network layout. */
    @Test
    @Config(shadows = AppSession.HostedPage.class)
    public void aFinishedPageLoadMovesTheBarTellsThePageAndShowsOffline() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView(main).loadUrl("https://h5.carapp.example/#/pages/my/index");
        AppSession.finishPageLoads(main.getWindow().getDecorView());
        // A finished load of the my page checks the matching tab in the bar and calls isLogin in
        // the page.
        assertEquals(R.id.rb_my, ((RadioGroup) main.findViewById(R.id.rg_navi)).getCheckedRadioButtonId());
        assertTrue(shadowOf(webView(main)).getLastEvaluatedJavascript().startsWith("javascript:isLogin("));

        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // A new home is built after the network is removed, so it is offline from its first load.
        // Its finished load then fills empty_layout with the network error text.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppSession.finishPageLoads(offline.getWindow().getDecorView());
        assertEquals("网络异常，请检查网络后重试", ((TextView) ((ViewGroup) offline.findViewById(R.id.empty_layout)).getChildAt(0)).getText());
    }

    /** The page follows links: web links load with their Referer, pay apps' and APK links go to the system. */
    @Test
    public void linksLoadWithTheirRefererAndPayAndApkLinksGoToTheSystem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = webView(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // True means the client handles the URL itself: it loads the URL into the web view with
        // the Referer header shown below.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://h5.carapp.example/#/pages/car/index"));
        assertEquals("https://h5.carapp.example/#/pages/car/index", web.getUrl());
        assertEquals("https://portal.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A pay app's scheme and an .apk link are each handed to an ACTION_VIEW activity with the
        // URL unchanged.
        for (String url : new String[]{"weixin://wap/pay?prepayid=1", "https://h5.carapp.example/files/app.apk"}) {
            client.shouldOverrideUrlLoading(web, url);
            Intent system = app.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, system.getAction());
            assertEquals(url, system.getDataString());
        }
        // An intent: URL is parsed into the scheme and path it names. The started intent's data
        // therefore drops the package and the #Intent part, and the intent is marked browsable.
        client.shouldOverrideUrlLoading(web, "intent://platformapi/startapp?appId=1#Intent;scheme=alipays;package=com.pay.example;end");
        Intent pay = app.getNextStartedActivity();
        assertEquals("alipays://platformapi/startapp?appId=1", pay.getDataString());
        assertTrue(pay.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    /** A secure page with the native bridge loads no plain-http script (pictures still load). */
    @Test
    public void theHomePageLoadsNoPlainHttpScript() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Compatibility mode is required rather than a mode that allows all mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView(main).getSettings().getMixedContentMode());
    }

    @Test
    public void theHomeReportsEachOpenedModule() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_friend).performClick();
        // Waits until at least two module reports have reached the backend, idling the looper and
        // sleeping while the requests travel over the network.
        for (long end = System.nanoTime() + HomeJobsTest.WAIT_NS; backend.statistics.size() < 2 && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Opening the home and clicking the friend tab must together report home-discovery and
        // home-smart, in either order.
        assertTrue(backend.statistics.containsAll(java.util.Arrays.asList("home-discovery", "home-smart")));
    }
}
