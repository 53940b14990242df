package app.ble.callback;

import ble.callback.DeviceCallback;

/**
 * Follows one device's connection: start, success (services discovered), failure and disconnect.
 */
public abstract class BleGattCallback extends DeviceCallback {
}
