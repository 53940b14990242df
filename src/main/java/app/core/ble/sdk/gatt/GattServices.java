/*
 * Keeps the listed connections by device address, and starts and ends links. connect builds a
 * GattConnection, reports the start and passes the connection to connectGatt without auto-connect.
 * The connection calls put once its services are discovered and remove when the link drops, so
 * getConnection finds only ready links. disconnect marks the drop as requested and asks the gatt
 * to disconnect; the outcome arrives through the connection's state callback.
 */
package app.core.ble.sdk.gatt;

import android.content.Context;

import app.ble.callback.BleGattCallback;

import com.fennetix.ble_sdk.ble.data.BleDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * The open GATT connections, one per device address. A connection is listed once its services
 * are discovered and removed when the link drops.
 */
public class GattServices {
    /**
     * Guarded by this object's monitor through the synchronized methods.
     */
    private final Map<String, GattConnection> connections = new HashMap<>();

    public synchronized GattConnection getConnection(BleDevice device) {
        return connections.get(device.getAddress());
    }

    public GattConnection connect(Context context, BleDevice device, BleGattCallback callback) {
        GattConnection connection = new GattConnection(this, device, callback);
        callback.onStartConnect(device);
        // The connection is not in the map until discovery. Until then getConnection returns null,
        // and disconnect does nothing for that device.
        connection.gatt = device.getDevice().connectGatt(context, false, connection);
        return connection;
    }

    public void disconnect(BleDevice device) {
        GattConnection connection = getConnection(device);
        if (connection != null) {
            // The flag is set before the request, so the later onDisConnected reports the drop as
            // requested.
            connection.activeDisconnect = true;
            connection.gatt.disconnect();
        }
    }

    synchronized void put(GattConnection connection) {
        connections.put(connection.device.getAddress(), connection);
    }

    synchronized void remove(GattConnection connection) {
        // The two-argument remove drops the entry only if it still maps to this connection, so an
        // old link's teardown leaves a newer one for the same address in place.
        connections.remove(connection.device.getAddress(), connection);
    }
}
