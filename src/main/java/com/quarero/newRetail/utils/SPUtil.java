package com.quarero.newRetail.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarero.app.common.BaseApp;

/**
 * The app's one preference store. Objects keep their type: booleans, ints, longs, floats and
 * strings.
 */
public class SPUtil {
    private static final String FILE = "app_config";

    static SharedPreferences prefs() {
        return BaseApp.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static Object getObject(String key, Object def) {
        Object value = prefs().getAll().get(key);
        return value != null ? value : def;
    }

    public static void putObject(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static void clear() {
        prefs().edit().clear().apply();
    }
}
