/*
 * Success step that ignores the result, tells the core through onSkBuilt that the sk is built,
 * then returns null.
 */
package dorletec;

import app.kpp.async.SuccessContinuation;

public class BuildSkSuccessHandler implements SuccessContinuation {
    public final KppCore core;


    public BuildSkSuccessHandler(KppCore kppCore) {
        this.core = kppCore;
    }

    @Override
    public Object onSuccess(Object obj) throws Exception {
        this.core.onSkBuilt();
        return null;
    }
}
