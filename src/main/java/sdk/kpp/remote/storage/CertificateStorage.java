/*
 * Keeps one user's SDK data in two places: a private SharedPreferences file named after the user
 * id, and a DKD record file in a per-user folder. init must come first, because open() and file()
 * both need the Context. setUserId reopens the preferences under the new name. Each record lookup
 * or removal rereads the whole file, splits it on the separator and treats every piece as a JSON
 * object.
 */
package sdk.kpp.remote.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Per-user SDK storage: preferences (auth type, scenes, counters, auto-connect) and the DKD
 * records, JSON objects {hash&lt;TYPE&gt;, sn&lt;TYPE&gt;, dkdCert&lt;TYPE&gt;} separated by "###" in dkdMap.txt.
 */
public class CertificateStorage {
    public static final String DKD_FILE = "dkdMap.txt";
    private static final String SEPARATOR = "###";

    public Context context;
    /** Folder of the user's files; null means a folder per user under the app's files. */
    public String spFileDir;
    public SharedPreferences prefs;
    public String userId;

    public void init(Context context) {
        this.context = context;
        open();
    }

    public void setUserId(String userId) {
        this.userId = userId;
        open();
    }

    private void open() {
        if (context != null) {
            // With no user set yet, the name is "KppCert_null", because concatenating a null
            // String gives "null".
            prefs = context.getSharedPreferences("KppCert_" + userId, Context.MODE_PRIVATE);
        }
    }

    public void putString(String key, String value) {
        // commit writes synchronously, so the value is stored when putString returns; its boolean
        // result is not checked.
        prefs.edit().putString(key, value).commit();
    }

    /** The hex SHA-256 of the DKD certificate stored for an authenticator type, or null. */
    public String getDkdCertId(String type) {
        return record("hash" + type);
    }

    /** The Base64 DKD certificate stored for an authenticator type, or null. */
    public String getDkList(String type) {
        return record("dkdCert" + type);
    }

    /**
     * Returns the value from the first record holding the key. Empty pieces and pieces that are
     * not JSON are skipped, and a missing file gives null.
     */
    private String record(String key) {
        String all = readFile(DKD_FILE);
        if (all == null) {
            return null;
        }
        // String.split drops trailing empty pieces, so the "###" after the last record yields no
        // extra element.
        for (String part : all.split(SEPARATOR)) {
            try {
                JSONObject json = new JSONObject(part);
                if (json.has(key)) {
                    return json.getString(key);
                }
            } catch (JSONException ignored) {
            }
        }
        return null;
    }

    /** Drops the DKD record of an authenticator type. */
    public void removeCert(String type) {
        String all = readFile(DKD_FILE);
        if (all == null) {
            return;
        }
        StringBuilder kept = new StringBuilder();
        for (String part : all.split(SEPARATOR)) {
            // Matching the quoted key stops prefix matches: removing type "A" drops a record with
            // "hashA" but keeps one with "hashAB".
            if (!part.isEmpty() && !part.contains("\"hash" + type + "\"")) {
                kept.append(part).append(SEPARATOR);
            }
        }
        // Delete then append rewrites the file with only the kept records; if none are kept, the
        // file is left empty, and lookups on it then return null.
        removeFile(DKD_FILE);
        append(DKD_FILE, kept.toString());
    }

    private File file(String name) {
        // spFileDir wins when set; otherwise user u1 gets the folder kpp_u1 under the app's files
        // directory.
        File dir = spFileDir != null ? new File(spFileDir) : new File(context.getFilesDir(), "kpp_" + userId);
        // mkdirs runs on every access, so the folder exists before any read or write.
        dir.mkdirs();
        return new File(dir, name);
    }

    public String readFile(String name) {
        try {
            // A missing file surfaces as an IOException and so as a null result.
            return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public void append(String name, String text) {
        // The true flag opens the file for appending, so each call adds after the existing
        // content.
        try (FileOutputStream out = new FileOutputStream(file(name), true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void removeFile(String name) {
        file(name).delete();
    }
}
