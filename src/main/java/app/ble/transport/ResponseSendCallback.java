package app.ble.transport;

import app.kpp.async.AsyncResult;

import ble.exception.BleException;

/**
 * Send result of a request: on failure no answer will come, so the pending request is dropped and
 * its result fails.
 */
public class ResponseSendCallback implements BleDataListener.Callback {
    public final BlePacketChannel owner;
    public final int commandType;
    public final AsyncResult<byte[]> result;

    public ResponseSendCallback(BlePacketChannel owner, int commandType, AsyncResult<byte[]> result) {
        this.owner = owner;
        this.commandType = commandType;
        this.result = result;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onPacket(int ackId, int seq, byte[] packet) {
    }

    @Override
    public void onError(BleException error) {
        synchronized (owner.pendingRequests) {
            owner.removePendingRequest(commandType);
        }
        result.onFailure(error);
    }
}
