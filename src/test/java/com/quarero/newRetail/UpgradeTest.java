/*
 * Drives the in-app upgrade prompt against a local Backend that advertises version 1.4.0. Each
 * test points the app's static host and download URL at that backend, opens MainActivity, waits
 * for the upgrade dialog and taps one of its buttons. The "now" path runs DownloadService by hand
 * and waits for its finished notification, then reads which activity the app started. The
 * signatures recorded for the app's own package decide whether that is an install intent or
 * nothing. All of setup must finish before an activity is built, because the app reads those
 * fields when it starts.
 */
package com.quarero.newRetail;

import static com.quarero.newRetail.HomeJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.Signature;

import com.quarero.newRetail.activity.MainActivity;
import com.quarero.newRetail.backend.Backend;
import com.quarero.newRetail.backend.Home;
import com.quarero.newRetail.constant.ConstantHttp;
import com.quarero.newRetail.network.download.DownloadService;
import com.quarero.newRetail.utils.CacheUtils;
import com.quarero.newRetail.utils.SPVersion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** A newer version in the backend: "later" is remembered; "now" downloads it and installs it if it is signed like the app. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private Backend backend;
    private Application app;

    @Before
    public void startBackend() throws Exception {
        // Paired with HomeJobsTest.answersHandled in stopBackend, which runs after every test,
        // before the backend is closed.
        HomeJobsTest.countRxTasks();
        backend = new Backend();
        backend.home.latestVersion = "1.4.0";
        ConstantHttp.HTTP_HOST_CURRENT_GLOBAL = backend.url();
        DownloadService.DOWNLOAD_URL = backend.home.apkUrl();
        Home.releaseSignature(); // keytool makes the release key, in a JVM of its own: not while the download waits
        app = RuntimeEnvironment.getApplication();
        HomeJobsTest.freshFileProviderRoots();
    }

    @After
    public void stopBackend() throws Exception {
        HomeJobsTest.answersHandled();
        backend.close();
    }

    /**
     * Polls until a dialog exists and is showing, then checks for the ok button, so a different
     * dialog fails here instead of at the later click.
     */
    private static Dialog upgradeDialog() throws InterruptedException {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.tv_ok));
        return dialog;
    }

    /** Taps "now" and runs the download service it starts; returns what the app then started. */
    private Intent upgradeNow() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        upgradeDialog().findViewById(R.id.tv_ok).performClick();
        // The click only records the service intent; nothing runs it, so the service is built by
        // hand below with that same intent (flags 0, start id 1).
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The download completes off the test thread; this notification text is the signal that
        // the install step has been decided, so the started activity is read only after it.
        until(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
                "下载完成，开始安装".equals(n.extras.getString(Notification.EXTRA_TEXT))));
        // Returns null when the app started no activity, which the other-key test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void laterIsRememberedForTheAutomaticCheck() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        upgradeDialog().findViewById(R.id.tv_cancel).performClick();
        // Cancel stores the advertised version as the ignored one.
        assertEquals("1.4.0", SPVersion.getIgnoreVersion());
        // Clearing the latest dialog lets the check at the end see only dialogs from the second
        // MainActivity.
        ShadowDialog.reset();
        SPVersion.putHasUpgradle(false); // set again once the home has the version record
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the automatic check to have run before asserting that it showed no dialog.
        until(SPVersion::getHasUpgradle);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void nowDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // Giving the app's own package the release signature makes the downloaded APK match it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{Home.releaseSignature()};
        Intent install = upgradeNow();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over through the app's FileProvider authority rather than as a plain
        // file URI.
        assertEquals("com.quarero.newRetail.fileProvider", install.getData().getAuthority());
    }

    @Test
    public void anApkSignedByAnotherKeyIsDeletedNotInstalled() throws Exception {
        // Here the package keeps its default signatures, so the APK signed with the release key
        // does not match: no installer is started, the downloaded flag is false and the file named
        // after version 1.4.0 is gone.
        Intent install = upgradeNow();
        assertNull(install);
        assertFalse(SPVersion.getDownApkFlag());
        assertFalse(new File(CacheUtils.getDownloadCache(), "jacSuper_v1.4.0.apk").exists());
    }
}
