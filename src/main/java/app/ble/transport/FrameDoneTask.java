package app.ble.transport;

import app.ble.transport.BlePacketChannel.Transmission;

/**
 * Runs once a frame is through (acknowledged, or written when no ack is awaited): sends the next
 * frame, or ends the transmission, frees the channel and reports success.
 */
public class FrameDoneTask implements Runnable {
    public final Transmission transmission;

    public FrameDoneTask(Transmission transmission) {
        this.transmission = transmission;
    }

    @Override
    public void run() {
        if (transmission.packetIterator.hasNext()) {
            BlePacketChannel.getWorkerHandler(transmission.channel).post(transmission.sendRunnable);
            return;
        }
        BlePacketChannel.getSendingFlag(transmission.channel).set(false);
        if (transmission.sendCallback != null) {
            transmission.sendCallback.onConnected();
        }
    }
}
