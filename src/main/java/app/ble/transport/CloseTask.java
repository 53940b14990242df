package app.ble.transport;

/**
 * First step of close() on the worker: stops the transmission in flight and frees the channel.
 */
public class CloseTask implements Runnable {
    public final BlePacketChannel owner;

    public CloseTask(BlePacketChannel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        BlePacketChannel.Transmission transmission = owner.transmission;
        if (transmission != null) {
            owner.workerHandler.removeCallbacks(transmission.retryRunnable);
            owner.workerHandler.removeCallbacks(transmission.sendRunnable);
            owner.transmission = null;
        }
        owner.sending.set(false);
    }
}
