/*
 * Four entry points for the key screen's connection flow; requesting permissions is a step that
 * can also be called on its own.
 */
package com.quarero.newRetail.blue.interfaces;

/** The key screen's way to the car: location, permissions and Bluetooth, then the connection. */
public interface IBleConnectionHandler {
    void tryBleConnectionProcess();

    boolean checkBleConnectionState();

    boolean checkBleConnectionStateAndTryConnect();

    void requestPermission();
}
