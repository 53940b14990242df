/*
 * Receives log lines from the service as a priority number plus tag and message, and routes each
 * to the LogInterface method of the matching level. The logger lives in a shared LogHolder rather
 * than in this object, so changing holder.delegate redirects every later line.
 */
package sdk.kpp.core.digitalkey.remote;

import android.util.Log;

import com.fennetix.kppsdkv2.digitalkey.callback.LogInterface;

import kpp.callback.LogHolder;
import kpp.callback.LogSettings;

/** App side of the service's log lines: hands each to the logger the holder holds. */
public class LogWrapper extends LogSettings.Stub {
    public final LogHolder<LogInterface> holder;

    public LogWrapper(LogHolder<LogInterface> holder, LogInterface logImpl) {
        this.holder = holder;
        // Installs the given logger into the holder, replacing whatever it held before.
        holder.delegate = logImpl;
    }

    @Override
    public void log(int priority, String tag, String message) {
        // The delegate is read once per line, so a change made while a line is being routed takes
        // effect from the next line.
        LogInterface out = holder.delegate;
        switch (priority) {
            case Log.VERBOSE:
                out.logVerboseMessage(tag, message);
                break;
            case Log.DEBUG:
                out.logDebugMessage(tag, message);
                break;
            case Log.WARN:
                out.logWarnMessage(tag, message);
                break;
            case Log.ERROR:
                out.logErrorMessage(tag, message);
                break;
            case Log.ASSERT:
                out.logAssertMessage(tag, message);
                break;
            // Log.INFO and any number outside Android's named levels land here; for example,
            // priority 42 goes to logInfoMessage.
            default:
                out.logInfoMessage(tag, message);
        }
    }
}
