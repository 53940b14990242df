/*
 * The SDK's single BLE event callback, taking an id, a State and a KPPException. State lists the
 * link's steps from Bluetooth on, through the secure session, to the end of the DKV sync.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface BleEventInterface {
    void onBleEvent(String id, State state, KPPException e);

    enum State {
        BLE_ON, BLE_NOT_OPEN, NOT_FOUND, CONNECTING, CONNECTED, CONNECT_FAIL, DISCONNECTED,
        TIMEOUT_DISCONNECT, BUILDING_SECURE_SESSION, BUILD_SECURE_SESSION_SUCCESS,
        BUILD_SECURE_SESSION_FAILURE, SECURE_SESSION_DISCONNECTED, SYNC_DKV_END
    }
}
