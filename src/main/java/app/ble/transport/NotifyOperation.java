/*
 * Subscribes to GATT notifications on one characteristic, and posts channel tasks onto that
 * characteristic's handler thread. subscribe follows the same order as IndicateOperation.indicate.
 * It checks connection identity and the notify property, calls cancelPending, registers under the
 * characteristic UUID and arms an operation timeout. It then enables local notification and writes
 * the enable-notification value to the CCCD. Every failure goes to onFailure and ends the call,
 * and failures after the timeout is armed also call cancelPending.
 */
package app.ble.transport;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;

import app.core.ble.sdk.client.config.ConnectionHolder;
import ble.exception.BleException;
import ble.exception.WriteException;
import app.core.ble.sdk.gatt.CharacteristicSession;

import com.fennetix.ble_sdk.ble.data.BleDevice;

import java.util.UUID;

public class NotifyOperation extends BleOperation {
    public NotifyOperation(BleDevice device, UUID serviceUuid, UUID characteristicUuid) {
        super(device, serviceUuid, characteristicUuid);
    }

    public void subscribe(NotifyListener listener) {
        // 检查设备是否断开，如果断开则回调
        // Check connection status
        if(ConnectionHolder.manager.getConnection(this.device) != this.connection) {
            listener.onFailure(new WriteException("Device disconnected"));
            return;
        }
        CharacteristicSession session = this.characteristic;
        NotifyHolder holder = new NotifyHolder(this, listener);
        String uuid = this.characteristicUuid.toString();

        // 检查特征是否有notify特性
        // Check this characteristic has notify property
        BluetoothGattCharacteristic gattCharacteristic = session.gattCharacteristic;
        // A characteristic with only the indicate property fails here; it needs IndicateOperation
        // instead.
        if(gattCharacteristic == null || ( gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) <= 0) {
            WriteException exception = new WriteException("this characteristic not support notify!");
            holder.listener.onFailure(exception);
            return;
        }

        session.cancelPending();
        holder.label = uuid;
        holder.handler = session.handler;
        // 把操作callback放进notify跟踪器里
        // Register the callback in the notify registry
        session.notifyRegistry.register(uuid, holder);
        Handler handler = session.handler;
        // 操作超时
		// Timeout for this operation
        handler.sendMessageDelayed(
                handler.obtainMessage(17, holder),
                ConnectionHolder.operationTimeout
        );

        BluetoothGatt gatt = session.gatt;

        // 检查gatt是否过期或者characteristic是否为空
        // Check gatt or characteristic is null
        if(gatt == null || gattCharacteristic == null) {
            session.cancelPending();
            WriteException exception = new WriteException("gatt or characteristic equal null");
            holder.listener.onFailure(exception);
            return;
        }

        // 开启该特征的本地通知
		// Enable local notifications for this characteristic
        boolean setNotifier = gatt.setCharacteristicNotification(gattCharacteristic, true);
        if(!setNotifier) {
            session.cancelPending();
            WriteException exception = new WriteException("gatt setCharacteristicNotification fail");
            holder.listener.onFailure(exception);
            return;
        }

        // Looks up the Client Characteristic Configuration Descriptor by its standard UUID.
        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(session.toUuid("00002902-0000-1000-8000-00805f9b34fb"));
        // 检查descriptor是否有加CCCD
        // check descriptor equal null
        if(descriptor == null) {
            session.cancelPending();
            WriteException exception = new WriteException("descriptor equals null");
            holder.listener.onFailure(exception);
            return;
        }

        // 设定数值为ENABLE_NOTIFICATION_VALUE
		// Write ENABLE_NOTIFICATION_VALUE to CCCD to let GATT notify
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // A true result only means the write was queued; the outcome arrives later through the
        // GATT callback.
        boolean writeResultCCCD = gatt.writeDescriptor(descriptor);
        if(!writeResultCCCD) {
            session.cancelPending();
            WriteException exception = new WriteException("gatt writeDescriptor fail");
            holder.listener.onFailure(exception);
            return;
        }
    }

    /**
     * Runs a channel event on this characteristic's handler thread.
     */
    public void dispatch(Runnable task) {
        // Posts straight to the session handler with no connection check, so tasks run on that
        // thread in the order they were posted.
        this.characteristic.handler.post(task);
    }

    /**
     * Receives the subscribe outcome and each notified byte array.
     */
    public interface NotifyListener {
        void onSuccess();
        void onData(byte[] data);
        void onFailure(BleException exception);
    }
}
