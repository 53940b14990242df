/*
 * Wraps one private SharedPreferences file, reached through the app singleton on every call, with
 * typed getters and setters. putObject picks the editor method from the value's runtime type, and
 * lists are Java-serialized as a copy and kept as Base64 text. Writes use apply, so reads see them
 * at once while the disk write happens later.
 */
package com.quarero.newRetail.utils;

import android.content.Context;
import android.content.SharedPreferences;

import android.util.Base64;

import com.quarero.app.common.BaseApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's one preference store. Objects keep their type: booleans, ints, longs, floats and
 * strings; a list is kept whole, its elements Java-serialized.
 */
public class SPUtil {
    private static final String FILE = "app_config";

    /**
     * Looked up again on every call; the platform returns the same instance for the same file
     * name.
     */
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
        // getAll returns the value with the type it was written with, so callers must cast to the
        // type putObject stored; a missing key gives def.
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
            // Anything else, a String included, is kept as text; a null value becomes the text
            // "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static void clear() {
        // Removes every key in the file, the upgrade state too.
        prefs().edit().clear().apply();
    }

    /** The list stored under key; an empty one when there is none or it cannot be read back. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(String key) {
        String text = prefs().getString(key, null);
        if (text == null) {
            return new ArrayList<>();
        }
        // Any decoding or class failure, for instance text that is not Base64, ends in an empty
        // list rather than an exception.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return (List<T>) in.readObject();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static <T> void putList(String key, List<T> list) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // A copy as ArrayList is written, so the stored form does not depend on the caller's
            // list class.
            out.writeObject(new ArrayList<>(list));
        } catch (Exception e) {
            throw new IllegalArgumentException("list elements must be Serializable", e);
        }
        putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
    }
}
