package app.ble.transport;

/**
 * A packet channel to the car; BlePacketChannel is the one kind.
 */
public interface BleChannel {
}
