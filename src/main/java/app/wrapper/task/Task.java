package app.wrapper.task;

import app.wrapper.model.AuthListener;

/** The fingerprint key wrapper under its plain names, a front over the a.b.a.* classes (see a.b.a.c.CoreSwitch). */
public abstract class Task extends a.b.a.b.f.WrapperTask {
    public AuthListener listener;

    @SuppressWarnings("unchecked")
    protected Task() {
        resultListener = result -> listener.onResult(result);
    }
}
