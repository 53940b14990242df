/*
 * Ends the SDK init sequence. On failure or success it first settles the sequence's completer,
 * then informs the remote session listener. Non-KPP exceptions are wrapped with code 1001001 and
 * the original as cause.
 */
package app.kpp.service.bridge;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;

import app.kpp.async.VoidListener;

public class InitCallback implements VoidListener {
    public final InitSequence sequence;

    public InitCallback(InitSequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
        // The completer is settled before any remote call, so a RemoteException from the listener
        // cannot leave the sequence pending.
        sequence.completer.onFailure(e);

        try {
            if (e instanceof KPPException) {
                sequence.listener.onError((KPPException) e);
            } else {
                sequence.listener.onError(new KPPException(
                        1001001,
                        e.getMessage(),
                        e
                ));
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSuccess() {
        sequence.completer.onSuccess(null);
        try {
            // The app is asked for the root CA chain, which it answers through RootCaCallback.
            sequence.listener.onInitError(new RootCaCallback(sequence.service));
            // Runs only after the root CA request; if onInitError throws a RemoteException, both
            // onSuccess and the log line are skipped.
            sequence.listener.onSuccess();
            sequence.service.kppLog.logDebugMessage(KPPService.TAG, "SDK init success");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
