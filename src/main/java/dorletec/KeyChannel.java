/*
 * A BlePacketChannel with links back to its KeyConnection and its owning BleConnector. The
 * constructor only passes its arguments to the base class, so both links start null and must be
 * set later.
 */
package dorletec;

import app.ble.transport.BleWriter;
import app.ble.transport.BlePacketChannel;
import app.ble.transport.IndicateOperation;
import app.ble.transport.NotifyOperation;

import com.fennetix.ble_sdk.ble.data.BleDevice;

/** The packet channel of a car's key link: it knows its connection and the connector that owns it. */
public class KeyChannel extends BlePacketChannel {
    public KeyConnection connection;
    public BleConnector connector;

    public KeyChannel(BleDevice device, NotifyOperation notifyOperation, BleWriter writer, IndicateOperation indicateOperation, int mtu) {
        super(device, notifyOperation, writer, indicateOperation, mtu);
    }
}
