/*
 * Maps thirteen consecutive raw status codes, -1912602620 up to -1912602608, onto consecutive
 * wakeup error codes 3004001 to 3004013, so each step of one in the key is a step of one in the
 * value. lookup returns 3004001, also the value for the first key, when a code is absent: unboxing
 * the null from get throws and the catch supplies the default.
 */
package app.kpp.code;

import java.util.HashMap;
import java.util.Map;

public final class WakeupCodeMap {
    public static Map<Integer, Integer> codes = new HashMap<>();

    static {
        codes.put(Integer.valueOf(-1912602620), 3004001);
        codes.put(Integer.valueOf(-1912602619), 3004002);
        codes.put(Integer.valueOf(-1912602618), 3004003);
        codes.put(Integer.valueOf(-1912602617), 3004004);
        codes.put(Integer.valueOf(-1912602616), 3004005);
        codes.put(Integer.valueOf(-1912602615), 3004006);
        codes.put(Integer.valueOf(-1912602614), 3004007);
        codes.put(Integer.valueOf(-1912602613), 3004008);
        codes.put(Integer.valueOf(-1912602612), 3004009);
        codes.put(Integer.valueOf(-1912602611), 3004010);
        codes.put(Integer.valueOf(-1912602610), 3004011);
        codes.put(Integer.valueOf(-1912602609), 3004012);
        codes.put(Integer.valueOf(-1912602608), 3004013);
    }

    // Unknown codes fall back to the default error code.
    public static int lookup(int i) {
        try {
            return codes.get(Integer.valueOf(i)).intValue();
        } catch (Exception e) {
            return 3004001;
        }
    }
}
