/*
 * File helpers: recursive delete, an existence check, and copying a stream into a file.
 */
package com.quarero.app.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static boolean deleteDir(String dirPath) {
        return deleteDir(new File(dirPath));
    }

    /**
     * Deletes children depth first, then the directory itself. The result reflects only the
     * directory: true when it no longer exists or its delete succeeded.
     */
    private static boolean deleteDir(File dir) {
        // listFiles gives null for a missing path or a plain file, in which case only dir itself
        // is deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return !dir.exists() || dir.delete();
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean writeFileFromIS(String path, InputStream in, boolean append) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // Creates missing parent folders so that the output stream can be opened.
            file.getParentFile().mkdirs();
        }
        // Both streams close when the block ends, including the InputStream the caller passed in.
        try (InputStream is = in; OutputStream os = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) != -1; ) {
                os.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // Any read or write failure returns false; bytes already written stay in the file.
            return false;
        }
    }
}
