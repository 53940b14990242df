/*
 * Base of the queue tasks, routing each result to the listener field.
 */
package app.wrapper.task;

import app.wrapper.model.AuthListener;

/** The fingerprint key wrapper as the app calls it, a front over the a.b.a.* classes (see a.b.a.c.CoreSwitch). */
public abstract class Task extends a.b.a.b.f.WrapperTask {
    public AuthListener listener;

    @SuppressWarnings("unchecked")
    protected Task() {
        // The field is read when a result arrives, so listener may be set after construction but
        // must not be null by then.
        resultListener = result -> listener.onResult(result);
    }
}
