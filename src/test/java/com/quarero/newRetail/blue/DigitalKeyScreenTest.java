/*
 * Robolectric tests of BluetoothDigitalKeyActivity and of the SDK start that sign-in triggers.
 * Before building the screen, each test sets location mode, permissions and the Bluetooth adapter
 * through shadows, since the screen's pre-flight reads them during setup. The long tests run
 * against a Backend and a StandInCar. settle is the one loop that moves the main looper, the SDK's
 * phone worker and the simulated clock together. The package-visible signInAndStartTheSdk leaves
 * the SDK enrolled with the car's key installed. Dialog text is read through message() from
 * whatever dialog was shown last.
 */
package com.quarero.newRetail.blue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import app.ble.car.CarGattShadow;
import app.ble.car.StandInCar;
import app.keystore.AndroidKeyStoreProvider;

import com.fennetix.dkfjava.api.DkfBase;
import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.fennetix.kppsdkv2.service.KPPService;
import com.quarero.newRetail.HomeJobsTest;
import com.quarero.newRetail.R;
import com.quarero.newRetail.activity.MainActivity;
import com.quarero.newRetail.backend.Backend;
import com.quarero.newRetail.backend.DigitalKey;
import com.quarero.newRetail.constant.ConstantHttp;
import com.quarero.newRetail.blue.digital_key.BluetoothDigitalKeyActivity;
import com.quarero.newRetail.blue.tima_dialog.TipDialog;
import com.quarero.newRetail.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;

/**
 * The SDK start after sign-in, and the key screen: its pre-flight (location, permissions, Bluetooth),
 * the activation against the stand-in car, the car buttons and the link lost.
 */
