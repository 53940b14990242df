package app.ble.transport;

/**
 * Runs once the car has confirmed pairing: the bond poll and the pairing timeout are no longer
 * needed.
 */
public class AuthenticatedTask implements Runnable {
    public final BlePacketChannel owner;

    public AuthenticatedTask(BlePacketChannel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.workerHandler.removeCallbacks(owner.bondCheckTask);
        owner.workerHandler.removeCallbacks(owner.authTimeoutTask);
    }
}
