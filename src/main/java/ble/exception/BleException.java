/*
 * Unchecked base for the BLE errors in this package, carrying a numeric code and a description.
 * The subclasses use 100 for timeouts, 101 for GATT errors, 102 for write failures and 103 for
 * busy.
 */
package ble.exception;

import java.io.Serializable;

public abstract class BleException extends RuntimeException implements Serializable {

    public int code;
    public String description;

    /**
     * The description goes into its own field, not into RuntimeException. So getMessage returns
     * null here, and the cause's toString text with the other constructor.
     */
    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public BleException(int code, String description, Throwable e) {
        super(e);
        this.code = code;
        this.description = description;
    }

    /**
     * Shows only code and description, not the cause.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("BleException { code=")
                .append(code)
                .append(", description='")
                .append(description)
                .append('\'')
                .append('}')
                .toString();
    }
}