@RunWith(RobolectricTestRunner.class)
public class DigitalKeyScreenTest {
    /**
     * Reads the tip text of the latest dialog; it throws if no dialog has been shown or the latest
     * one lacks that view, so call it only while such a prompt is up.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_message)).getText().toString();
    }

    @Test
    public void missingPermissionsAreAskedForAndBluetoothOffAsksToTurnItOn() {
        Application app = RuntimeEnvironment.getApplication();
        // High-accuracy location mode lets the pre-flight go past the location check to the
        // permission request.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothDigitalKeyActivity screen = Robolectric.buildActivity(BluetoothDigitalKeyActivity.class,
                new Intent().putExtra("vin", "LJ12EKS10N4000001")).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // All three permissions are asked for in one request, in this order.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH}, request.requestedPermissions);
        // Denying only fine location is enough for the location message, even with the other two
        // granted.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("缺少定位权限，请打开设置更改应用权限后以继续", message());

        // With every permission now granted, running the check again reaches the Bluetooth step,
        // and the disabled adapter gives the turn-on prompt.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        screen.requestPermission();
        assertEquals("蓝牙功能尚未打开，是否打开蓝牙", message());
        // A BLE event while that (non-activation) dialog shows only records the state.
        screen.onBleEvent("LJ12EKS10N4000001", BleEventInterface.State.CONNECTING, null);
    }

    @Test
    public void aDenialLeavesTheSettingsPromptUntilTheUserComesBackFromSettings() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        ActivityController<BluetoothDigitalKeyActivity> controller = Robolectric.buildActivity(BluetoothDigitalKeyActivity.class,
                new Intent().putExtra("vin", "LJ12EKS10N4000001")).setup();
        BluetoothDigitalKeyActivity screen = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();

        // The system's permission screen pauses the key screen; the answer comes before it resumes.
        controller.pause();
        // With all three denied the prompt names Bluetooth, not location.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        controller.resume();
        // The resume after the denial did not ask again: the last request is still the same
        // object.
        assertSame(request, shadowOf(screen).getLastRequestedPermission());
        assertEquals("缺少蓝牙权限，请打开设置更改应用权限后以继续", message());

        // After the prompt's positive button, a pause and resume, as on coming back from another
        // screen, makes the screen ask again with a new request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        controller.pause().resume();
        assertNotSame(request, shadowOf(screen).getLastRequestedPermission());
    }

    @Test
    public void theActivationPromptNamesTheCarAndAnotherCarRestartsTheFlow() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Stored sign-in state, so the SDK started below treats a user as signed in with this vin.
        SPUtil.putObject("APP_LOGIN", true);
        SPUtil.putString("APP_VIN", "LJ12EKS10N4000001");
        SharingTest.startSdk();
        ActivityController<BluetoothDigitalKeyActivity> controller = Robolectric.buildActivity(BluetoothDigitalKeyActivity.class,
                new Intent().putExtra("vin", "LJ12EKS10N4000001")).setup();
        BluetoothDigitalKeyActivity screen = controller.get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("当前车辆LJ12EKS10N4000001",
                ((TextView) prompt.findViewById(R.id.tv_current_vehicle)).getText().toString());

        // The CONNECTED event comes first so that the auth button offers the car choice.
        screen.onBleEvent("LJ12EKS10N4000001", BleEventInterface.State.CONNECTED, null);
        screen.findViewById(R.id.btn_blue_auth).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_selectCar).performClick();
        // The picker intent is taken from the queue and fed back with a second vin, so the result
        // matches the request the screen made.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("vin", "LJ12EKS10N4000002"));
        // The resume restarts the flow: a new TipDialog replaces the first prompt, and the picked
        // vin is stored as CONTROL_APP_VIN.
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipDialog);
        assertNotSame(prompt, ShadowDialog.getLatestDialog());
        assertEquals("LJ12EKS10N4000002", SPUtil.getString("CONTROL_APP_VIN", ""));
    }

    /** Lets the key server, the SDK's BLE worker and the car (replies 10 ms apart) move until done. */
    private static void settle(KPPService service, BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 5 ms of real time for the backend's threads, drains the main looper,
        // runs the phone worker and moves the simulated clock by one reply delay. It stops when
        // done holds or WAIT_NS of real time has passed; a timeout does not fail, so callers
        // assert afterwards.
        for (long end = System.nanoTime() + HomeJobsTest.WAIT_NS; !done.getAsBoolean() && System.nanoTime() < end; ) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            StandInCar.idlePhoneWorker(service);
            ShadowSystemClock.advanceBy(Duration.ofMillis(StandInCar.REPLY_DELAY_MS));
        }
        // A last drain runs main-thread callbacks posted by the final pass, even when done was
        // already true on entry.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signed in (as LoginPresenter leaves it), the home starts the SDK: DKD enrolled through UAuth, the car's key installed. */
    static KPPService signInAndStartTheSdk(Backend backend) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConstantHttp.HTTP_HOST_CURRENT_GLOBAL = backend.url();
        // The digital-key API is served by the same backend under the /dk/ path.
        Api.API_BLUE_HEAD_URL = backend.url() + "/dk/";
        DigitalKey keys = DigitalKey.of(backend);
        // The car is registered for the owner in series S1 so the key server can issue its key.
        keys.addCar(SharingTest.OWNER, SharingTest.VIN, "皖A12345", "S1");
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Installed before the SDK starts, so a key-store provider is in place when the SDK runs.
        AndroidKeyStoreProvider.install();
        KPPService service = SharingTest.startSdk();
        BlueControlHelpUtils.getInstance().cleanUserDataSdk(); // as after an earlier user's sign-out
        SPUtil.putObject("APP_LOGIN", true);
        SPUtil.putString("APP_MOBILE", SharingTest.OWNER);
        SPUtil.putString("APP_USER_ID", "30001");
        // Setting up MainActivity with this stored state is what starts enrolment. settle then
        // waits until carKeyInstalled holds; it does not fail on timeout, so callers check the key
        // themselves.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(service, () -> carKeyInstalled(keys));
        return service;
    }

    /** The phone's key store holds the car's key (its id: the first 16 bytes of the vin's SHA-256) under the issued DKD. */
    private static boolean carKeyInstalled(DigitalKey keys) {
        try {
            // digest() resets the MessageDigest, so the same instance serves for both hashes.
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            // Before enrolment there is no entry for the owner, the null fails to decode, and the
            // catch below turns that into false.
            byte[] dkd = sha.digest(Base64.getDecoder().decode(keys.enrolled.get(SharingTest.OWNER)));
            // An empty array from dkIdCheck counts as installed.
            return DkfBase.dkIdCheck(dkd, Arrays.copyOf(sha.digest(SharingTest.VIN.getBytes()), 16)).length == 0;
        } catch (Exception notYet) {
            return false;
        }
    }

    @Test
    public void afterSignInTheSdkIsEnrolledThroughUAuthAndGetsTheCarsKey() throws Exception {
        try (Backend backend = new Backend()) {
            signInAndStartTheSdk(backend);
            // Checked again after the helper's settle, which alone would not fail.
            assertTrue(carKeyInstalled(DigitalKey.of(backend)));
        }
    }

    @Test
    @Config(shadows = CarGattShadow.class)
    public void theKeyScreenActivatesAgainstTheCarUnlocksReadsItsStatusAndAsksAgainWhenTheLinkIsLost() throws Exception {
        HomeJobsTest.countRxTasks();
        try (Backend backend = new Backend()) {
            KPPService service = signInAndStartTheSdk(backend);
            StandInCar car = new StandInCar("00:11:22:33:44:55", "TBOX-1", SharingTest.VIN, 20);
            BluetoothDigitalKeyActivity screen = Robolectric.buildActivity(BluetoothDigitalKeyActivity.class,
                    new Intent().putExtra("vin", SharingTest.VIN)).setup().get();
            // The positive button on the first prompt brings up the activation TipDialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
            TipDialog activation = (TipDialog) ShadowDialog.getLatestDialog();
            activation.findViewById(R.id.btn_tip_active).performClick();
            long tapped = SystemClock.uptimeMillis();
            // With a 10 ms step per pass, the 4000 ms of scanning take about 400 passes, roughly 2
            // s of real sleeping.
            settle(service, () -> SystemClock.uptimeMillis() - tapped >= 4000); // the car comes in range after 4 s of scanning
            car.advertise();
            settle(service, () -> message().startsWith("安全通道已建立"));
            assertTrue(car.paired && KPPManager.getInstance().getSecureSession());
            assertEquals("安全通道已建立，可以使用数字钥匙", message());
            // A second tap on the same button, once the secure channel exists, closes the prompt
            // and lets the screen talk to the car.
            activation.findViewById(R.id.btn_tip_active).performClick();
            TextView status = screen.findViewById(R.id.tv_car_status);
            // Waits until the car has received a command and the status no longer ends with the
            // unknown marker.
            settle(service, () -> !car.commands.isEmpty() && !status.getText().toString().endsWith("未知"));
            assertEquals("车辆状态：已锁车", status.getText().toString());

            RecyclerView buttons = screen.findViewById(R.id.rv_blue_num_key);
            // The RecyclerView has no child views until it is measured and laid out. Zero specs
            // measure unconstrained, and the layout gives it a 1080 by 1920 box.
            buttons.measure(0, 0);
            buttons.layout(0, 0, 1080, 1920);
            // The first button's confirmation asks about opening the doors.
            buttons.getChildAt(0).findViewById(R.id.btn_image).performClick();
            assertEquals("是否要打开车门？", message());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
            // Done when the car reports unlocked and the result alert has been shown.
            settle(service, () -> !car.locked && ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("车门开锁执行成功，30S内车辆无操作将自动闭锁",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            // Find car shows the search page while the car answers.
            buttons.getChildAt(1).findViewById(R.id.btn_image).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
            // The drain lets the fragment transaction commit before its visibility is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.getSupportFragmentManager().findFragmentByTag("BluetoothFindCarFragment").isVisible());
            settle(service, () -> "搜寻车辆执行成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
            assertEquals("搜寻车辆执行成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            buttons.getChildAt(3).findViewById(R.id.btn_image).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            // The link is dropped while the confirmation is still open, so the command is
            // attempted without a secure session.
            car.dropLink();
            settle(service, () -> !KPPManager.getInstance().getSecureSession());
            confirm.findViewById(R.id.btn_positive).performClick();
            // Runs main-thread work scheduled up to one second ahead, which includes the
            // not-connected prompt.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("蓝牙功能尚未连接,请尝试从新连接", message());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
            // After that prompt is acknowledged, advertising again lets the SDK rebuild the secure
            // session.
            car.advertise();
            settle(service, () -> KPPManager.getInstance().getSecureSession());
            assertTrue(KPPManager.getInstance().getSecureSession());

            // Clearing earlier toasts means the check below sees only the one from this
            // disconnect.
            ShadowToast.reset();
            car.phoneBluetoothOff();
            settle(service, () -> !KPPManager.getInstance().getSecureSession());
            assertTrue(ShadowToast.showedToast("蓝牙已断开！"));
            // Checked inside the try, so it runs while the backend is still open.
            HomeJobsTest.answersHandled();
        }
    }
}
