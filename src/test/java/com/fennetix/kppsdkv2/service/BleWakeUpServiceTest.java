/*
 * Drives the wake-up service through the binder that its onBind returns. It checks that saved car
 * IDs land in the service's preferences and that Bluetooth state broadcasts start and stop its
 * scan. Each test builds and creates a fresh service under Robolectric, then binds to it before
 * any save or clear call.
 */
package com.fennetix.kppsdkv2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import kpp.core.service.WakeUpServiceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The wake-up service keeps the saved cars and user, and scans only while Bluetooth and location are on. */
@RunWith(RobolectricTestRunner.class)
public class BleWakeUpServiceTest {
    @Test
    public void savedCarsStayAndBluetoothOnAndOffStartsAndStopsTheScan() throws Exception {
        // Location and the adapter are both switched on before the service is created, so it
        // starts where it is allowed to scan. Any nonzero location mode is not off.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, 3);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BleWakeUpService service = Robolectric.buildService(BleWakeUpService.class).create().get();
        WakeUpServiceApi api = (WakeUpServiceApi) service.onBind(new Intent());
        api.saveVids(new String[]{"LSVTEST0000000001"});
        api.saveUser("u1", "13800000000");
        // The saved IDs are stored as a string set under the key "vids" in the preferences that
        // getPreferences returns, so one saved ID reads back as a one-element set.
        assertEquals(Collections.singleton("LSVTEST0000000001"),
                BleWakeUpService.getPreferences(service).getStringSet("vids", null));
        assertEquals(1, api.getState());

        service.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // The broadcast is delivered through the main looper, so the looper must be idled before
        // isScanning can reflect the new adapter state.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BleWakeUpService.isScanning(service));
        service.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BleWakeUpService.isScanning(service));
        // Exactly one registered scan callback after off then on shows that the scan stopped on
        // off was not left registered beside the restarted one.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void clearedCarsAreGoneFromTheSavedList() throws Exception {
        BleWakeUpService service = Robolectric.buildService(BleWakeUpService.class).create().get();
        WakeUpServiceApi api = (WakeUpServiceApi) service.onBind(new Intent());
        api.saveVids(new String[]{"LSVTEST0000000001"});
        // clearVids removes the key instead of storing an empty set, so the lookup falls back to
        // its null default.
        api.clearVids();
        assertNull(BleWakeUpService.getPreferences(service).getStringSet("vids", null));
    }
}
