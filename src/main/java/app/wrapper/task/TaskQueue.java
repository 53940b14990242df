package app.wrapper.task;

/** Compile-only part of the fingerprint key wrapper (UAuth's issue): no key core runs tasks yet. */
public class TaskQueue {
    private static final TaskQueue INSTANCE = new TaskQueue();

    public static TaskQueue getInstance() {
        return INSTANCE;
    }

    public void clear() {
    }

    /** Refuses every task: there is no key core to run it. */
    public boolean addTask(Task task, Object result) {
        return false;
    }
}
