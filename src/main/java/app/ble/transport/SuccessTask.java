package app.ble.transport;

import app.kpp.async.Completer;

public class SuccessTask implements Runnable {
    public final BlePacketChannel owner;
    public final Completer operation;
    public final byte[] data;

    public SuccessTask(BlePacketChannel owner, Completer operation, byte[] data) {
        this.owner = owner;
        this.operation = operation;
        this.data = data;
    }


    @Override
    public void run() {
        // Releases the timer and clears it before handing data to the completer.
        BlePacketChannel.getTimer(owner).release();
        BlePacketChannel.setTimer(owner, null);
        operation.onSuccess(data);
    }
}
