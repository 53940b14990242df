/*
 * Both entry points run write on a worker thread, then post success or fail to the main thread, so
 * callers update the UI in the callback. The single form reports the file's path. The batch form
 * writes to the compress cache and reports through the no-argument success after filling the
 * caller's list.
 */
package com.quarero.newRetail.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Compresses pictures to JPEG files (at most 1280 px a side, quality 80) off the main thread and
 * reports on the main thread.
 */
public class BitmapCompressUtil {
    private static final int MAX_SIDE = 1280;

    public interface CallBack {
        void success(String path);

        void success();

        void fail(String reason);
    }

    public static void compressBmpToFile(final Bitmap bitmap, final File out, final CallBack callBack) {
        ThreadUtil.runOnSubThread(() -> {
            try {
                write(bitmap, out);
                ThreadUtil.runOnUIThread(() -> callBack.success(out.getAbsolutePath()));
            } catch (IOException | RuntimeException e) {
                // The exception's message may be null; String.valueOf turns that into the text
                // null.
                ThreadUtil.runOnUIThread(() -> callBack.fail(String.valueOf(e.getMessage())));
            }
        });
    }

    /** Fills out with one compressed file per input path, in order, then calls success(). */
    public static void compressMultiBmpToFile(final List<String> paths, final List<String> out, final CallBack callBack) {
        ThreadUtil.runOnSubThread(() -> {
            try {
                String dir = CacheUtils.getImageCompressCache();
                for (int i = 0; i < paths.size(); i++) {
                    // The millisecond plus the index keeps names apart within one batch even when
                    // the clock does not move.
                    File file = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg");
                    // An unreadable path decodes to null, which write rejects, so the whole batch
                    // fails; paths already written stay in out.
                    write(BitmapFactory.decodeFile(paths.get(i)), file);
                    out.add(file.getAbsolutePath());
                }
                ThreadUtil.runOnUIThread(callBack::success);
            } catch (IOException | RuntimeException e) {
                ThreadUtil.runOnUIThread(() -> callBack.fail(String.valueOf(e.getMessage())));
            }
        });
    }

    private static void write(Bitmap bitmap, File out) throws IOException {
        if (bitmap == null) {
            throw new IOException("not a picture");
        }
        // The longer side decides: 4000x3000 gives 1280/4000 = 0.32 and so 1280x960, while 800x600
        // gives 1.6, capped at 1, so it is kept as it is.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = scale < 1f ? Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true) : bitmap;
        if (out.getParentFile() != null) {
            // Creates the folder for a file the caller chose; the cache folders already exist.
            out.getParentFile().mkdirs();
        }
        try (FileOutputStream os = new FileOutputStream(out)) {
            // JPEG at quality 80, so any transparency is lost.
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, os);
        }
    }
}
