package a.b.a.b.a;

import com.fennetix.uauth.model.ISignatureResult;

/** Compile-only shell of the fingerprint key library (obfuscated names as the code calls them); no core is available. */
public class a_2 extends e {
    public ISignatureResult c;
}
