/*
 * Runs after sk end and decides whether the secure session is built now. When the auth type is
 * "SEAMLESS" or the state shows a pending operation, it builds the session with the owner's dkId
 * and vehicleId and reports success through SecureSessionSuccessStep. Otherwise it reports sk
 * begin success, marks sk end ready, and completes at once. The returned AsyncResult is the
 * chain's next step.
 */
package dorletec;

import android.text.TextUtils;

import app.kpp.async.AsyncResult;
import app.kpp.async.SuccessContinuation;

import com.fennetix.kppsdkv2.digitalkey.callback.SecureSessionCallback;

public class SkEndContinuation implements SuccessContinuation {

    public final KppCore owner;

    public SkEndContinuation(KppCore kppCore, SecureSessionCallback secureSessionCallback) {
        this.owner = kppCore;
        this.callback =secureSessionCallback ;
    }

    public final SecureSessionCallback callback;

    @Override
    public Object onSuccess(Object outcome) throws Exception {
        Void sk = (Void) outcome;
        if (owner.manager.logger.enabled) {
            owner.manager.logger.logInterface.logDebugMessage("DorleTecManager", "Sk end:" + owner.currentSession);
        }
        String authType = this.owner.manager.getAuthType();
        AsyncResult secureSession;
        // TextUtils.equals treats a null auth type as unequal, so a null type takes the else
        // branch unless an operation is pending.
        if (TextUtils.equals("SEAMLESS", authType) || this.owner.state.isHasOperation()) {
            secureSession = this.owner.buildSecureSession(this.owner.dkId, this.owner.vehicleId, authType).continueOnSuccess(new SecureSessionSuccessStep(this));
        } else {
            this.callback.buildToSkBeginSuccess();
            this.owner.state.setSkEndReady(true);
            secureSession = AsyncResult.forResult((Void) null);
        }
        return secureSession;
    }

}
