package app.ble.transport;

import app.ble.transport.BlePacketChannel.Transmission;

public class ResetTask implements Runnable {
    public final Transmission operation;

    public ResetTask(Transmission operation) {
        this.operation = operation;
    }

    @Override
    public void run() {
        // Resets the count that WriteRetryTask checks against 2.
        operation.writeRetries = 0;
        // While awaiting an ack, retry after 1500 ms; otherwise run the ack timeout now.
        if(operation.awaitingAck) {
			BlePacketChannel.getWorkerHandler(operation.channel).postDelayed(operation.retryRunnable, 1500);
		} else {
			BlePacketChannel.getWorkerHandler(operation.channel).post(operation.ackTimeoutRunnable);
		}
    }
}
