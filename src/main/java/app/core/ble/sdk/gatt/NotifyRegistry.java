package app.core.ble.sdk.gatt;

import ble.callback.CallbackBase;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The notify or indicate callback of each subscribed characteristic, by UUID string.
 */
public class NotifyRegistry extends ConcurrentHashMap<String, CallbackBase> {
    public void register(String uuid, CallbackBase callback) {
        put(uuid, callback);
    }
}
