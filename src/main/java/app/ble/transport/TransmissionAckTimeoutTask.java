package app.ble.transport;

import app.ble.transport.BlePacketChannel.Transmission;

/**
 * Runs once a frame is through (acknowledged, or written when no ack is awaited): sends the next
 * frame, or ends the transmission, frees the channel and reports success.
 */
public class TransmissionAckTimeoutTask implements Runnable {
    public final Transmission operation;

    public TransmissionAckTimeoutTask(Transmission operation) {
        this.operation = operation;
    }

    @Override
    public void run() {
        if (operation.packetIterator.hasNext()) {
            BlePacketChannel.getWorkerHandler(operation.channel).post(operation.sendRunnable);
            return;
        }
        BlePacketChannel.getSendingFlag(operation.channel).set(false);
        if (operation.sendCallback != null) {
            operation.sendCallback.onConnected();
        }
    }
}
