/*
 * Sends one occlusion command on the connector's packet channel, with the command byte as the
 * packet type and the payload as its body. It then waits on a completer that OcclusionSendCallback
 * resolves with success or with the send error.
 */
package dorletec;

import app.task.ErrorCallback;
import app.ble.transport.BlePacketChannel;
import app.kpp.async.WorkerTask;

public class OcclusionCommandTask extends WorkerTask {
    public final BleConnector connector;
    public final byte command;
    public final byte[] payload;

    public OcclusionCommandTask(BleConnector connector, byte b, byte[] bArr) {
        this.connector = connector;
        this.command = b;
        this.payload = bArr;
    }

    @Override
    public void perform() throws Exception {
        ErrorCallback completer = new ErrorCallback<>();
        ((BlePacketChannel) BleConnector.getChannelHolder(this.connector).channel).sendPacket(this.command, this.payload, true, 100L, new OcclusionSendCallback(this, completer));
        completer.await();
    }
}
