package a.b.a.b.c;

/** The state callback a sign request carries; the wrapper calls nothing on it. */
public interface StateCallback {
}
