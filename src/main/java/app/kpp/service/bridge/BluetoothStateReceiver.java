/*
 * Reacts to Bluetooth adapter and location provider broadcasts by stopping or restarting BLE
 * scanning in BleWakeUpService. Adapter state 10 (BluetoothAdapter.STATE_OFF) clears the scanning
 * flag and the blocked vids; state 12 (STATE_ON) restarts scanning if location mode is not off. A
 * location provider change restarts scanning only when location is on and the default adapter is
 * enabled.
 */
package app.kpp.service.bridge;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.fennetix.kppsdkv2.service.BleWakeUpService;

public class BluetoothStateReceiver extends BroadcastReceiver {
    public final BleWakeUpService service;

    public BluetoothStateReceiver(BleWakeUpService bleWakeUpService) {
        this.service = bleWakeUpService;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
            // A missing extra defaults to 0, which matches neither branch below.
            int intExtra = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
            if (intExtra == 10) {
                synchronized (this) {
                    BleWakeUpService.setScanning(this.service, false);
                }
                BleWakeUpService.setBlockedVids(this.service, (String[]) null);
            } else if (intExtra == 12) {
                try {
                    // A location_mode of 0 is Settings.Secure.LOCATION_MODE_OFF, so scanning is
                    // not started with location off; a missing setting is only printed.
                    if (Settings.Secure.getInt(this.service.getApplication().getContentResolver(), "location_mode") != 0) {
                        BleWakeUpService.startScanning(this.service);
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Checked separately from the adapter branch; the two action strings differ, so at most
        // one branch runs per broadcast.
        if (action.equals("android.location.PROVIDERS_CHANGED")) {
            try {
                if (Settings.Secure.getInt(this.service.getApplication().getContentResolver(), "location_mode") != 0 && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    BleWakeUpService.startScanning(this.service);
                }
            } catch (Settings.SettingNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }
}
