/*
 * Maps raw integer status codes to connection error codes from a static table; lookup returns
 * 9001001, also the value stored for -1946157054, for any code not in the table.
 */
package app.kpp.code;

import java.util.HashMap;
import java.util.Map;

public final class ConnectCodeMap {
    public static Map<Integer, Integer> codes = new HashMap<>();

    static {
        codes.put(Integer.valueOf(-1946157054), 9001001);
        codes.put(Integer.valueOf(-1946157051), 9001002);
        codes.put(Integer.valueOf(-1946157043), 9001003);
    }

    // Unknown codes fall back to the default error code.
    public static int lookup(int i) {
        try {
            return codes.get(Integer.valueOf(i)).intValue();
        } catch (Exception e) {
            return 9001001;
        }
    }
}
