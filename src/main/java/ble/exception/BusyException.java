/*
 * Error with code 103 and a fixed message for an operation started before the last one finished.
 */
package ble.exception;

public class BusyException extends BleException {

    public BusyException() {
        super(103, "Last operation has not finished");
    }
}
