/*
 * Timed task that calls onOperationTimeout on the KppCore it was built for once its delay elapses.
 */
package dorletec;

import app.kpp.async.TimedTask;

public class OperationTimeoutTask extends TimedTask {

    public OperationTimeoutTask(KppCore kppCore, long delay) {
        super(delay);
        this.owner = kppCore;
    }

    public final KppCore owner;

    @Override
    public void onTimeout() throws Exception {
        this.owner.onOperationTimeout();
    }
}
