/*
 * Maps raw integer status codes to pairing error codes held in a static table built at class load.
 * lookup unboxes the map result, so a missing key throws NullPointerException and the catch
 * returns 7007001, the same value stored for -1946157054.
 */
package app.kpp.code;

import java.util.HashMap;
import java.util.Map;

public final class PairCodeMap {
    public static Map<Integer, Integer> codes = new HashMap<>();

    static {
        codes.put(Integer.valueOf(-1946157054), 7007001);
        codes.put(Integer.valueOf(-1946157051), 7007004);
        codes.put(Integer.valueOf(-1946157049), 7007003);
        codes.put(Integer.valueOf(-1946157055), 7007002);
        codes.put(Integer.valueOf(-1946157048), 7007005);
        codes.put(Integer.valueOf(-1946157046), 7007006);
    }

    // Unknown codes fall back to the default error code.
    public static int lookup(int i) {
        try {
            return codes.get(Integer.valueOf(i)).intValue();
        } catch (Exception e) {
            return 7007001;
        }
    }
}
