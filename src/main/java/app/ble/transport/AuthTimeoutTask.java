/*
 * Runs as a delayed check on a BlePacketChannel. If authentication has not reached AUTHENTICATED
 * when it fires, it reports a TimeoutException to the channel's listener, at most once.
 */
package app.ble.transport;

import ble.exception.TimeoutException;
import app.ble.util.LogBridgeHolder;
import app.ble.transport.BlePacketChannel.AuthState;

public class AuthTimeoutTask implements Runnable {
    public final BlePacketChannel owner;

    public AuthTimeoutTask(BlePacketChannel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // 检查init是否已经成功
        if (BlePacketChannel.getAuthState(owner) != AuthState.AUTHENTICATED) {
            LogBridgeHolder.error("Ble protocol init timeout");
            if (BlePacketChannel.getListener(owner) != null) {
                BlePacketChannel.getListener(owner).onError(new TimeoutException("Timeout in pair code"));
                // Clearing the listener after reporting means a later failure path finds null and
                // does not report a second error.
                BlePacketChannel.setListener(owner, null);
            }
        }
    }
}
