package app.ble.transport;

import app.kpp.async.AsyncResult;
import app.kpp.async.Completer;

/**
 * Waits for the car's answer of one command type and completes the request's result with it.
 */
public class PendingResponse implements Completer<byte[]> {
    public final BlePacketChannel owner;
    public final int commandType;
    public final AsyncResult<byte[]> result;

    public PendingResponse(BlePacketChannel owner, int commandType, AsyncResult<byte[]> result) {
        this.owner = owner;
        this.commandType = commandType;
        this.result = result;
    }

    @Override
    public void onSuccess(byte[] data) {
        result.onSuccess(data);
    }

    @Override
    public void onFailure(Exception error) {
        result.onFailure(error);
    }
}
