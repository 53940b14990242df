/*
 * Resolves, at construction, the device's live GATT connection and the characteristic session for
 * one service and characteristic. Notify and indicate operations extend it.
 */
package app.ble.transport;

import app.core.ble.sdk.client.config.ConnectionHolder;
import ble.exception.WriteException;
import app.core.ble.sdk.gatt.CharacteristicSession;
import app.core.ble.sdk.gatt.GattConnection;
import app.core.ble.sdk.gatt.GattServices;

import com.fennetix.ble_sdk.ble.data.BleDevice;

import java.util.UUID;

public class BleOperation {
    public BleDevice device;
    public GattConnection connection;
    public UUID characteristicUuid;
    public CharacteristicSession characteristic;

    public BleOperation(
            BleDevice device, UUID serviceUuid, UUID characteristicUuid)
    {
        this.device = device;
        GattServices manager = ConnectionHolder.manager;
        // A null manager is treated like a missing connection, so construction throws
        // WriteException instead of keeping a null connection.
        this.connection = manager != null ? manager.getConnection(device) : null;
        if(this.connection == null) {
            throw new WriteException("Device not connected");
        }
        this.characteristicUuid = characteristicUuid;
        // Subclasses compare the stored connection with the manager's current one to detect that
        // the device disconnected or reconnected.
        this.characteristic = connection.getServices().findCharacteristic(
                serviceUuid, characteristicUuid);
    }
}
