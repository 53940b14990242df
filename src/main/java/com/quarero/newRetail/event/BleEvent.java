/*
 * Wraps a single SDK BLE state for EventBus. Instances come only from newEvent and cannot change.
 * toString shows the state, for example BleEvent{state=CONNECTING}.
 */
package com.quarero.newRetail.event;

import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;

/** A BLE state of the digital key, posted on EventBus. */
public class BleEvent {
    private final BleEventInterface.State state;

    private BleEvent(BleEventInterface.State state) {
        this.state = state;
    }

    public static BleEvent newEvent(BleEventInterface.State state) {
        return new BleEvent(state);
    }

    public BleEventInterface.State getState() {
        return state;
    }

    @Override
    public String toString() {
        return "BleEvent{state=" + state + "}";
    }
}
