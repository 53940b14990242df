/*
 * Stores JSON text in one file per key inside a cache folder of the app's private files directory,
 * so the values last across launches.
 */
package com.quarero.newRetail.mananger;

import com.fennetix.common.utils.JsonUtils;
import com.quarero.app.common.BaseApp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Objects kept as JSON files under the app's files folder, one per key. */
public class CacheMananger {
    /** The JSON stored under the key, or null when there is none. */
    public static String getData(String key) {
        File file = file(key);
        try {
            // A missing file and a failed read both give null, so callers cannot tell the two
            // apart.
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Stores the object as JSON under the key, replacing what was there. */
    public static void loadData(Object data, String key) throws IOException {
        // Write failures reach the caller as IOException, while getData hides its own read
        // failures.
        Files.write(file(key).toPath(), JsonUtils.gson.toJson(data).getBytes(StandardCharsets.UTF_8));
    }

    private static File file(String key) {
        File dir = new File(BaseApp.getInstance().getFilesDir(), "cache");
        // Runs on every access so the folder exists before a write. The key is used as the file
        // name unchanged.
        dir.mkdirs();
        return new File(dir, key);
    }
}
