/*
 * GATT error with code 101 that also keeps the raw status and the BluetoothGatt it came from.
 * toString puts both before the base text.
 */
package ble.exception;

import android.bluetooth.BluetoothGatt;

public class GattConnectException extends BleException {

    public int gattStatus;
    public BluetoothGatt bluetoothGatt;

    public GattConnectException(BluetoothGatt gatt, int status) {
        super(101, "Gatt Exception Occurred! ");
        bluetoothGatt = gatt;
        gattStatus = status;
    }

    /**
     * The gatt is printed through its own toString, followed by the base code and description.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("ConnectException{gattStatus=")
                .append(gattStatus)
                .append(", bluetoothGatt=")
                .append(bluetoothGatt)
                .append("} ")
                .append(super.toString())
                .toString();
    }
}
