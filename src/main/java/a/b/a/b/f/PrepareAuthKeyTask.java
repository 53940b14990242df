/*
 * Looks up the scene's alias in SceneRegistry and checks the key through CoreSwitch. It creates
 * the key only when the key is missing or invalid and createMissing is set. It always returns
 * true, so the queue delivers the result.
 */
package a.b.a.b.f;

/**
 * Prepares the scene's auth key: an invalid one is deleted when asked, a missing one made when
 * asked. The result (a.b.a.b.a.PrepareKeyResult) carries the core's code and the key's public model.
 */
public class PrepareAuthKeyTask extends WrapperTask {
    private final int scene;
    private final boolean deleteInvalid;
    private final boolean createMissing;

    public PrepareAuthKeyTask(int scene, boolean deleteInvalid, boolean createMissing) {
        this.scene = scene;
        this.deleteInvalid = deleteInvalid;
        this.createMissing = createMissing;
    }

    @Override
    public boolean execute(a.b.a.b.a.TaskResult result) {
        String name = a.b.a.b.b.SceneRegistry.getInstance().getScenes().get(scene);
        if (name == null || !a.b.a.c.CoreSwitch.hasSupportedCore()) {
            result.code = 2;
            result.message = "scene not registered or no key core";
            return true;
        }
        // True exactly when there is no valid key: either none exists, or one exists and fails
        // isAuthKeyValid, which deletes it when deleteInvalid is set.
        if (a.b.a.c.CoreSwitch.hasAuthKey(name) && !a.b.a.c.CoreSwitch.isAuthKeyValid(name, deleteInvalid) || !a.b.a.c.CoreSwitch.hasAuthKey(name)) {
            a.b.a.b.a.TaskResult created = createMissing ? a.b.a.c.CoreSwitch.core.core.createAuthKey(name) : null;
            result.code = created == null ? 1 : created.code;
            result.message = created == null ? "no auth key" : created.message;
        }
        // When a valid key already existed the fresh code is still 0, so its model is read too;
        // the cast needs a PrepareKeyResult passed to addTask.
        if (result.code == 0) {
            ((a.b.a.b.a.PrepareKeyResult) result).pubKeyModel = a.b.a.c.CoreSwitch.core.core.getAuthKeyModel(name);
        }
        return true;
    }
}
