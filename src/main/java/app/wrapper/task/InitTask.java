/*
 * Runs InitParams as a queue task. On execute it sets the params' context from the one given at
 * construction, then runs them with the task's result object.
 */
package app.wrapper.task;

import android.content.Context;

/** The fingerprint key wrapper as the app calls it, a front over the a.b.a.* classes (see a.b.a.c.CoreSwitch). */
public class InitTask extends Task {
    public final Context context;
    public final InitParams params;

    public InitTask(Context context, InitParams params) {
        this.context = context;
        this.params = params;
    }

    @Override
    public boolean execute(a.b.a.b.a.TaskResult result) {
        params.context = context;
        return params.execute(result);
    }
}
