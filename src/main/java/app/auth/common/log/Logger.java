/*
 * Static facade that sends every call to the ILogger held in instance, which starts as an adapter
 * over android.util.Log. setLogger swaps that logger and mirrors it into log, and passing null
 * restores the adapter.
 */
package app.auth.common.log;

import android.util.Log;

import com.fennetix.common.utils.ILogger;

/** UAuth's log facade: writes to android.util.Log until the app sets its own ILogger. */
public final class Logger {
    private static final ILogger ANDROID = new ILogger() {
        @Override
        public void d(String tag, String message, Object... args) {
            Log.d(tag, format(message, args));
        }

        @Override
        public void e(String tag, String message, Object... args) {
            Log.e(tag, format(message, args));
        }

        @Override
        public void w(String tag, String message, Object... args) {
            Log.w(tag, format(message, args));
        }

        @Override
        public void i(String tag, String message, Object... args) {
            Log.i(tag, format(message, args));
        }

        @Override
        public void v(String tag, String message, Object... args) {
            Log.v(tag, format(message, args));
        }

        @Override
        public void printErrStackTrace(String tag, Throwable tr, String format) {
            // The format argument is logged verbatim as the message, together with the throwable's
            // stack trace.
            Log.e(tag, format, tr);
        }
    };

    /**
     * Both fields are public; setLogger is what keeps them equal.
     */
    public static ILogger instance = ANDROID;
    public static ILogger log = ANDROID;

    private Logger() {
    }

    private static String format(String message, Object... args) {
        // Arguments are appended, not substituted: format("load", 3, "x") gives "load [3, x]", and
        // with no arguments the message is unchanged.
        return args == null || args.length == 0 ? message : message + " " + java.util.Arrays.toString(args);
    }

    public static void setLogger(ILogger logger) {
        instance = logger == null ? ANDROID : logger;
        log = instance;
    }

    public static void e(String tag, String message) {
        instance.e(tag, message);
    }

    public static void e(String tag, String message, Object... args) {
        instance.e(tag, message, args);
    }

    public static void d(String tag, String message) {
        instance.d(tag, message);
    }

    public static void i(String tag, String message, Object... args) {
        instance.i(tag, message, args);
    }

    public static void printErrStackTrace(String tag, Throwable tr, String message) {
        instance.printErrStackTrace(tag, tr, message);
    }
}
