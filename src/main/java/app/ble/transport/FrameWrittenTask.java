package app.ble.transport;

import app.ble.transport.BlePacketChannel.Transmission;

public class FrameWrittenTask implements Runnable {
    public final Transmission transmission;

    public FrameWrittenTask(Transmission transmission) {
        this.transmission = transmission;
    }

    @Override
    public void run() {
        // Resets the count that WriteRetryTask checks against 2.
        transmission.writeRetries = 0;
        // While awaiting an ack, retry after 1500 ms; otherwise the frame is done now.
        if(transmission.awaitingAck) {
			BlePacketChannel.getWorkerHandler(transmission.channel).postDelayed(transmission.retryRunnable, 1500);
		} else {
			BlePacketChannel.getWorkerHandler(transmission.channel).post(transmission.frameDoneRunnable);
		}
    }
}
