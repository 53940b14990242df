/*
 * Moves a transmission on to its next frame, then lets writeNext decide whether that frame waits
 * for an ack before writing it.
 */
package app.ble.transport;

public class SendNextTask implements Runnable {
    public final BlePacketChannel.Transmission transmission;

    public SendNextTask(BlePacketChannel.Transmission transmission) {
        this.transmission = transmission;
    }

    @Override
    public void run() {
        this.transmission.lastIndex += 1;
        this.transmission.currentPacket = transmission.packetIterator.next();
        BlePacketChannel.Transmission.writeNext(transmission, this.transmission.ackEveryFrame);
    }
}
