/*
 * GATT error with code 101 carrying only the raw status, shown before the base text in toString.
 * It shares code 101 with GattConnectException, so the code alone does not tell them apart.
 */
package ble.exception;

public class GattException extends BleException {

    public int gattStatus;

    public GattException(int status) {
        super(101, "Gatt Exception Occurred! ");
        gattStatus = status;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("GattException{gattStatus=")
                .append(gattStatus)
                .append("} ")
                .append(super.toString())
                .toString();
    }
}
