/*
 * Each call echoes the line to logcat, then appends it to logs/<day>.log. The file is opened and
 * closed on every call, so each line is written out before the next log.
 */
package com.quarero.newRetail.utils;

import android.util.Log;

import com.quarero.app.common.BaseApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Writes the Timber log to a file a day under the app's files folder, and to logcat.
 */
public class FileLoggingTree extends Timber.Tree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Log.println(priority, tag == null ? "Timber" : tag, message);
        File dir = new File(BaseApp.getInstance().getFilesDir(), "logs");
        dir.mkdirs();
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, day + ".log"), true))) {
            // The line holds the time, the numeric priority and the tag, e.g. 10:15:02.123 4/Main:
            // text for an info message.
            out.println(time + " " + priority + "/" + tag + ": " + message);
        } catch (IOException ignored) {
            // logging never stops the app
        }
    }
}
