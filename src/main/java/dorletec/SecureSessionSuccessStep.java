/*
 * Last step after a secure session is built. It tells the SecureSessionCallback held by the parent
 * SkEndContinuation that the build succeeded, then ends with null.
 */
package dorletec;

import app.kpp.async.SuccessContinuation;

public class SecureSessionSuccessStep implements SuccessContinuation {
    public SecureSessionSuccessStep(SkEndContinuation skEndContinuation) {
        this.parent = skEndContinuation;
    }

    public final SkEndContinuation parent;

    @Override
    public Object onSuccess(Object outcome) throws Exception {
        Void noop = (Void) outcome;
        parent.callback.buildSecureSessionSuccess();
        return null;
    }

}
