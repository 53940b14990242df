/*
 * Handles one device's GATT link as the callback passed to connectGatt. Most platform callbacks
 * are reposted to the main-looper handler, so the write queue, the connected flag and
 * descriptor-write handling all run on one thread. Incoming values are the exception and are
 * dispatched on the calling thread. A successful connect leads to service discovery. Only a
 * successful discovery marks the link connected, lists it in GattServices and reports success. Any
 * other state change unlists the link, clears the writes, closes the gatt and reports either a
 * disconnect or a connect failure.
 */
package app.core.ble.sdk.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import app.ble.callback.BleGattCallback;
import app.ble.transport.IndicateCallback;
import app.ble.transport.NotifyHolder;
import app.ble.transport.WriteOperation;
import app.ble.transport.WriteResultCallback;
import ble.callback.CallbackBase;
import ble.exception.GattConnectException;
import ble.exception.GattException;

import com.fennetix.ble_sdk.ble.data.BleDevice;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * One device's GATT link. It connects, discovers the services, runs characteristic writes one at
 * a time, and hands subscription results and incoming values to the registered callbacks. GATT
 * events are handled on the main looper.
 */
public class GattConnection extends BluetoothGattCallback {
    public final GattServices manager;
    public final BleDevice device;
    public final BleGattCallback callback;
    public final NotifyRegistry notifyRegistry = new NotifyRegistry();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by GattServices.connect from connectGatt's return value right after construction.
     */
    public BluetoothGatt gatt;
    /**
     * Set by GattServices.disconnect before it asks for the disconnect. It is passed to
     * onDisConnected so a requested drop can be told apart from a lost link.
     */
    public boolean activeDisconnect;

    /**
     * Each entry is {characteristic, payload, WriteResultCallback}. The queue is touched only
     * inside handler posts, so it needs no lock.
     */
    private final Queue<Object[]> writes = new LinkedList<>();
    /**
     * Non-null while a write waits for its result. enqueueWrite starts the queue only when this is
     * null, so at most one write is in flight.
     */
    private Object[] currentWrite;
    /**
     * Turns true only after a successful discovery. It decides whether a later drop is reported as
     * a disconnect or as a connect failure.
     */
    private boolean connected;

    GattConnection(GattServices manager, BleDevice device, BleGattCallback callback) {
        this.manager = manager;
        this.device = device;
        this.callback = callback;
    }

    public GattConnection getServices() {
        return this;
    }

    public CharacteristicSession findCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        // If the service is missing, the session is built with a null characteristic.
        BluetoothGattService service = gatt.getService(serviceUuid);
        return new CharacteristicSession(this,
                service == null ? null : service.getCharacteristic(characteristicUuid));
    }

    void enqueueWrite(BluetoothGattCharacteristic characteristic, byte[] payload, WriteResultCallback callback) {
        handler.post(() -> {
            writes.add(new Object[]{characteristic, payload, callback});
            // Example: two writes are enqueued back to back. The first starts at once through
            // writeNext; the second waits until the first one's finishWrite calls writeNext.
            if (currentWrite == null) {
                writeNext();
            }
        });
    }

    private void writeNext() {
        currentWrite = writes.poll();
        if (currentWrite == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) currentWrite[0];
        characteristic.setValue((byte[]) currentWrite[1]);
        // If the stack refuses to start the write, no onCharacteristicWrite will follow, so the
        // write is failed at once and the queue moves on.
        if (!gatt.writeCharacteristic(characteristic)) {
            finishWrite(BluetoothGatt.GATT_FAILURE);
        }
    }

    private void finishWrite(int status) {
        // With a null listener nothing is reported, but the queue still advances.
        WriteOperation.WriteListener listener = ((WriteResultCallback) currentWrite[2]).listener;
        if (listener != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                listener.onSuccess();
            } else {
                listener.onFailure(new GattException(status));
            }
        }
        // Each result starts the next write. Without this, later writes would stay queued.
        writeNext();
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        handler.post(() -> {
            // A connect alone is not reported. Success is reported only after discovery succeeds.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
                return;
            }
            // Covers a disconnect and any failed status. The two-argument remove leaves a newer
            // connection for the same address listed.
            manager.remove(this);
            writes.clear();
            currentWrite = null;
            gatt.close();
            // Example: a link that drops after onConnectSuccess is reported through
            // onDisConnected. A failure before discovery succeeded is reported through
            // onConnectFail with a GattConnectException.
            if (connected) {
                connected = false;
                callback.onDisConnected(activeDisconnect, device, gatt, status);
            } else {
                callback.onConnectFail(device, new GattConnectException(gatt, status));
            }
        });
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        handler.post(() -> {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // A failed discovery becomes a disconnect. The state-change path then reports it
                // as a connect failure, because connected is still false.
                gatt.disconnect();
                return;
            }
            connected = true;
            // Listing happens here and not at connect, so GattServices.getConnection finds only
            // links whose services are discovered.
            manager.put(this);
            callback.onConnectSuccess(device, gatt, status);
        });
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        handler.post(() -> finishWrite(status));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        handler.post(() -> {
            // The subscription is looked up by its characteristic's UUID string, the key that
            // NotifyRegistry uses.
            CallbackBase registered = notifyRegistry.get(descriptor.getCharacteristic().getUuid().toString());
            if (registered == null) {
                return;
            }
            // Cancels this callback's pending subscription timeout on its own handler, so a
            // reported result cannot be followed by a timeout failure.
            registered.getHandler().removeMessages(17, registered);
            registered.getHandler().removeMessages(33, registered);
            if (registered instanceof NotifyHolder) {
                NotifyHolder holder = (NotifyHolder) registered;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    holder.listener.onSuccess();
                } else {
                    holder.listener.onFailure(new GattException(status));
                }
            } else if (status == BluetoothGatt.GATT_SUCCESS) {
                ((IndicateCallback) registered).listener.onIndicateSuccess();
            } else {
                ((IndicateCallback) registered).listener.onIndicateFailure(new GattException(status));
            }
        });
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // This callback is not posted, so values reach the listeners on the thread that delivered
        // them.
        byte[] value = characteristic.getValue();
        CallbackBase registered = notifyRegistry.get(characteristic.getUuid().toString());
        // A value for a characteristic with no registered callback is dropped.
        if (registered instanceof NotifyHolder) {
            ((NotifyHolder) registered).listener.onData(value);
        } else if (registered instanceof IndicateCallback) {
            ((IndicateCallback) registered).listener.onIndicateData(value);
        }
    }
}
