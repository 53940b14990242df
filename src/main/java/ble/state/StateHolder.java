/*
 * Mutable pair of a boolean flag and an int value; the constructor sets only the value, so flag
 * starts false.
 */
package ble.state;

public class StateHolder {
    public boolean flag;
    public int value;

    public StateHolder(int value) {
        this.value = value;
    }
}
