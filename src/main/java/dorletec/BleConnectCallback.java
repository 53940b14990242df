/*
 * Reacts to GATT connection events for a vehicle key identified by its VIN, keeping the
 * connector's three device slots in step. On start, the device is tagged with the VIN and given
 * the cached BLE name from the key info. On success, the GATT services are resolved and the device
 * goes into the slot picked by the last character of its name. On disconnect, that slot is
 * cleared. Both disconnect and connect failure report the VIN to the remote service when one is
 * set.
 */
package dorletec;

import app.ble.callback.BleGattCallback;
import ble.exception.BleException;

import android.bluetooth.BluetoothGatt;
import android.os.RemoteException;

import com.fennetix.ble_sdk.ble.data.BleDevice;

public class BleConnectCallback extends BleGattCallback {
    public final BleConnector connector;
    public final String vin;

    public BleConnectCallback(BleConnector connector, String vin) {
        this.connector = connector;
        this.vin = vin;
    }

    @Override
    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt bluetoothGatt, int status) {
        // Resolving first fills in the service and the write and notify characteristics that
        // bindDevice needs.
        GattHelper gattHelper = new GattHelper(bluetoothGatt);
        gattHelper.resolve();
        // the last character of the device name selects the slot
        switch (bleDevice.getName().substring(bleDevice.getName().length() - 1)) {
            case "1":
                BleConnector.setDeviceOne(this.connector, new EventListener(bleDevice));
                BleConnector.bindDevice(this.connector, BleConnector.getDeviceOne(this.connector), gattHelper.service, gattHelper.writeCharacteristic, gattHelper.notifyCharacteristic, false);
                return;
            case "2":
                // For a name such as ABC2 the suffix is 2, so the second slot gets a new
                // EventListener that replaces any earlier one, and the getter reads it back for
                // binding.
                BleConnector.setDeviceTwo(this.connector, new EventListener(bleDevice));
                BleConnector.bindDevice(this.connector, BleConnector.getDeviceTwo(this.connector), gattHelper.service, gattHelper.writeCharacteristic, gattHelper.notifyCharacteristic, false);
                return;
            case "3":
                BleConnector.setDeviceThree(this.connector, new EventListener(bleDevice));
                BleConnector.bindDevice(this.connector, BleConnector.getDeviceThree(this.connector), gattHelper.service, gattHelper.writeCharacteristic, gattHelper.notifyCharacteristic, false);
                return;
            // Names ending in any other character leave every slot unchanged and bind nothing.
            default:
                return;
        }
    }

    @Override
    public void onDisConnected(boolean z, BleDevice bleDevice, BluetoothGatt bluetoothGatt, int status) {
        switch (bleDevice.getName().substring(bleDevice.getName().length() - 1)) {
            case "1":
                BleConnector.setDeviceOne(this.connector, (EventListener) null);
                break;
            case "2":
                BleConnector.setDeviceTwo(this.connector, (EventListener) null);
                break;
            case "3":
                BleConnector.setDeviceThree(this.connector, (EventListener) null);
        }

        // A RemoteException from the remote service is caught and ignored, so a lost service link
        // does not break disconnect handling.
        try {
            if (BleConnector.getRemoteService(this.connector) != null) {
                BleConnector.getRemoteService(this.connector).notifyDisconnected(this.vin);
            }
        } catch (RemoteException e) {
        }

    }

    @Override
    public void onConnectFail(BleDevice bleDevice, BleException bleException) {
        try {
            if (BleConnector.getRemoteService(this.connector) != null) {
                BleConnector.getRemoteService(this.connector).notifyDisconnected(this.vin);
            }
        } catch (RemoteException e) {
        }

    }

    @Override
    public void onStartConnect(BleDevice bleDevice) {
        bleDevice.setTag(this.vin);
        bleDevice.setCachedName(BleConnector.getKppCore(this.connector).getKeyInfo(this.vin).bleName);
    }
}
