/*
 * Runs an AuthRequest as a queue task, handing it this task's result listener and result object.
 */
package app.wrapper.task;

/** The fingerprint key wrapper as the app calls it, a front over the a.b.a.* classes (see a.b.a.c.CoreSwitch). */
public class AuthorizeTask extends Task {
    public final AuthRequest request;

    public AuthorizeTask(AuthRequest request) {
        this.request = request;
    }

    @Override
    public boolean execute(a.b.a.b.a.TaskResult result) {
        // Copied on every execute, so the scene set last before running is the one used.
        request.sceneId = request.scene;
        request.resultListener = resultListener;
        return request.execute(result);
    }
}
