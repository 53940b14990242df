package app.ble.transport;

import android.bluetooth.BluetoothDevice;

import com.fennetix.ble_sdk.ble.data.BleDevice;

public class BondCheckTask implements Runnable {
    public final BlePacketChannel owner;
    public final BleDevice device;

    public BondCheckTask(BlePacketChannel owner, BleDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void run() {
        // Polls every 500 ms until bonded, then queues the auth timeout task to run 5000 ms later.
        if (device.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
            BlePacketChannel.getWorkerHandler(owner).postDelayed(BlePacketChannel.getAuthTimeoutTask(owner), 5000);
        } else {
            // Check the bond state again in 500 ms
            BlePacketChannel.getWorkerHandler(owner).postDelayed(this, 500);
        }
    }
}
