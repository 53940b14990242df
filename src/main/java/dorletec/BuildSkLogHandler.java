/*
 * Success step that writes a debug line saying the sk was built, but only when the manager's
 * logger is enabled; the result is ignored and null is returned.
 */
package dorletec;

import app.kpp.async.SuccessContinuation;

public class BuildSkLogHandler implements SuccessContinuation {
    public final KppCore core;


    public BuildSkLogHandler(KppCore kppCore) {
        this.core = kppCore;
    }

    @Override
    public Object onSuccess(Object obj) throws Exception {
        KppLogger logger = this.core.manager.logger;
        if (logger.enabled) {
            logger.logInterface.logDebugMessage("DorleTecManager", "build sk success");
        }
        return null;
    }
}
