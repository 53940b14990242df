/*
 * Maps raw status codes to update error codes from a table built at class load; the values for
 * four keys (7010001, 7011001, 7012001, 10006001) match ScanCodeMap's values for the same keys.
 * lookup unboxes the map result, so a missing key throws and the catch returns 7005001, the value
 * stored for -1946157054.
 */
package app.kpp.code;

import java.util.HashMap;
import java.util.Map;

public final class UpdateCodeMap {
    public static Map<Integer, Integer> codes = new HashMap<>();

    static {
        codes.put(Integer.valueOf(-1946157054), 7005001);
        codes.put(Integer.valueOf(-1946157051), 7005002);
        codes.put(Integer.valueOf(-1946157049), 7005004);
        codes.put(Integer.valueOf(-1946157055), 7005003);
        codes.put(Integer.valueOf(-1946157040), 7010001);
        codes.put(Integer.valueOf(-1946157042), 7009001);
        codes.put(Integer.valueOf(-1946157035), 7008001);
        codes.put(Integer.valueOf(-1946157031), 7011001);
        codes.put(Integer.valueOf(-1946157030), 7012001);
        codes.put(Integer.valueOf(-1946157047), 10006001);
    }

    // Unknown codes fall back to the default error code.
    public static int lookup(int i) {
        try {
            return codes.get(Integer.valueOf(i)).intValue();
        } catch (Exception e) {
            return 7005001;
        }
    }
}
