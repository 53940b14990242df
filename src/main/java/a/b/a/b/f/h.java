package a.b.a.b.f;

/** Compile-only shell of the fingerprint key library (obfuscated names as the code calls them); no core is available. */
public class h {
    public String a;
    public int[] b;

    public h(Object unused) {
    }
}
