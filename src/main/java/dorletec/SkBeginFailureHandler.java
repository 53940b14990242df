/*
 * Failure step for sk begin that decides between resetting the session and passing the failure on.
 * A KPPException is logged when logging is enabled. Codes 10006001 and 7009001 trigger
 * resetSession, whose success runs startSkBegin again through RetryContinuation. Any other code,
 * or an exception that is not a KPPException, becomes a failed AsyncResult carrying the same
 * exception.
 */
package dorletec;

import app.kpp.async.AsyncResult;
import app.kpp.async.FailureContinuation;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public class SkBeginFailureHandler implements FailureContinuation {

    public final KppCore owner;

    public SkBeginFailureHandler(KppCore dorleTecManager) {
        this.owner = dorleTecManager;
    }

    @Override
    public Object onFailure(Exception e) throws Exception {
        AsyncResult proceed;
        if (e instanceof KPPException) {
            if (this.owner.manager.logger.enabled) {
                this.owner.manager.logger.logInterface.logErrorMessage("DorleTecManager", "Sk begin probe failure :" +
                        ((KPPException)e).getCode() + ((KPPException)e).getDescription());
            }

            int errCode = 10006001;
            if(((KPPException) e).getCode() == errCode ||
                    ((KPPException) e).getCode() == 7009001){
                proceed = this.owner.resetSession().continueOnSuccessTask(new RetryContinuation(this));
            }else{
                proceed = AsyncResult.forError(e);
            }
        } else {
            proceed = AsyncResult.forError(e);
        }
        return proceed;
    }
}
