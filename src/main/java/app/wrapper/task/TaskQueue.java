/*
 * Singleton front over WrapperTaskQueue; clear and addTask pass straight through to its shared
 * instance.
 */
package app.wrapper.task;

/** The fingerprint key wrapper as the app calls it, a front over the a.b.a.* classes (see a.b.a.c.CoreSwitch). */
public class TaskQueue {
    private static final TaskQueue INSTANCE = new TaskQueue();

    public static TaskQueue getInstance() {
        return INSTANCE;
    }

    public void clear() {
        a.b.a.b.f.WrapperTaskQueue.getInstance().clear();
    }

    public boolean addTask(Task task, Object result) {
        // result must be a TaskResult, or this cast throws ClassCastException.
        return a.b.a.b.f.WrapperTaskQueue.getInstance().addTask(task, (a.b.a.b.a.TaskResult) result);
    }
}
