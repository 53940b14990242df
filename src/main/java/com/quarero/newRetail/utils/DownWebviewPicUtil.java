/*
 * Gets the bytes either by decoding the base64 part of a data: URL or by a blocking OkHttp GET. It
 * then inserts a new MediaStore image and writes the bytes into it. The listener runs on the
 * worker thread, so callers must post any UI work themselves.
 */
package com.quarero.newRetail.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves a picture of the page (an http(s) address or a data: URL) to the device's pictures,
 * off the main thread; onFinish(0) on success, -1 otherwise, on the worker thread.
 */
public class DownWebviewPicUtil {
    public interface DownFinishListener {
        void onFinish(int code);
    }

    public static void downPic(final Context context, final String url, final DownFinishListener listener) {
        ThreadUtil.runOnSubThread(() -> {
            try {
                byte[] data;
                if (url.startsWith("data:")) {
                    // Everything after the first comma is taken as base64; the media type before
                    // it is ignored.
                    data = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
                } else {
                    try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                        if (!response.isSuccessful() || response.body() == null) {
                            // A non-2xx status, or a missing body, reports -1 without writing
                            // anything.
                            listener.onFinish(-1);
                            return;
                        }
                        data = response.body().bytes();
                    }
                }
                ContentValues values = new ContentValues();
                // Named by the current millisecond and typed as JPEG, whatever the bytes are.
                values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // Any exception from here on, including one from the resolver, reports -1.
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
                    os.write(data);
                }
                listener.onFinish(0);
            } catch (Exception e) {
                listener.onFinish(-1);
            }
        });
    }
}
