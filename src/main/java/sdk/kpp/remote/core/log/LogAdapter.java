/*
 * Service-side LogInterface that turns each level-specific call into a single LogSettings.log call
 * with the matching android.util.Log priority. LogWrapper's switch on the app side reverses this
 * mapping. A line that cannot be delivered is dropped rather than thrown into the service's code.
 */
package sdk.kpp.remote.core.log;

import android.os.RemoteException;
import android.util.Log;

import com.fennetix.kppsdkv2.digitalkey.callback.LogInterface;

import kpp.callback.LogSettings;

/** Service side: sends log lines to the app's logger through its binder form. */
public class LogAdapter implements LogInterface {
    public final LogSettings settings;

    public LogAdapter(LogSettings settings) {
        this.settings = settings;
    }

    private void send(int priority, String tag, String message) {
        // A RemoteException is swallowed, so a lost log line never interrupts the caller.
        try {
            settings.log(priority, tag, message);
        } catch (RemoteException ignored) {
        }
    }

    @Override
    public void log(String tag, String message) {
        // The untyped log call is sent as INFO, so on the app side it arrives at logInfoMessage.
        send(Log.INFO, tag, message);
    }

    @Override
    public void logDebugMessage(String tag, String message) {
        send(Log.DEBUG, tag, message);
    }

    @Override
    public void logInfoMessage(String tag, String message) {
        send(Log.INFO, tag, message);
    }

    @Override
    public void logErrorMessage(String tag, String message) {
        send(Log.ERROR, tag, message);
    }

    @Override
    public void logWarnMessage(String tag, String message) {
        send(Log.WARN, tag, message);
    }

    @Override
    public void logVerboseMessage(String tag, String message) {
        send(Log.VERBOSE, tag, message);
    }

    @Override
    public void logAssertMessage(String tag, String message) {
        send(Log.ASSERT, tag, message);
    }
}
