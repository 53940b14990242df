/*
 * Handles one characteristic of a GattConnection and shares the connection's gatt and notify
 * registry. A write goes into the connection's queue, which sends one write at a time. The
 * main-looper handler turns subscription timeout messages into failures: the callback carried in
 * the message is removed from the registry and receives a TimeoutException. cancelPending drops
 * both kinds of pending timeout.
 */
package app.core.ble.sdk.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.ble.transport.IndicateCallback;
import app.ble.transport.NotifyHolder;
import app.ble.transport.WriteResultCallback;
import ble.exception.TimeoutException;

import java.util.UUID;

/**
 * One characteristic of a connection. Its handler fires the subscription timeouts: message 17
 * (notify) and 33 (indicate), each carrying the registered callback.
 */
public class CharacteristicSession {
    public final GattConnection connection;
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic gattCharacteristic;
    public final NotifyRegistry notifyRegistry;
    /**
     * Every message on this handler goes to onTimeout.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), this::onTimeout);

    public CharacteristicSession(GattConnection connection, BluetoothGattCharacteristic gattCharacteristic) {
        this.connection = connection;
        this.gatt = connection.gatt;
        this.gattCharacteristic = gattCharacteristic;
        // This is the connection's own registry, so a removal here also affects GattConnection's
        // descriptor-write and value lookups.
        this.notifyRegistry = connection.notifyRegistry;
    }

    public void cancelPending() {
        // Drops every pending 17 and 33 message on this handler, whatever callback each one
        // carries.
        handler.removeMessages(17);
        handler.removeMessages(33);
    }

    public UUID toUuid(String uuid) {
        return UUID.fromString(uuid);
    }

    public void write(byte[] payload, WriteResultCallback callback, String uuid) {
        // The write always targets the characteristic bound at construction. Its result reaches
        // the callback's listener through GattConnection.finishWrite.
        connection.enqueueWrite(gattCharacteristic, payload, callback);
    }

    private boolean onTimeout(Message message) {
        if (message.what == 17) {
            NotifyHolder holder = (NotifyHolder) message.obj;
            // The two-argument remove deletes the entry only if it still holds this holder, so a
            // newer subscription under the same UUID is kept.
            notifyRegistry.remove(holder.label, holder);
            holder.listener.onFailure(new TimeoutException());
        } else if (message.what == 33) {
            IndicateCallback callback = (IndicateCallback) message.obj;
            notifyRegistry.remove(callback.label, callback);
            callback.listener.onIndicateFailure(new TimeoutException());
        }
        // Returning true marks every message as handled, so Handler.handleMessage is never
        // reached.
        return true;
    }
}
