package a.b.a.b.a;

/** Compile-only shell of the fingerprint key library (obfuscated names as the code calls them); no core is available. */
public class e {
    public int a_5;
    public String b;
}
