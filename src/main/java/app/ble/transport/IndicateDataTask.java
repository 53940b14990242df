/*
 * Runs on the worker handler and passes indicated bytes to the channel as a reply indication,
 * without the first-byte check the notify path makes.
 */
package app.ble.transport;

public class IndicateDataTask implements Runnable {

    public final IndicateBridge bridge;
    public final byte[] data;

    public IndicateDataTask(IndicateBridge bridge, byte[] data) {
        this.bridge = bridge;
        this.data = data;
    }

    @Override
    public void run() {
        BlePacketChannel.handleIndicationFor(this.bridge.task.owner, this.data);
    }
}
