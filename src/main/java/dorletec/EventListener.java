/*
 * Holds one car's BleDevice together with a connected flag and a packet channel that are set from
 * outside. disconnect asks the shared ConnectionHolder manager to drop that device.
 */
package dorletec;

import com.fennetix.ble_sdk.ble.data.BleDevice;

import app.ble.transport.BlePacketChannel;
import app.core.ble.sdk.client.config.ConnectionHolder;

/** The link to one car: the device, its packet channel, and whether it is connected. */
public class EventListener {
    public final BleDevice device;
    /**
     * isConnected only reads this flag, and disconnect does not clear it.
     */
    public boolean connected;
    public BlePacketChannel channel;

    public EventListener(BleDevice device) {
        this.device = device;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Drops the link through the platform. */
    public void disconnect() {
        ConnectionHolder.manager.disconnect(device);
    }
}
