package app.ble.transport;

import ble.exception.BleException;

public class AuthChallengeCallback implements BleDataListener.Callback {
    public final BlePacketChannel owner;
    public AuthChallengeCallback(BlePacketChannel owner) {
        this.owner = owner;
    }

    @Override
    public void onConnected() {
        BlePacketChannel.setAuthRetries(owner, 0);
    }

    @Override
    public void onError(BleException error) {
        // Retries authentication on error up to twice, then resets the count and stops;
        // onConnected also resets it.
        if(BlePacketChannel.getAuthRetries(owner) < 2) {
            BlePacketChannel.incrementAuthRetries(owner);
            BlePacketChannel.triggerAuthRequest(owner);
        } else {
            BlePacketChannel.setAuthRetries(owner, 0);
        }
    }

    @Override
    public void onPacket(int ackId, int seq, byte[] packet) {

    }
}
