/*
 * Device callback that is also a Listener; onReady is an optional no-op, and onLost must be
 * implemented.
 */
package ble.callback;

import com.fennetix.ble_sdk.ble.data.BleDevice;

public abstract class DeviceListener extends DeviceCallback implements Listener{
    public void onReady(BleDevice device){
        // NO OP
    }

    public abstract void onLost(BleDevice device);
}
