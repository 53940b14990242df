package app.ble.car;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Part of the stand-in car: Robolectric's BluetoothGatt, which also hands every characteristic
 * write to the car that is attached to the link. Register it with @Config(shadows = ...).
 */
@Implements(BluetoothGatt.class)
public class CarGattShadow extends ShadowBluetoothGatt {
    StandInCar car;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean started = super.writeCharacteristic(characteristic);
        if (started && car != null) {
            car.onWrite(characteristic.getValue().clone());
        }
        return started;
    }
}
