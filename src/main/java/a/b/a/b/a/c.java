package a.b.a.b.a;

import com.fennetix.uauth.model.AttestablePubKeyModel;

/** Part of the fingerprint key wrapper (obfuscated names as the code calls them): see a.b.a.c.g. */
public class c extends TaskResult {
    public AttestablePubKeyModel pubKeyModel;
}
