/*
 * Checks two ways in from outside the app: a push broadcast that becomes a notification whose tap
 * opens a screen, and the NewRetailService another module reaches through ARouter. Setup points
 * the app at a fresh Backend and finishes every activity AppManager still holds, so the first tap
 * sees no open screen. pushAndTap ties the push and tap together and returns the activity the tap
 * started.
 */
package com.quarero.newRetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.quarero.app.common.route.impl.newretail.NewRetailService;
import com.quarero.app.common.utils.AppManager;
import com.quarero.newRetail.activity.LoginActivity;
import com.quarero.newRetail.activity.MainActivity;
import com.quarero.newRetail.activity.SplashActivity;
import com.quarero.newRetail.backend.Backend;
import com.quarero.newRetail.constant.ConstantHttp;
import com.quarero.newRetail.utils.SPUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What reaches the app from outside: a push message, and another module through ARouter. */
@RunWith(RobolectricTestRunner.class)
public class PushAndServiceTest {
    private Backend backend;
    private Application app;

    @Before
    public void startBackend() throws Exception {
        HomeJobsTest.countRxTasks();
        backend = new Backend();
        ConstantHttp.HTTP_HOST_CURRENT_GLOBAL = backend.url();
        app = RuntimeEnvironment.getApplication();
        // AppManager's instance outlives a test, so activities left by earlier tests are finished
        // one by one until currentActivity gives null.
        for (android.app.Activity a; (a = AppManager.getInstance().currentActivity()) != null; ) {
            AppManager.getInstance().finishActivity(a);
        }
    }

    @After
    public void stopBackend() throws Exception {
        HomeJobsTest.answersHandled();
        backend.close();
    }

    /** The push server delivers a notification; a tap on it comes back to the receiver. */
    private Intent pushAndTap(long id) throws Exception {
        // setPackage makes the broadcast reach only this app's receiver; the message id is also
        // the notification id read back below.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_MSG_ID, id).putExtra(XGPushBaseReceiver.EXTRA_TITLE, "保养提醒")
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "您的爱车该保养了"));
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is looked up by the message id cast to int.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification((int) id);
        assertEquals("您的爱车该保养了", shown.extras.getString(Notification.EXTRA_TEXT));
        // Sends the notification's PendingIntent as a tap would; idling then runs what the
        // receiver does with it.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aPushIsShownAndItsTapOpensTheApp() throws Exception {
        // With no screen open, the tap opens the splash screen.
        assertEquals(SplashActivity.class.getName(), pushAndTap(11).getComponent().getClassName());
        // Once MainActivity is running, a tap brings it back with FLAG_ACTIVITY_CLEAR_TOP instead
        // of starting from the splash.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent back = pushAndTap(12);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** In a sandbox of its own: ARouter keeps the first Application it meets for the whole process. */
    @Test
    @Config(instrumentedPackages = "com.alibaba.android.arouter")
    public void anotherModuleReachesTheAppThroughItsService() throws Exception {
        // getUserInfo takes the mobile from SPUtil's APP_MOBILE entry.
        SPUtil.putString("APP_MOBILE", "13800000000");
        NewRetailService service = (NewRetailService) ARouter.getInstance().build("/new_retail/service/NewRetailService").navigation();
        assertEquals("13800000000", service.getUserInfo().getMobile());
        service.gotoMain();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The sign-in screen is not started at once, so the test waits until a started activity is
        // recorded.
        service.gotoLoginActivity();
        HomeJobsTest.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
