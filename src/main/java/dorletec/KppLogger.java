/*
 * Wraps another LogInterface and passes each of the four log calls through unchanged while enabled
 * is true; when it is false the line is dropped, not queued. The one-argument constructor
 * delegates with level 0.
 */
package dorletec;

import com.fennetix.kppsdkv2.digitalkey.callback.LogInterface;

/** The SDK's logger: forwards to {@link #logInterface} while {@link #enabled}. */
public class KppLogger implements LogInterface {
    public int level;
    /**
     * Public and mutable, so other code such as SkBeginTask reads it directly and then calls
     * logInterface itself.
     */
    public boolean enabled = true;
    public LogInterface logInterface;

    public KppLogger(LogInterface logInterface) {
        this(logInterface, 0);
    }

    public KppLogger(LogInterface logInterface, int level) {
        this.logInterface = logInterface;
        this.level = level;
    }

    @Override
    public void log(String tag, String message) {
        if (enabled) {
            logInterface.log(tag, message);
        }
    }

    @Override
    public void logDebugMessage(String tag, String message) {
        if (enabled) {
            logInterface.logDebugMessage(tag, message);
        }
    }

    @Override
    public void logInfoMessage(String tag, String message) {
        if (enabled) {
            logInterface.logInfoMessage(tag, message);
        }
    }

    @Override
    public void logErrorMessage(String tag, String message) {
        if (enabled) {
            logInterface.logErrorMessage(tag, message);
        }
    }
}
