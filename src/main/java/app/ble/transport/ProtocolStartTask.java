package app.ble.transport;

import app.ble.transport.BlePacketChannel.AuthState;
import app.ble.transport.BlePacketChannel.PairingListener;

public class ProtocolStartTask implements Runnable {

    public final BlePacketChannel owner;
    public final PairingListener callback;

    public ProtocolStartTask(BlePacketChannel owner, PairingListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Resets the auth state and installs the callback before subscribing, because the bridges
        // report through that listener.
        BlePacketChannel.setAuthState(owner, AuthState.NONE);
        BlePacketChannel.setListener(owner, this.callback);
        // Without an indicate operation, subscribe to notifications instead
        if(BlePacketChannel.getIndicateOperation(owner) == null) {
            if(BlePacketChannel.getListener(owner) != null) {
                BlePacketChannel.getNotifyOperation(owner).subscribe(new NotifyBridge(this));
            }
        } else {
            // With an indicate operation, indications are used instead of notifications, and no
            // listener check is applied.
            BlePacketChannel.getIndicateOperation(owner).indicate(new IndicateBridge(this));
        }
    }
}
