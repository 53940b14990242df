/*
 * Maps raw status codes to scan error codes from a table filled at class load. Two entries yield
 * the small values 21 and 20 instead of seven-digit codes, and callers receive them as they are.
 * lookup returns 8001001, the value for -1946157054, for any absent code.
 */
package app.kpp.code;

import java.util.HashMap;
import java.util.Map;

public final class ScanCodeMap {
    public static Map<Integer, Integer> codes = new HashMap<>();

    static {
        codes.put(Integer.valueOf(-1946157054), 8001001);
        codes.put(Integer.valueOf(-1946157051), 8001002);
        codes.put(Integer.valueOf(-1946157043), 8001003);
        codes.put(Integer.valueOf(-1946157040), 7010001);
        codes.put(Integer.valueOf(-1946157030), 7012001);
        codes.put(Integer.valueOf(-1946157031), 7011001);
        codes.put(Integer.valueOf(-1946157039), 21);
        codes.put(Integer.valueOf(-1946157032), 20);
        codes.put(Integer.valueOf(-1946157047), 10006001);
    }

    // Unknown codes fall back to the default error code.
    public static int lookup(int i) {
        try {
            return codes.get(Integer.valueOf(i)).intValue();
        } catch (Exception e) {
            return 8001001;
        }
    }
}
