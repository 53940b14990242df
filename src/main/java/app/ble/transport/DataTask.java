/*
 * Runs on the channel's worker handler and routes one frame received through a NotifyHandler to
 * its channel, either as a normal packet or as a reply indication.
 */
package app.ble.transport;

public class DataTask implements Runnable {

    public final NotifyHandler listener;
    public final byte[] data;

    public DataTask(NotifyHandler listener, byte[] data) {
        this.listener = listener;
        this.data = data;
    }

    @Override
    public void run() {
        // The array must hold at least one byte, and that first byte alone chooses the route.
        if(this.data[0] != -0x80 && this.data[0] != -0x70) {
            // 收到对方包正常数据
            BlePacketChannel.receivePacketFor(this.listener.owner, this.data);
        } else {
            // 处理接收到的回复指示包
            // 0x80 -> -0x80, 0x90 -> -0x70
            BlePacketChannel.handleIndicationFor(this.listener.owner, this.data);
        }
    }
}
