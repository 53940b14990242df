/*
 * Delayed task that logs a warning and hands its transmission to Transmission.retry with a default
 * TimeoutException, code 100.
 */
package app.ble.transport;

import ble.exception.TimeoutException;
import app.ble.util.LogBridgeHolder;
import app.ble.transport.BlePacketChannel.Transmission;

public class PackageTimeoutTask implements Runnable {
    public final Transmission transmission;

    public PackageTimeoutTask(Transmission transmission) {
        this.transmission = transmission;
    }

    @Override
    public void run() {
        LogBridgeHolder.warn("Package timeout, retry...");
        Transmission.retry(this.transmission, new TimeoutException());
    }
}
