package app.wrapper.task;

/** Compile-only part of the fingerprint key wrapper (UAuth's issue): no key core runs tasks yet. */
public class AuthorizeTask extends Task {
    public final AuthRequest request;

    public AuthorizeTask(AuthRequest request) {
        this.request = request;
    }
}
