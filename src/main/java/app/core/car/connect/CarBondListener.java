/*
 * Receives bond-state broadcasts and acts only on those about the car of a CarConnectCallback's
 * link. It ignores other devices and the intermediate bonding state. On a final state it
 * unregisters itself so that it acts once. It then either tells the connector's client that the
 * device's tag is ready or reports a BleException with code 101 through the callback.
 */
package app.core.car.connect;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ble.exception.BleException;
import dorletec.BleConnector;

/** Waits for the phone's bond with the car of a new link: bonded, the link is ready; not bonded, the connect fails. */
public class CarBondListener extends BroadcastReceiver {
    public final CarConnectCallback callback;

    public CarBondListener(CarConnectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice car = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // A missing extra counts as BOND_NONE. That is a final state, so it fails the connect.
        int bond = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
        // BOND_BONDING is skipped, so the receiver keeps waiting for BONDED or NONE.
        if (car != null && car.equals(callback.operation.device.getDevice()) && bond != BluetoothDevice.BOND_BONDING) {
            context.unregisterReceiver(this);
            onBondState(bond);
        }
    }

    public void onBondState(int bond) {
        if (bond == BluetoothDevice.BOND_BONDED) {
            BleConnector.getClient(callback.connector).notifyReady(callback.operation.device.getTag());
        } else {
            // Example: a bond ending in BOND_NONE reaches CarConnectCallback.onError, which passes
            // the error to connector.onLinkError.
            callback.onError(new BleException(101, "Bond failed") {
            });
        }
    }
}
