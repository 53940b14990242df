/*
 * Translates raw integer status codes into authentication error codes through a static table
 * filled once when the class loads. lookup reads the table, and any code absent from it yields
 * 7003001, the same value the table stores for -1946157054.
 */
package app.kpp.code;

import java.util.HashMap;
import java.util.Map;

public final class AuthCodeMap {
    public static Map<Integer, Integer> codes = new HashMap<>();

    static {
        codes.put(Integer.valueOf(-1929379825), 7002001);
        codes.put(Integer.valueOf(-1912602624), 7002002);
        codes.put(Integer.valueOf(-1912602623), 7002003);
        codes.put(Integer.valueOf(-1912602622), 3004005);
        codes.put(Integer.valueOf(-1946157054), 7003001);
        codes.put(Integer.valueOf(-1946157055), 7003004);
        codes.put(Integer.valueOf(-1946157051), 7003006);
        codes.put(Integer.valueOf(-1946157049), 7003005);
        codes.put(Integer.valueOf(-1946157048), 7003002);
        codes.put(Integer.valueOf(-1946157043), 7003003);
        codes.put(Integer.valueOf(-1946157037), 7003007);
        codes.put(Integer.valueOf(-1946157036), 7003008);
        codes.put(Integer.valueOf(-1946157047), 10006001);
    }

    // Unknown codes fall back to the default error code.
    public static int lookup(int i) {
        try {
            // A missing key makes get return null, and unboxing that null throws
            // NullPointerException, which the catch turns into the default; any other exception
            // takes the same path.
            return codes.get(Integer.valueOf(i)).intValue();
        } catch (Exception e) {
            return 7003001;
        }
    }
}
