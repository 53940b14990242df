/*
 * Abstract GATT callback that adds lifecycle hooks for a BleDevice: start of connect, success,
 * failure and disconnect. Subclasses still receive the standard BluetoothGattCallback events.
 */
package ble.callback;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Build;

import ble.exception.BleException;
import com.fennetix.ble_sdk.ble.data.BleDevice;

/**
 * TargetApi only silences lint for API 18 calls; it adds no runtime version check.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class DeviceCallback extends BluetoothGattCallback{

    public abstract void onDisConnected(boolean status, BleDevice bleDevice, BluetoothGatt gatt, int connectStatus);

    public abstract void onStartConnect(BleDevice bleDevice);

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice,  BluetoothGatt gatt, int status);
}
