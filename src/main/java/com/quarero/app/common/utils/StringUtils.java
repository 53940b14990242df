/*
 * String helpers: an empty check and pretty-printing of JSON for logs.
 */
package com.quarero.app.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {
    public static boolean isEmpty(String s) {
        // A string of spaces is not empty.
        return s == null || s.length() == 0;
    }

    /** Indents a JSON text for the log; other text comes back as it is. */
    public static String jsonFormat(String json) {
        try {
            String t = json.trim();
            if (t.startsWith("{")) {
                // toString(4) indents each nesting level by four spaces.
                return new JSONObject(t).toString(4);
            }
            if (t.startsWith("[")) {
                return new JSONArray(t).toString(4);
            }
        } catch (JSONException ignored) {
        }
        // Invalid JSON, or text that is not an object or array, comes back untrimmed.
        return json;
    }
}
