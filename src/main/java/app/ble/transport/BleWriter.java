package app.ble.transport;

/**
 * Writes raw frames to the car's write characteristic; the listener may be null.
 */
public interface BleWriter {
    void write(byte[] payload, WriteOperation.WriteListener listener);
}
