package a.b.a.b.a;

import com.fennetix.uauth.model.AttestablePubKeyModel;

/** Compile-only shell of the fingerprint key library (obfuscated names as the code calls them); no core is available. */
public class c extends e {
    public AttestablePubKeyModel c;
}
