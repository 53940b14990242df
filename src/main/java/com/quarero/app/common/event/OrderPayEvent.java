/*
 * Immutable event that reports whether paying an order succeeded.
 */
package com.quarero.app.common.event;

public class OrderPayEvent {
    private final boolean success;

    public OrderPayEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
