/*
 * A broadcast receiver that ignores the BleWakeUpService passed to it and does nothing with any
 * broadcast it receives.
 */
package app.kpp.service.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennetix.kppsdkv2.service.BleWakeUpService;

public class NoopReceiver extends BroadcastReceiver {
    public NoopReceiver(BleWakeUpService bleWakeUpService) {
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
    }
}
