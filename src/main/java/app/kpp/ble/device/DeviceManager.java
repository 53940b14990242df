/*
 * getDevices returns the live backing list, so any change made through it is seen by every caller.
 */
package app.kpp.ble.device;

import com.fennetix.ble_sdk.ble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/** The BLE devices the app knows (filled by the BLE engine). */
public class DeviceManager {
    private final List<BleDevice> devices = new ArrayList<>();

    public List<BleDevice> getDevices() {
        return devices;
    }
}
