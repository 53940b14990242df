package app.core.car.connect;

import app.ble.transport.BlePacketChannel;
import ble.exception.BleException;
import dorletec.BleConnector;
import dorletec.EventListener;

/** Listens to a car's new channel: the car's pairing confirmation (0x90), or a failure to set it up. */
public class CarConnectCallback implements BlePacketChannel.PairingListener {
    public final BleConnector connector;
    public final EventListener operation;
    public final boolean useBond;

    public CarConnectCallback(BleConnector connector, EventListener operation, boolean useBond) {
        this.connector = connector;
        this.operation = operation;
        this.useBond = useBond;
    }

    @Override
    public void onPairingData(byte[] data) {
        if (data[0] == (byte) 0x90) {
            connector.onPaired(operation);
        }
    }

    @Override
    public void onError(BleException error) {
        connector.onLinkError(operation, error);
    }
}
