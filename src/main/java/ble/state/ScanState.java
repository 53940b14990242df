/*
 * The two scanner states, idle and scanning, each given an int code.
 */
package ble.state;

public enum ScanState {
    STATE_IDLE(-1),
    STATE_SCANNING(1);

    ScanState(int code) {}
}
