package dorletec;

import app.ble.transport.BleWriter;
import app.ble.transport.BlePacketChannel;
import app.ble.transport.IndicateOperation;
import app.ble.transport.NotifyOperation;

import com.fennetix.ble_sdk.ble.data.BleDevice;

/**
 * Compile-only placeholder (BLE transport issue): the members BlePacketChannel uses. The digital-key
 * engine issue writes the key channel itself.
 */
public abstract class KeyChannel extends BlePacketChannel {
    public KeyConnection connection;
    public BleConnector connector;

    public KeyChannel(BleDevice device, NotifyOperation dispatcher, BleWriter writer, IndicateOperation config, int mtu) {
        super(device, dispatcher, writer, config, mtu);
    }
}
