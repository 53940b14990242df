/*
 * Passes a successful result to the core's handleResponse; the result must be a byte array, or the
 * cast throws.
 */
package dorletec;

import app.kpp.async.SuccessContinuation;

public class SendDataSuccessHandler implements SuccessContinuation {
    public final KppCore core;


    public SendDataSuccessHandler(KppCore kppCore) {
        this.core = kppCore;
    }

    @Override
    public Object onSuccess(Object obj) throws Exception {
        this.core.handleResponse((byte[]) obj);
        return null;
    }
}
