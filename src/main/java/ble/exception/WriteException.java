/*
 * Write error with code 102, optionally wrapping the cause that made the write fail.
 */
package ble.exception;

public class WriteException extends BleException {

    public WriteException(String description) {
        super(102, description);
    }

    public WriteException(String description, Throwable e) {
        super(102, description, e);
    }
}
