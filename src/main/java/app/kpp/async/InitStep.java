/*
 * InitStepTask adapts this step, and a thrown KPPException becomes the task's failure.
 */
package app.kpp.async;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

/** A synchronous init step. */
public interface InitStep {
    void runInit() throws KPPException;
}
