/*
 * Adapts the authenticator's one-shot callback to the task's completer. One branch settles it,
 * through the outcome of the core's proceed step on success or with a KPPException on failure, and
 * both branches log through the core manager's logger when it is enabled.
 */
package dorletec;

import app.kpp.async.Completer;
import app.auth.remote.AuthCallback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

/**
 * Handles the authenticator result. Code 0 continues the core with the result string; any other
 * code fails the completer.
 */
public class AuthenticateTaskCallback implements AuthCallback {
    /**
     * Held raw: the success path casts it to Completer<Void>, and the failure path uses it as is.
     */
    public final Completer completer;
    public final AuthenticateTask task;


    public AuthenticateTaskCallback(AuthenticateTask authenticateTask, Completer completer) {
        this.task = authenticateTask;
        this.completer = completer;
    }

    @Override
    public void onComplete(int resultCode, String result, String errorMsg) {
        if (resultCode == 0) {
            // The logger is reached through task.core.manager, so the task's core and its manager
            // must be set before the authenticator answers.
            KppLogger logger = task.core.manager.logger;
            String message = "authenticate result: " + result;
            if (logger.enabled) {
                logger.logInterface.logInfoMessage("DorleTecManager", message);
            }
            // The result string is handed to proceed, and its outcome settles this completer.
            task.core.proceed(result)
                    .pipeTo((Completer<Void>) completer);
            // Returning here keeps a success from falling through to the failure path.
            return;
        }
        KppLogger logger = task.core.manager.logger;
        String message = "authenticate failed" + errorMsg;
        if (logger.enabled) {
            logger.logInterface.logErrorMessage("DorleTecManager", message);
        }
        // The authenticator's code becomes the exception code; errorMsg only reaches the log.
        completer.onFailure(new KPPException(resultCode, "authenticate failed"));
    }
}
