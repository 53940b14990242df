package app.ble.transport;

import ble.exception.WriteException;
import app.ble.util.LogBridgeHolder;
import app.ble.transport.BlePacketChannel.Transmission;

/**
 * Handles a NAK for a transmission. Code 0x02 is treated as an acknowledgement. Any other code
 * cancels the pending ack, timeout and send tasks, then retries.
 */
public class NakTask implements Runnable {
    public final Transmission operation;
    public final byte nakCode;

    public NakTask(Transmission operation, byte nakCode) {
        this.operation = operation;
        this.nakCode = nakCode;
    }
    @Override
    public void run() {
        if(nakCode == 0x02) {
            // Looks up the channel's current transmission, which may differ from operation or be
            // null.
            if(BlePacketChannel.getTransmission(operation.channel) != null) {
                BlePacketChannel.getTransmission(operation.channel).onAckReceived();
            }
        } else {
            BlePacketChannel.getWorkerHandler(operation.channel).removeCallbacks(operation.ackRunnable);
            BlePacketChannel.getWorkerHandler(operation.channel).removeCallbacks(operation.ackTimeoutRunnable);
            BlePacketChannel.getWorkerHandler(operation.channel).removeCallbacks(operation.sendRunnable);
            LogBridgeHolder.debug("Tbox send NAK (" + nakCode + ")");
            if(operation.awaitingAck) {
                Transmission.retry(operation, new WriteException("Tbox send NAK"));
            } else {
                Transmission.retry(operation, new WriteException("Tbox send NAK"));
            }
        }
    }
}
