/*
 * Compresses a Bitmap into memory and exposes the bytes as an InputStream.
 */
package com.quarero.app.common.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUtils {
    public static InputStream bitmap2InputStream(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 asks for the best quality; lossless formats such as PNG ignore it.
        bitmap.compress(format, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
