package app.wrapper.task;

/** Compile-only part of the fingerprint key wrapper (UAuth's issue): no key core runs tasks yet. */
public class AuthRequest {
    public int scene;
}
