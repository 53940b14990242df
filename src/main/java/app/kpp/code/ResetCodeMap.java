/*
 * Maps raw status codes, two of them listed at class load, to reset error codes; lookup returns
 * 7006001, the value also stored for -1946157054, for every other code.
 */
package app.kpp.code;

import java.util.HashMap;
import java.util.Map;

public final class ResetCodeMap {
    public static Map<Integer, Integer> codes = new HashMap<>();

    static {
        codes.put(Integer.valueOf(-1946157054), 7006001);
        codes.put(Integer.valueOf(-1946157051), 7006002);
    }

    // Unknown codes fall back to the default error code.
    public static int lookup(int i) {
        try {
            return codes.get(Integer.valueOf(i)).intValue();
        } catch (Exception e) {
            return 7006001;
        }
    }
}
