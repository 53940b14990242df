/*
 * Holder's static field creates the shared client when Holder is first used, following JVM
 * class-initialization rules.
 */
package app.kpp.ble;

import app.kpp.ble.device.DeviceManager;

/** The app's BLE client: one per process. */
public class BleClient {
    public final DeviceManager deviceManager = new DeviceManager();

    public static final class Holder {
        public static final BleClient INSTANCE = new BleClient();
    }
}
