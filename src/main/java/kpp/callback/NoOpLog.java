/*
 * Implements every LogInterface method, including the overload that takes a Throwable, with an
 * empty body. Any tag, message or throwable passed in, null included, is ignored without error.
 */
package kpp.callback;

import com.fennetix.kppsdkv2.digitalkey.callback.LogInterface;

/** Drops every line; the manager logs here until the app sets its own logger. */
public class NoOpLog implements LogInterface {
    @Override
    public void log(String tag, String message) {
    }

    @Override
    public void logDebugMessage(String tag, String message) {
    }

    @Override
    public void logInfoMessage(String tag, String message) {
    }

    @Override
    public void logErrorMessage(String tag, String message) {
    }

    @Override
    public void logErrorMessage(String tag, String message, Throwable throwable) {
    }
}
