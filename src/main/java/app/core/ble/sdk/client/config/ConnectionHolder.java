package app.core.ble.sdk.client.config;

import app.core.ble.sdk.gatt.GattServices;

/**
 * The app's GATT connections, and how long a notify or indicate subscription may take.
 */
public class ConnectionHolder {
    public static GattServices manager = new GattServices();
    public static long operationTimeout = 5000;
}
