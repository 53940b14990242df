/*
 * Holds the BleDevice that a KeyChannel's connection refers to.
 */
package dorletec;

import com.fennetix.ble_sdk.ble.data.BleDevice;

/** The device behind a key channel. */
public class KeyConnection {
    public BleDevice device;

    public KeyConnection(BleDevice device) {
        this.device = device;
    }
}
