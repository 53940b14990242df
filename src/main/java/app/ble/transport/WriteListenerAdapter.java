/*
 * Feeds the result of one frame write into a Transmission's flow on the worker handler. Success
 * posts the frame-written step, and failure schedules a WriteRetryTask 500 ms later.
 */
package app.ble.transport;

import ble.exception.BleException;
import app.ble.transport.BlePacketChannel.Transmission;

public class WriteListenerAdapter implements WriteOperation.WriteListener {
    public final Transmission transmission;

    public WriteListenerAdapter(Transmission transmission) {
        this.transmission = transmission;
    }

    @Override
    public void onSuccess() {
        // A. 写成功，等待
        BlePacketChannel.getWorkerHandler(transmission.channel).post(transmission.frameWrittenRunnable);
    }

    @Override
    public void onFailure(BleException exception) {
        // B. 写失败，500毫秒后重试写
        BlePacketChannel.getWorkerHandler(transmission.channel).removeCallbacks(transmission.retryRunnable);
        BlePacketChannel.getWorkerHandler(transmission.channel).postDelayed(
                new WriteRetryTask(this, exception), 500
        );
    }
}
