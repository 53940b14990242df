package a.b.a.b.c;

/** Holds the key provider a sign request uses; the wrapper uses the core switch's current one. */
public class KeyProvider {
}
