package app.ble.transport;

import ble.exception.BleException;

/**
 * Result of the pairing reply (type 8). A failure is reported once to the channel's listener.
 */
public class AuthResponseCallback implements BleDataListener.Callback {
    public final BlePacketChannel owner;

    public AuthResponseCallback(BlePacketChannel owner) {
        this.owner = owner;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onPacket(int ackId, int seq, byte[] packet) {
    }

    @Override
    public void onError(BleException error) {
        if (BlePacketChannel.getListener(owner) != null) {
            BlePacketChannel.getListener(owner).onError(error);
            BlePacketChannel.setListener(owner, null);
        }
    }
}
