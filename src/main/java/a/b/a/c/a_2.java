package a.b.a.c;

/** Compile-only shell of the fingerprint key library (obfuscated names as the code calls them); no core is available. */
public class a_2 {
}
