/*
 * SignRequest casts its result to this type to store the signature.
 */
package a.b.a.b.a;

import com.fennetix.uauth.model.ISignatureResult;

/** A sign task's result: the signature, when the code is 0. */
public class SignTaskResult extends TaskResult {
    public ISignatureResult signatureResult;
}
