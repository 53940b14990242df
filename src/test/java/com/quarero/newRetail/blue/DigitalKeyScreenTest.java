package com.quarero.newRetail.blue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.quarero.newRetail.R;
import com.quarero.newRetail.blue.digital_key.BluetoothDigitalKeyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
                new android.content.Intent().putExtra("vin", "LJ12EKS10N4000001")).setup().get();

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
}
