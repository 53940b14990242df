/*
 * Failure step for an async chain that reports the exception to an ErrorCallback and then rethrows
 * it, so the chain stays failed. When AppUtils2.getFirstDeviceId() returns null, it first logs the
 * failure as a disconnect through the session timer's manager logger.
 */
package dorletec;

import app.telteno.AppUtils2;
import kpp.core.timer.ErrorCallback;
import app.kpp.async.FailureContinuation;

public class DisconnectFailureHandler implements FailureContinuation {

    public final SessionContext owner;
    public final ErrorCallback callback;

    public DisconnectFailureHandler(SessionContext session, final ErrorCallback callback) {
        this.owner = session;
        this.callback = callback;
    }

    @Override
    public Object onFailure(Exception e) throws Exception {
        if (AppUtils2.getFirstDeviceId() == null) {
            SessionTimer.getManager(this.owner.sessionTimer).logger.logErrorMessage(SessionTimer.TAG, "Active or accidental disconnect,return");
        }
        this.callback.onError(e);
        throw e;
    }

}
