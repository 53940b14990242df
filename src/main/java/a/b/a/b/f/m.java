package a.b.a.b.f;

/** Compile-only shell of the fingerprint key library (obfuscated names as the code calls them); no core is available. */
public class m {
    private static final m INSTANCE = new m();

    public static m a() {
        return INSTANCE;
    }

    public boolean a(f task, a.b.a.b.a.e result) {
        return false;
    }

    public void b() {
    }
}
