/*
 * Runs on the worker handler and routes one notified frame from the protocol start path to the
 * channel by its first byte. This is the same split DataTask makes for NotifyHandler.
 */
package app.ble.transport;

public class NotifyDataTask implements Runnable {

    public final NotifyBridge bridge;
    public final byte[] data;

    public NotifyDataTask(NotifyBridge bridge, byte[] data) {
        this.bridge = bridge;
        this.data = data;
    }

    @Override
    public void run() {
        // The array must hold at least one byte.
        if(this.data[0] != -0x80 && this.data[0] != -0x70) {
            // 收到对方包正常数据
            BlePacketChannel.receivePacketFor(this.bridge.task.owner, this.data);
        } else {
            // 处理接收到的回复指示包
            // 0x80 -> -0x80, 0x90 -> -0x70
            BlePacketChannel.handleIndicationFor(this.bridge.task.owner, this.data);
        }
    }
}
