package com.fennetix.kppsdkv2.digitalkey.callback;

/**
 * Compile-only placeholder (BLE transport issue): the state BlePacketChannel raises. The SDK issue
 * writes the public callback API.
 */
public interface BleEventInterface {
    enum State {
        TIMEOUT_DISCONNECT
    }
}
