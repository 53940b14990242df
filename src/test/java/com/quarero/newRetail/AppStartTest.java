/*
 * Walks the app's start-up against a local Backend whose advertisements decide where the splash
 * screen goes. Each test sets up the splash, then follows started-activity intents with
 * nextStarted. Robolectric only records those intents, so each following screen is built by hand
 * from its intent. The Before and After hooks count the app's Rx tasks and wait until every answer
 * is handled, so no reply spills into the next test.
 */
package com.quarero.newRetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.quarero.newRetail.activity.MainActivity;
import com.quarero.newRetail.activity.SplashActivity;
import com.quarero.newRetail.activity.TurnOnAdsActivity;
import com.quarero.newRetail.backend.Backend;
import com.quarero.newRetail.constant.ConstantHttp;
import com.quarero.newRetail.model.AdsBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start: splash → the power-on advertisement (if the backend has one) → home. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Counting has to start before any screen exists, so every request the splash makes is
        // tracked by answersHandled afterwards.
        HomeJobsTest.countRxTasks();
        backend = new Backend();
        // This static host is what the app's requests use. It is replaced in each test with the
        // new backend's URL.
        ConstantHttp.HTTP_HOST_CURRENT_GLOBAL = backend.url();
    }

    @After
    public void stopBackend() throws Exception {
        HomeJobsTest.answersHandled();
        backend.close();
    }

    /** Idles the main thread until the app starts an activity (the reply comes over the network). */
    static Intent nextStarted() throws InterruptedException {
        // Idling runs the main thread's queued work, and the 20 ms sleep gives the network thread
        // time to deliver a reply. This repeats until WAIT_NS, 60 seconds, runs out.
        for (long end = System.nanoTime() + HomeJobsTest.WAIT_NS; System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no activity started");
    }

    @Test
    public void withoutAnAdTheSplashOpensTheHome() throws Exception {
        // This ad's location is not Backend.LOCATION_POWER_ON, so the splash finds no power-on ad
        // and goes straight to MainActivity.
        backend.addAd(7, 80831002, 80841001, "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void thePowerOnAdCountsDownThenOpensTheHome() throws Exception {
        backend.addAd(3, Backend.LOCATION_POWER_ON, 80841001, "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent ads = nextStarted();
        assertEquals(TurnOnAdsActivity.class.getName(), ads.getComponent().getClassName());
        assertEquals(3, ((AdsBean) ads.getSerializableExtra("adsBean")).getBannerUid());

        Button skip = Robolectric.buildActivity(TurnOnAdsActivity.class, ads).setup().get().findViewById(R.id.btn_ads_close);
        shadowOf(Looper.getMainLooper()).idle();
        // The skip label shows the seconds left. It reads 4 right after setup and 2 after 2000 ms
        // of looper time, so it drops by one per second. Five more seconds run it out, and the ad
        // screen starts the home.
        assertEquals("跳过  4", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("跳过  2", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // When the countdown ends, the ad screen passes no ad to the home.
        assertNull(home.getSerializableExtra("adsBean"));
    }

    @Test
    public void aTapOnTheAdOpensItsDetailInTheHome() throws Exception {
        backend.addAd(5, Backend.LOCATION_POWER_ON, 80841001, "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<TurnOnAdsActivity> ads = Robolectric.buildActivity(TurnOnAdsActivity.class, nextStarted()).setup();
        // A tap on the ad image starts the home with the ad attached as adsBean.
        ads.get().findViewById(R.id.ll_ads_img).performClick();
        Intent home = nextStarted();
        assertNotNull(home.getSerializableExtra("adsBean"));
        // Destroying the ad screen has to stop its countdown as well. Idling 6 seconds, past the
        // seconds that were left, checks that no second home start follows.
        ads.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull("the countdown opened the home a second time",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // The home opens the ad's detail page, where the banner id 5 given to addAd appears as id
        // and userId is empty.
        assertEquals("https://h5.carapp.example/#/pages/discover/news/detail?id=5&userId=",
                HomeTest.webView(main).getUrl());
    }
}
