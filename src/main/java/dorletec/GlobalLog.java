/*
 * Routes SDK log calls through one swappable static LogInterface that starts as an AndroidLogger.
 * debug, info and error each pass the tag and message to the matching method.
 */
package dorletec;

import app.kpp.service.bridge.AndroidLogger;
import com.fennetix.kppsdkv2.digitalkey.callback.LogInterface;

/** Static log facade of the SDK; the service points {@link #logger} at its own logger. */
public final class GlobalLog {
    public static final LogInterface defaultLogger = new AndroidLogger();
    /**
     * If this is set to null, every log call throws NullPointerException.
     */
    public static LogInterface logger = defaultLogger;

    private GlobalLog() {
    }

    public static void debug(String tag, String message) {
        logger.logDebugMessage(tag, message);
    }

    public static void info(String tag, String message) {
        logger.logInfoMessage(tag, message);
    }

    public static void error(String tag, String message) {
        logger.logErrorMessage(tag, message);
    }
}
