/*
 * Sends hex calibration data to the vehicle over the connector's packet channel and waits for the
 * outcome. The hex string is decoded and one fixed byte is placed in front of it. The packet is
 * logged in hex and sent with a CalibrateSendCallback, which resolves the completer awaited at the
 * end.
 */
package dorletec;

import app.ble.util.HexCodec;
import app.task.ErrorCallback;
import app.ble.transport.BlePacketChannel;
import app.kpp.async.WorkerTask;

import java.nio.ByteBuffer;

public class CalibrateDataTask extends WorkerTask {
    public final BleConnector connector;
    public final String data;

    public CalibrateDataTask(BleConnector client, String data) {
        this.connector = client;
        this.data = data;
    }

    @Override
    public void perform() throws Exception {
        ErrorCallback completer = new ErrorCallback<>();
        byte[] raw = HexCodec.fromHex(this.data);
        // One extra byte holds the prefix: data 0A0B decodes to two bytes and gives a three-byte
        // packet.
        byte[] b = new byte[raw.length + 1];
        ByteBuffer byteBuffer = ByteBuffer.wrap(b);
        byteBuffer.put((byte) -79);
        byteBuffer.put(raw);
        BleConnector.getKppCore(this.connector).logger.logDebugMessage(BleConnector.TAG, HexCodec.toHex(b));
        ((BlePacketChannel) BleConnector.getChannelHolder(this.connector).channel).sendPacket(12, b, true, 100L, new CalibrateSendCallback(this, completer));
        completer.await();
    }
}
