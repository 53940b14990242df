package com.quarero.newRetail.blue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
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

import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.quarero.newRetail.R;
import com.quarero.newRetail.blue.digital_key.BluetoothDigitalKeyActivity;
import com.quarero.newRetail.blue.tima_dialog.TipDialog;
import com.quarero.newRetail.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The key screen's pre-flight: location, then the permissions, then Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class DigitalKeyScreenTest {
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_message)).getText().toString();
    }

    @Test
    public void missingPermissionsAreAskedForAndBluetoothOffAsksToTurnItOn() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothDigitalKeyActivity screen = Robolectric.buildActivity(BluetoothDigitalKeyActivity.class,
                new Intent().putExtra("vin", "LJ12EKS10N4000001")).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH}, request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("缺少定位权限，请打开设置更改应用权限后以继续", message());

        shadowOf(app).grantPermissions(request.requestedPermissions);
        screen.requestPermission();
        assertEquals("蓝牙功能尚未打开，是否打开蓝牙", message());
        // A BLE event while that (non-activation) dialog shows only records the state.
        screen.onBleEvent("LJ12EKS10N4000001", BleEventInterface.State.CONNECTING, null);
    }

    @Test
    public void theActivationPromptNamesTheCarAndAnotherCarRestartsTheFlow() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SPUtil.putObject("APP_LOGIN", true);
        SPUtil.putString("APP_VIN", "LJ12EKS10N4000001");
        SharingTest.startSdk();
        ActivityController<BluetoothDigitalKeyActivity> controller = Robolectric.buildActivity(BluetoothDigitalKeyActivity.class,
                new Intent().putExtra("vin", "LJ12EKS10N4000001")).setup();
        BluetoothDigitalKeyActivity screen = controller.get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("当前车辆LJ12EKS10N4000001",
                ((TextView) prompt.findViewById(R.id.tv_current_vehicle)).getText().toString());

        screen.onBleEvent("LJ12EKS10N4000001", BleEventInterface.State.CONNECTED, null);
        screen.findViewById(R.id.btn_blue_auth).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_selectCar).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("vin", "LJ12EKS10N4000002"));
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipDialog);
        assertNotSame(prompt, ShadowDialog.getLatestDialog());
        assertEquals("LJ12EKS10N4000002", SPUtil.getString("CONTROL_APP_VIN", ""));
    }
}
