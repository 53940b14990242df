package app.common.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's one preference store ("KppData"): user id, mobile, device id, log switch. */
public final class AppUtils {
    public static Context context;
    public static SharedPreferences prefs;

    private AppUtils() {
    }

    public static String get(String key) {
        return prefs.getString(key, null);
    }

    public static void put(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public static String getUserId() {
        return get("userId");
    }
}
