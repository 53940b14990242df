package app.ble.transport;

import ble.exception.WriteException;
import app.ble.util.LogBridgeHolder;
import app.ble.transport.BlePacketChannel.Transmission;

/**
 * Handles a NAK for a transmission. Code 0x02 is treated as an acknowledgement. Any other code
 * cancels the pending frame-written, frame-done and send tasks, then retries.
 */
public class NakTask implements Runnable {
    public final Transmission transmission;
    public final byte nakCode;

    public NakTask(Transmission transmission, byte nakCode) {
        this.transmission = transmission;
        this.nakCode = nakCode;
    }
    @Override
    public void run() {
        if(nakCode == 0x02) {
            // Looks up the channel's current transmission, which may differ from this one or be
            // null.
            if(BlePacketChannel.getTransmission(transmission.channel) != null) {
                BlePacketChannel.getTransmission(transmission.channel).onAckReceived();
            }
        } else {
            BlePacketChannel.getWorkerHandler(transmission.channel).removeCallbacks(transmission.frameWrittenRunnable);
            BlePacketChannel.getWorkerHandler(transmission.channel).removeCallbacks(transmission.frameDoneRunnable);
            BlePacketChannel.getWorkerHandler(transmission.channel).removeCallbacks(transmission.sendRunnable);
            LogBridgeHolder.debug("Tbox send NAK (" + nakCode + ")");
            if(transmission.awaitingAck) {
                Transmission.retry(transmission, new WriteException("Tbox send NAK"));
            } else {
                Transmission.retry(transmission, new WriteException("Tbox send NAK"));
            }
        }
    }
}
