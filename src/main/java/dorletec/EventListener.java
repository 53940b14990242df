package dorletec;

import com.fennetix.ble_sdk.ble.data.BleDevice;

/** The link to one car (BLE engine, issue 8): the device and whether it is connected. */
public class EventListener {
    public final BleDevice device;
    public boolean connected;

    public EventListener(BleDevice device) {
        this.device = device;
    }
}
