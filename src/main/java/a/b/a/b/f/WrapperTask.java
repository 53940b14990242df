/*
 * Base of every queued request; resultListener must be set before addTask, which refuses tasks
 * without one.
 */
package a.b.a.b.f;

/** A wrapper task: run on the queue's thread, it fills its result and hands it to its listener. */
public abstract class WrapperTask {
    public a.b.a.b.a.ResultListener resultListener;

    /** Fills the result; the queue then hands it to the listener, unless this returns false. */
    public abstract boolean execute(a.b.a.b.a.TaskResult result);
}
