package a.b.a.b.a;

import com.fennetix.uauth.model.ISignatureResult;

/** Part of the fingerprint key wrapper (obfuscated names as the code calls them): see a.b.a.c.g. */
public class a_2 extends TaskResult {
    public ISignatureResult signatureResult;
}
