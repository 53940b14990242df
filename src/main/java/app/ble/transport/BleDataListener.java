/*
 * Callbacks a channel uses to report that it connected, each incoming packet, or an error.
 */
package app.ble.transport;

import ble.exception.BleException;

public interface BleDataListener {
    interface Callback {
        void onConnected();
        void onPacket(int ackId, int seq, byte[] packet);
        void onError(BleException error);
    }
}
