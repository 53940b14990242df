/*
 * Maps raw status codes to revoke error codes in a static table filled at class load; besides
 * 9002xxx values, some keys map to 7013001 and to 9003002 through 9003004. lookup returns 9002003,
 * the value stored for -1946157054, whenever the key is absent, because unboxing the null result
 * throws and is caught.
 */
package app.kpp.code;

import java.util.HashMap;
import java.util.Map;

public final class RevokeCodeMap {
    public static Map<Integer, Integer> codes = new HashMap<>();

    static {
        codes.put(Integer.valueOf(-1946157033), 9002002);
        codes.put(Integer.valueOf(-1946157051), 9002001);
        codes.put(Integer.valueOf(-1946157054), 9002003);
        codes.put(Integer.valueOf(-1946157055), 9002005);
        codes.put(Integer.valueOf(-1946157049), 9002004);
        codes.put(Integer.valueOf(-1946157041), 7013001);
        codes.put(Integer.valueOf(-1946157028), 9003002);
        codes.put(Integer.valueOf(-1946157027), 9003003);
        codes.put(Integer.valueOf(-1946157026), 9003004);
    }

    // Unknown codes fall back to the default error code.
    public static int lookup(int i) {
        try {
            return codes.get(Integer.valueOf(i)).intValue();
        } catch (Exception e) {
            return 9002003;
        }
    }
}
