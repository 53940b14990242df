/*
 * Handles a failed frame write after its delay. While retries remain it resends the current frame;
 * otherwise it clears the channel's sending flag and reports a WriteException that wraps the
 * original error.
 */
package app.ble.transport;

import ble.exception.BleException;
import ble.exception.WriteException;
import app.ble.util.LogBridgeHolder;
import app.ble.transport.BlePacketChannel.Transmission;

public class WriteRetryTask implements Runnable {

    public final WriteListenerAdapter callback;
    public final BleException error;

    public WriteRetryTask(WriteListenerAdapter callback, BleException error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        // writeRetries counts the resends: 0 and 1 resend, so there are at most
        // two resends before giving up.
        if(callback.transmission.writeRetries < 2) {
            LogBridgeHolder.error("BLE write fail, retry", error);
            callback.transmission.writeRetries++;
            // The resend keeps the transmission's own ackEveryFrame setting.
            Transmission.writeNext(callback.transmission, callback.transmission.ackEveryFrame);
        } else {
            LogBridgeHolder.error("BLE write fail finally", error);
            // C. 发送失败过多打回上层
            BlePacketChannel.getSendingFlag(callback.transmission.channel).set(false);
            if(callback.transmission.sendCallback != null) {
                callback.transmission.sendCallback.onError(new WriteException("exception occur while writing", this.error));
            }
        }
    }
}
