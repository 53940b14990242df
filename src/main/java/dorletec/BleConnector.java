package dorletec;

import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Compile-only placeholder (BLE transport issue): the members BlePacketChannel uses. The digital-key
 * engine issue writes the connector itself.
 */
public class BleConnector {
    public final Map<String, Long> disconnectTimes = new HashMap<>();

    public static Map<String, Long> disconnectTimes(BleConnector connector) {
        return connector.disconnectTimes;
    }

    public void notifyState(String id, BleEventInterface.State state, boolean flag) {
        // The engine issue reports the state to the app.
    }
}
