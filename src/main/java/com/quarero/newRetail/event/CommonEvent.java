/*
 * An immutable event carrying only an int type; receivers branch on getType().
 */
package com.quarero.newRetail.event;

/** An app-wide event; type 1000: the vehicles were synchronised. */
public class CommonEvent {
    private final int type;

    public CommonEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
