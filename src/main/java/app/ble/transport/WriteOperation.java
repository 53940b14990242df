/*
 * Writes payloads to one characteristic of a connected device, as a BleWriter. The constructor
 * resolves the connection and characteristic session once, and throws WriteException when the
 * device has no connection. write checks that the manager still returns that same connection
 * object. It then passes the payload to the session with a WriteResultCallback wrapping the
 * listener and the characteristic UUID as label.
 */
package app.ble.transport;

import app.core.ble.sdk.client.config.ConnectionHolder;
import ble.exception.BleException;
import ble.exception.WriteException;
import app.core.ble.sdk.gatt.CharacteristicSession;
import app.core.ble.sdk.gatt.GattConnection;
import app.core.ble.sdk.gatt.GattServices;

import com.fennetix.ble_sdk.ble.data.BleDevice;

import java.util.UUID;

public class WriteOperation implements BleWriter {
    public BleDevice device;
    public GattConnection connection;
    public UUID characteristicUuid;
    public CharacteristicSession characteristic;

    public WriteOperation(
            BleDevice device, UUID serviceUuid, UUID characteristicUuid)
    {
        this.device = device;
        GattServices manager = ConnectionHolder.manager;
        // A null manager is treated like a missing connection, so construction throws instead of
        // storing null.
        this.connection = manager != null ? manager.getConnection(device) : null;
        if(this.connection == null) {
            throw new WriteException("Device not connected");
        }
        this.characteristicUuid = characteristicUuid;
        this.characteristic = connection.getServices().findCharacteristic(
                serviceUuid, characteristicUuid
        );
    }

    @Override
    public void write(byte[] payload, WriteListener listener) {
        // Identity comparison: a reconnect yields a new connection object, so writes through an
        // older WriteOperation fail here.
        if(ConnectionHolder.manager.getConnection(this.device) != this.connection) {
            // A null listener is allowed; the disconnect failure is then dropped without notice.
            if(listener != null) {
                listener.onFailure(new WriteException("Device disconnected"));
            }
            return;
        }
        this.characteristic.write(
                payload,
                new WriteResultCallback(this, listener),
                this.characteristicUuid.toString())
        ;
    }

    /**
     * Receives the outcome of one write.
     */
    public interface WriteListener {
        void onSuccess();
        void onFailure(BleException exception);
    }
}
