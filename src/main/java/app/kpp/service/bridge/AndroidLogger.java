/*
 * Adapts the SDK's LogInterface to Android's android.util.Log, sending each SDK log level to the
 * matching platform priority. Assert messages and the plain log call both go out at info priority,
 * so neither is raised as an assertion.
 */
package app.kpp.service.bridge;

import android.util.Log;

import com.fennetix.kppsdkv2.digitalkey.callback.LogInterface;

public final class AndroidLogger implements LogInterface {
    @Override
    public void logAssertMessage(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void logDebugMessage(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void logErrorMessage(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void logInfoMessage(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void logVerboseMessage(String tag, String message) {
        Log.v(tag, message);
    }

    @Override
    public void logWarnMessage(String tag, String message) {
        Log.w(tag, message);
    }

    @Override
    public void log(String tag, String message) {
        Log.i(tag, message);
    }
}
