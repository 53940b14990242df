/*
 * PrepareAuthKeyTask casts its result to this type to store the model.
 */
package a.b.a.b.a;

import com.fennetix.uauth.model.AttestablePubKeyModel;

/** A key-preparation task's result: the auth key's public model, when the code is 0. */
public class PrepareKeyResult extends TaskResult {
    public AttestablePubKeyModel pubKeyModel;
}
