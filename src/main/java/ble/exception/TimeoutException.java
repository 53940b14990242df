/*
 * Timeout error with code 100; the no-argument form uses a fixed description.
 */
package ble.exception;

public class TimeoutException extends BleException {

    public TimeoutException() {
        super(100, "Timeout Exception Occurred!");
    }

    public TimeoutException(String s) {
        super(100, s);
    }
}
