/*
 * Scans a connected BluetoothGatt for the first service that has both a writable characteristic
 * and a notifying one, and keeps all three.
 */
package dorletec;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/** Finds the car's key service on a connected link: the service with a write and a notify characteristic. */
public class GattHelper {
    public final BluetoothGatt gatt;
    public BluetoothGattService service;
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;

    public GattHelper(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    /**
     * Services are checked in getServices order and the first match wins. When nothing matches,
     * the fields keep their earlier values, which are null on a fresh helper, so callers must
     * check them.
     */
    public void resolve() {
        for (BluetoothGattService candidate : gatt.getServices()) {
            BluetoothGattCharacteristic write = null;
            BluetoothGattCharacteristic notify = null;
            for (BluetoothGattCharacteristic c : candidate.getCharacteristics()) {
                int properties = c.getProperties();
                // Write with response or write without response both count. Within a service the
                // first characteristic with each property is taken, and a single characteristic
                // that has both can fill both roles.
                if (write == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    write = c;
                }
                if (notify == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    notify = c;
                }
            }
            // The three fields are set only together, so a match never mixes characteristics from
            // two services.
            if (write != null && notify != null) {
                service = candidate;
                writeCharacteristic = write;
                notifyCharacteristic = notify;
                return;
            }
        }
    }
}
