package a.b.a.b.a;

/** Part of the fingerprint key wrapper (obfuscated names as the code calls them): see a.b.a.c.g. */
public class d extends TaskResult {
}
