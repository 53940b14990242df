package app.ble.util;

/**
 * Where the BLE transport and the shared library code log: the SDK service installs its
 * {@link LogSink} as {@link #forwarder}; without one, lines go to android.util.Log.
 */
public final class LogBridgeHolder {
    private static final String TAG = "BleSdk";

    public interface LogSink {
        void log(String tag, String message);
    }

    public static LogSink forwarder;

    private LogBridgeHolder() {
    }

    public static void debug(String message) {
        emit(android.util.Log.DEBUG, message);
    }

    public static void info(String message) {
        emit(android.util.Log.INFO, message);
    }

    public static void warn(String message) {
        emit(android.util.Log.WARN, message);
    }

    public static void error(String message) {
        emit(android.util.Log.ERROR, message);
    }

    public static void error(String message, Throwable cause) {
        emit(android.util.Log.ERROR, message + '\n' + android.util.Log.getStackTraceString(cause));
    }

    private static void emit(int priority, String message) {
        LogSink sink = forwarder;
        if (sink != null) {
            sink.log(TAG, message);
        } else {
            android.util.Log.println(priority, TAG, message);
        }
    }
}
