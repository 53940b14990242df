package dorletec;

import com.fennetix.ble_sdk.ble.data.BleDevice;

/**
 * Compile-only placeholder (BLE transport issue): the member BlePacketChannel uses. The digital-key
 * engine issue writes the connection itself.
 */
public class KeyConnection {
    public BleDevice device;
}
