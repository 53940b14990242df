/*
 * Asks a connected device to disconnect by writing a fixed six-byte frame through that device's
 * own packet channel, repeating on the handler until the link drops. Each run raises retryCount.
 * The write callback re-posts this same runnable after three seconds, whether the write succeeds
 * or fails. Up to ten frames go out before the Android disconnect is used.
 */
package dorletec;

import app.ble.transport.BlePacketChannel;

public class DisconnectRetryTask implements Runnable {
    public final BleConnector connector;
    public final EventListener listener;
    public int retryCount;

    public DisconnectRetryTask(BleConnector client, EventListener deviceId) {
        this.connector = client;
        this.listener = deviceId;
        this.retryCount = 0;
    }

    @Override
    public void run() {
        if (listener != null) {
            try {
                // Once the device is gone the run ends and nothing is re-posted, which is what
                // stops the loop.
                if (!this.listener.isConnected()) {
                    return;
                }
                this.retryCount++;
                if (this.retryCount <= 10) {
                    BleConnector.getKppCore(this.connector).logger.logInfoMessage(BleConnector.TAG, "Disconnect slave by send 0x0a to vehicle");
                    BlePacketChannel b = (BlePacketChannel) this.listener.channel;
                    byte[] bArr = new byte[6];
                    bArr[0] = (byte) 10;
                    bArr[1] = (byte) -15;
                    bArr[2] = (byte) 0;
                    bArr[3] = (byte) 0;
                    bArr[4] = (byte) 0;
                    bArr[5] = (byte) 0;
                    b.writer.write(bArr, new DisconnectSendCallback(this, this));
                } else {
                    BleConnector.getKppCore(this.connector).logger.logErrorMessage(BleConnector.TAG, "Vehicle disconnect failed, use Android API");
                    this.listener.disconnect();
                }
            } catch (Exception e) {
                BleConnector.getKppCore(this.connector).logger.logErrorMessage(BleConnector.TAG, "Vehicle disconnect exception" + e);
                if (this.listener.isConnected()) {
                    this.listener.disconnect();
                }
            }
        } else {
            // With no listener, pending copies of this runnable are removed from the handler.
            BleConnector.getHandler(this.connector).removeCallbacks(this);
        }
    }
}
