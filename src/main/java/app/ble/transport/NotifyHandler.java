/*
 * Notify listener for the car connection path. When notifications open, it uses the pending
 * CarConnectCallback's useBond flag to either tell the client the device is ready or start
 * bonding, and then drops that listener. Notified frames go to the worker handler as DataTask
 * runs, and a subscribe failure is reported once. The channel's listener is cast to
 * CarConnectCallback, so a listener of another type throws ClassCastException here.
 */
package app.ble.transport;

import ble.exception.BleException;
import app.ble.util.LogBridgeHolder;
import dorletec.BleConnector;
import app.core.car.connect.CarBondListener;
import app.core.car.connect.CarConnectCallback;

public class NotifyHandler implements NotifyOperation.NotifyListener {
    public final BlePacketChannel owner;

    public NotifyHandler(BlePacketChannel owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        LogBridgeHolder.info(
                new StringBuilder()
                        .append("Open notify success on ")
                        .append(BlePacketChannel.getDevice(owner).getName())
                        .toString()
        );
        // Only the first success after a listener is set does this work, because the listener is
        // cleared at the end.
        if(BlePacketChannel.getListener(owner) != null) {
            CarConnectCallback listener = (CarConnectCallback) BlePacketChannel.getListener(owner);
            // If not using bond, DO NOT call startBond on any cases.
            if(!listener.useBond) {
                // Any exception from reaching the client is swallowed, so a failing notifyReady
                // still reaches the listener reset below.
                try {
                    if(BleConnector.getClient(listener.connector) != null) {
                        BleConnector.getClient(listener.connector).notifyReady(
                                listener.operation.device.getTag());
                    }
                } catch (Exception exception) {
                    // Do nothing.
                }
            } else {
                // Bonding uses the connector's current state and a CarBondListener that wraps the
                // same callback.
                BleConnector.startBond(
                        listener.connector,
                        listener.operation.device,
                        BleConnector.getState(listener.connector),
                        new CarBondListener(listener)
                );
            }
            BlePacketChannel.setListener(owner, null);
        }
    }

    @Override
    public void onData(byte[] data) {
        BlePacketChannel.getWorkerHandler(owner).post(new DataTask(this, data));
    }

    @Override
    public void onFailure(BleException exception) {
        if(BlePacketChannel.getListener(owner) != null) {
            ((CarConnectCallback) BlePacketChannel.getListener(owner)).onError(exception);
            BlePacketChannel.setListener(owner, null);
        }
    }
}
