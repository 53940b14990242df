/*
 * Success step that accepts the previous result, cast to Void, and ends the chain with null.
 */
package dorletec;

import app.kpp.async.SuccessContinuation;

public class NoOpContinuation implements SuccessContinuation {

    public NoOpContinuation(InstructionCallback instructionCallback) {
    }

    @Override
    public Object onSuccess(Object paramObject) throws Exception {
        Void result = (Void) paramObject;
        return null;
    }
}
