/*
 * Finishes a successful operation. It casts the result to bytes, clears the core's has-operation
 * flag and then passes the bytes to the context callback, so the flag is already false when the
 * callback runs.
 */
package dorletec;

import app.kpp.async.SuccessContinuation;

public class BuildOperationSuccessHandler implements SuccessContinuation {
    public final OperationContext context;


    public BuildOperationSuccessHandler(OperationContext operationContext) {
        this.context = operationContext;
    }

    @Override
    public Object onSuccess(Object obj) throws Exception {
        byte[] bArr = (byte[]) obj;
        this.context.core.state.setHasOperation(false);
        this.context.callback.onReceive(bArr);
        return null;
    }
}
