/*
 * Each method wraps the bytes in the matching inflating stream, and readAll drains that stream and
 * decodes it.
 */
package com.quarero.newRetail.mananger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/** Inflates gzip and zlib response bodies for the log. */
public class ZipHelper {
    public static String decompressForGzip(byte[] data) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    public static String decompressToStringForZlib(byte[] data) throws IOException {
        return readAll(new InflaterInputStream(new ByteArrayInputStream(data)));
    }

    private static String readAll(InputStream in) throws IOException {
        // Closes the stream even when reading fails. Data in the wrong format surfaces as an
        // IOException.
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads at most 4096 bytes at a time until -1 marks the end, so a 10000-byte result
            // needs at least three reads: 4096, 4096 and 1808.
            for (int n; (n = is.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decodes all the bytes at once, so a multi-byte character split between chunks still
            // comes out whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
