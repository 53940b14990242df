/*
 * Ends a failed operation: it clears the core's has-operation flag, then reports the error to the
 * context callback. A KPPException is passed on as is. Any other exception is replaced by code
 * 9002003 with a generic message, and its own message goes only to the error log, when logging is
 * enabled.
 */
package dorletec;

import app.kpp.async.FailureContinuation;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public class OperationFailureHandler implements FailureContinuation {
    public final OperationContext context;


    public OperationFailureHandler(OperationContext operationContext) {
        this.context = operationContext;
    }

    @Override
    public Object onFailure(Exception exception) throws Exception {
        this.context.core.state.setHasOperation(false);
        if (exception instanceof KPPException) {
            this.context.callback.onError((KPPException) exception);
        } else {
            this.context.callback.onError(new KPPException(9002003, "Operate failed"));
            KppLogger logger = this.context.core.manager.logger;
            String message = exception.getMessage();
            if (logger.enabled) {
                logger.logInterface.logErrorMessage("DorleTecManager", message);
            }
        }
        return null;
    }
}
