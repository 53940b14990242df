/*
 * Turns on GATT indications for one characteristic and reports every failure through
 * onIndicateFailure. indicate first checks that the connection is still the one captured at
 * construction and that the characteristic supports indicate. It then cancels pending work,
 * registers the callback under the characteristic UUID and arms an operation timeout on the
 * session handler. Finally it enables local notification and writes the enable-indication value to
 * the CCCD. A failing step ends the call, and each failure after the timeout is armed also calls
 * cancelPending.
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

public class IndicateOperation extends BleOperation {
    public IndicateOperation(BleDevice device, UUID serviceUuid, UUID characteristicUuid) {
        super(device, serviceUuid, characteristicUuid);
    }

    public void indicate(IndicateListener listener) {
        // 检查设备是否断开，如果断开则回调
        // Check connection status
        if(ConnectionHolder.manager.getConnection(this.device) != this.connection) {
            BleException err = new WriteException("Device disconnected");
            listener.onIndicateFailure(err);
            return;
        }
        CharacteristicSession session = this.characteristic;
        IndicateCallback callback = new IndicateCallback(this, listener);
        String uuid = this.characteristicUuid.toString();

        // 检查特征是否有indicate特性
        // Check this characteristic has indicate property
        BluetoothGattCharacteristic gattCharacteristic = session.gattCharacteristic;
        // This tests the indicate bit of the properties mask. A null characteristic fails here,
        // before the later null check is reached.
        if(gattCharacteristic == null || ( gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) <= 0) {
            WriteException exception = new WriteException("this characteristic not support indicate!");
            callback.listener.onIndicateFailure(exception);
            return;
        }

        // cancelPending runs here, before registration, and again on each failure return after the
        // timeout is armed.
        session.cancelPending();
        // The label and handler tie this callback to the characteristic UUID and to the session's
        // handler thread.
        callback.label = uuid;
        callback.handler = session.handler;
        // 把操作callback放进notify跟踪器里
        // Register the callback in the notify registry
        session.notifyRegistry.register(uuid, callback);
        Handler handler = session.handler;
        // 操作超时
		// Timeout for this operation
        handler.sendMessageDelayed(
                handler.obtainMessage(33, callback),
                ConnectionHolder.operationTimeout
        );

        BluetoothGatt gatt = session.gatt;

        // 检查gatt是否过期或者characteristic是否为空
        // Check gatt or characteristic is null
        if(gatt == null || gattCharacteristic == null) {
            session.cancelPending();
            WriteException exception = new WriteException("gatt or characteristic equal null");
            callback.listener.onIndicateFailure(exception);
            return;
        }

        // 开启该特征的本地通知
		// Enable local notifications for this characteristic
        boolean setNotifier = gatt.setCharacteristicNotification(gattCharacteristic, true);
        if(!setNotifier) {
            session.cancelPending();
            WriteException exception = new WriteException("gatt setCharacteristicNotification fail");
            callback.listener.onIndicateFailure(exception);
            return;
        }

        // Looks up the Client Characteristic Configuration Descriptor by its standard UUID.
        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(session.toUuid("00002902-0000-1000-8000-00805f9b34fb"));
        // 检查descriptor是否有加CCCD
        // check descriptor equal null
        if(descriptor == null) {
            session.cancelPending();
            WriteException exception = new WriteException("descriptor equals null");
            callback.listener.onIndicateFailure(exception);
            return;
        }

        // 设定数值为ENABLE_INDICATION_VALUE
		// Write ENABLE_INDICATION_VALUE to CCCD to let GATT notify
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        // A true result only means the descriptor write was queued; its outcome arrives later
        // through the GATT callback.
        boolean writeResultCCCD = gatt.writeDescriptor(descriptor);
        if(!writeResultCCCD) {
            session.cancelPending();
            WriteException exception = new WriteException("gatt writeDescriptor fail");
            callback.listener.onIndicateFailure(exception);
            return;
        }
    }

    /**
     * Receives the outcome of indicate and each indicated byte array.
     */
    public interface IndicateListener {
        void onIndicateSuccess();

        void onIndicateData(byte[] data);

        void onIndicateFailure(BleException exception);
    }
}
