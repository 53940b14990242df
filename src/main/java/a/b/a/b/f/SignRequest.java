/*
 * Queue task that gets a Signer for the scene's alias from the installed core and starts
 * fingerprint authentication. It returns false, so the queue calls no listener and its thread is
 * free for the next task while the finger is awaited. The sensor callback then fills the result
 * and delivers it. Meanwhile CoreSwitch.running holds the signal, so CoreSwitch.cancel can stop
 * the wait.
 */
package a.b.a.b.f;

import android.content.Context;
import android.os.CancellationSignal;

import app.keymaster.legacy.biometric.CryptoOperation;
import app.keymaster.legacy.core.Signer;

import java.nio.charset.StandardCharsets;

/**
 * The wrapper's sign request: the scene's auth key signs the subject once the user's finger
 * unlocks it. The result (a.b.a.b.a.SignTaskResult) carries the signature, or the core's or the sensor's code.
 */
public class SignRequest extends WrapperTask {
    public Context context;
    public Integer sceneId;
    public String subject;
    public a.b.a.b.c.KeyProvider provider;
    public a.b.a.b.c.StateCallback stateCallback;

    public SignRequest(Object unused) {
    }

    @Override
    public boolean execute(final a.b.a.b.a.TaskResult result) {
        // A null sceneId is looked up as -1.
        final String name = a.b.a.b.b.SceneRegistry.getInstance().getScenes().get(sceneId == null ? -1 : sceneId);
        final Signer signer = name == null || !a.b.a.c.CoreSwitch.hasSupportedCore() ? null : a.b.a.c.CoreSwitch.core.core.getSignatureResult(name);
        if (signer == null) {
            result.code = 5;
            result.message = "no signer for scene " + sceneId;
            return true;
        }
        CancellationSignal signal = new CancellationSignal();
        signer.startAuthentication(new CryptoOperation(context), signal, (succeeded, code, message) -> {
            a.b.a.c.CoreSwitch.running = null;
            // A failure keeps the sensor's code; a success starts at 0 and becomes 5 if signing
            // the data throws.
            result.code = succeeded ? 0 : code;
            result.message = message == null ? null : message.toString();
            if (succeeded) {
                try {
                    // The subject is signed as UTF-8 bytes only after the finger has unlocked the
                    // key.
                    signer.updateData(subject.getBytes(StandardCharsets.UTF_8));
                    ((a.b.a.b.a.SignTaskResult) result).signatureResult = a.b.a.c.CoreSwitch.core.core.finishSignature(signer);
                } catch (java.security.SignatureException ex) {
                    result.code = 5;
                    result.message = ex.getMessage();
                }
            }
            super.resultListener.onResult(result);
        });
        a.b.a.c.CoreSwitch.running = signal;
        return false;
    }
}
