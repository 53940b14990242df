/*
 * Failure step for the DK sync wait. It finishes the owner's current operation and returns null
 * instead of rethrowing the exception.
 */
package dorletec;

import app.kpp.async.FailureContinuation;

public class SyncFailureHandler implements FailureContinuation {
    public final InstructionCallback parent;

    public SyncFailureHandler(InstructionCallback instructionCallback) {
        this.parent = instructionCallback;
    }

    @Override
    public Object onFailure(Exception e) throws Exception {
        SessionTimer.getManager(this.parent.owner).finishOperation();
        return null;
    }
}
