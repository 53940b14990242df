/*
 * Runs as an AsyncResultTask. It reads the DKD stored under the manager's storage key, derives the
 * dk id from the user id and the DKD, and saves that id on the KppCore. It then sends a DH begin
 * pack through sendDhBegin. The send's result is continued by BeginSuccessHandler and its outcome
 * is piped into the completer, so the step finishes only when that chain does.
 */
package dorletec;

import app.kpp.async.AsyncResultTask;
import app.kpp.async.Completer;
import app.ble.util.HexCodec;
import app.telteno.AppUtils2;

import com.fennetix.dkfjava.api.DkfBase;
import com.fennetix.dkfjava.utils.EnumClass;
import com.fennetix.dkfjava.utils.KppException;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

/**
 * First step of the sk probe. It loads the stored DKD, derives the dk id and sends a DH begin
 * packet.
 */
public class SkBeginTask implements AsyncResultTask<Void> {
    public final KppCore operationManager;

    public SkBeginTask(KppCore operationManager) {
        this.operationManager = operationManager;
    }

    @Override
    public void execute(Completer<Void> completer) throws Exception {
        try {
            // Checks the logger's enabled flag itself and calls logInterface directly, which has
            // the same effect as calling logger.logDebugMessage.
            KppLogger logger = this.operationManager.manager.logger;
            String message = "sk begin probe:" + this.operationManager.userId;
            if (logger.enabled) {
                logger.logInterface.logDebugMessage("DorleTecManager", message);
            }
            DkfRequestHelper helper = this.operationManager.dkfHelper;
            String userId = this.operationManager.userId;
            String storageKey = this.operationManager.manager.getStorageKey();
            String storedDkd = this.operationManager.owner.store.getDkdCertId(storageKey);
            byte[] dkd;
            // The DKD is stored as hex. An absent preference leaves dkd null.
            if (storedDkd == null) {
                dkd = null;
            } else {
                dkd = HexCodec.fromHex(storedDkd);
            }
            if (dkd == null) {
                // Without a DKD no DH packet can be built, so this fails with code 3004004.
                throw new KPPException(3004004, "DKD not found, need re-bind");
            }
            // userId.getBytes uses the platform default charset, so for a non-ASCII user id the
            // derived dk id depends on that charset.
            byte[] dkId = DkfBase.dkIdGet(userId.getBytes(), dkd);
            // Stored on the shared KppCore before the send, so later steps of the chain can read
            // it from there.
            this.operationManager.dkId = dkId;
            EnumClass.DHAlgType dHAlgType = EnumClass.DHAlgType.ALG_ECDH;
            // ECDH over curve N_256, keyed by the dk id derived from the user id bytes.
            byte[] beginDhPack = DkfBase.beginDhPack(dHAlgType, EnumClass.EcCurve.N_256, dkId);
            // pipeTo hands the chain's final success or failure to this task's completer.
            operationManager.sendDhBegin(beginDhPack)
                    .continueWith(new BeginSuccessHandler(this))
                    .pipeTo(completer);
        } catch (KppException e) {
            // A DKF KppException is logged at error level under the same tag before the failure is
            // reported.
            KppLogger logger = this.operationManager.manager.logger;
            String message = e.getMessage();
            if (logger.enabled) {
                logger.logInterface.logErrorMessage("DorleTecManager", message);
            }
            // The code is remapped through applyAlgorithm with 4, and the original exception is kept as
            // the cause.
            completer.onFailure(new KPPException(AppUtils2.applyAlgorithm(e.getCode(), 4), e.getMessage(), e));
        }
    }
}
