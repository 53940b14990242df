/*
 * Maps raw integer status codes to login error codes through a table filled at class load; lookup
 * returns 7001001, the value stored for -1946157054, for any unlisted code, via the exception that
 * unboxing a null result raises.
 */
package app.kpp.code;

import java.util.HashMap;
import java.util.Map;

public final class LoginCodeMap {
    public static Map<Integer, Integer> codes = new HashMap<>();

    static {
        codes.put(Integer.valueOf(-1946157054), 7001001);
        codes.put(Integer.valueOf(-1946157049), 7001002);
        codes.put(Integer.valueOf(-1929379831), 7001003);
        codes.put(Integer.valueOf(-1946157047), 10006001);
    }

    // Unknown codes fall back to the default error code.
    public static int lookup(int i) {
        try {
            return codes.get(Integer.valueOf(i)).intValue();
        } catch (Exception e) {
            return 7001001;
        }
    }
}
