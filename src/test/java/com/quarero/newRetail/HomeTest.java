package com.quarero.newRetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quarero.newRetail.activity.MainActivity;
import com.quarero.newRetail.backend.Backend;
import com.quarero.newRetail.constant.ConstantHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home without sign-in: the H5 pages behind the bottom tab bar, and leaving by back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
        ConstantHttp.HTTP_HOST_CURRENT_GLOBAL = backend.url();
    }

    @After
    public void stopBackend() {
        backend.close();
    }

    static WebView webView(MainActivity main) {
        return (WebView) ((ViewGroup) main.findViewById(R.id.fl_browser)).getChildAt(0);
    }

    @Test
    public void tabsLoadTheirPagesAndTwoBacksLeave() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://h5.carapp.example/#/pages/discover/index", webView(main).getUrl());

        main.findViewById(R.id.rb_my).performClick();
        assertEquals("https://h5.carapp.example/#/pages/my/index", webView(main).getUrl());
        main.findViewById(R.id.rb_surprise).performClick();
        assertTrue(webView(main).getUrl().startsWith("https://mall.carapp.example/app/authLogin?uid="));

        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theHomeReportsEachOpenedModule() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_friend).performClick();
        for (int i = 0; i < 100 && backend.statistics.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(backend.statistics.containsAll(java.util.Arrays.asList("home-discovery", "home-smart")));
    }
}
