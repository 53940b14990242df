/*
 * Repeatedly asks the vehicle to disconnect by writing a fixed six-byte frame on the connector's
 * shared channel. The write callback re-posts this runnable every three seconds until the listener
 * reports no connection. Runs one to ten send the frame; run eleven falls back to the listener's
 * own disconnect.
 */
package dorletec;

import app.ble.transport.BlePacketChannel;

public class DisconnectRetryTaskAlt implements Runnable {
    public final BleConnector connector;
    public final EventListener listener;
    public int retryCount;

    public DisconnectRetryTaskAlt(BleConnector client, EventListener deviceId) {
        this.connector = client;
        this.listener = deviceId;
        this.retryCount = 0;
    }

    @Override
    public void run() {
        try {
            if (!this.listener.isConnected()) {
                return;
            }

            this.retryCount++;
            if (this.retryCount <= 10) {
                BleConnector.getKppCore(this.connector).logger.logInfoMessage(BleConnector.TAG, "Disconnect by send 0x0a to vehicle");
                BlePacketChannel b = (BlePacketChannel) BleConnector.getChannelHolder(this.connector).channel;
                byte[] bArr = new byte[]{(byte) 10, (byte) -15, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
                b.writer.write(bArr, new DisconnectSendCallbackAlt(this, this));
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
    }
}
