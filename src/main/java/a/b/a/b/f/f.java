package a.b.a.b.f;

/** Compile-only shell of the fingerprint key library (obfuscated names as the code calls them); no core is available. */
public class f {
    public a.b.a.b.a.b a_5;
}
