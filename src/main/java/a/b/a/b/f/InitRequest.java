/*
 * Init task run on the queue's thread. It registers the scenes before checking for a core, so
 * names exist even when init fails. It then sets code 2 when no supported core is installed, and
 * otherwise leaves 0 or takes generateAppKey's code when the core has no app key yet.
 */
package a.b.a.b.f;

import android.content.Context;

import a.b.a.b.b.SceneRegistry;
import a.b.a.c.CoreSwitch;

/** The wrapper's init request: the user reference and the scene ids; as a task it registers them and makes the app key. */
public class InitRequest extends WrapperTask {
    public String userReference;
    public int[] sceneIds;
    public Context context;

    public InitRequest(Object unused) {
    }

    @Override
    public boolean execute(a.b.a.b.a.TaskResult result) {
        SceneRegistry.getInstance().register(this.userReference, this.sceneIds);
        if (!CoreSwitch.hasSupportedCore()) {
            result.code = 2;
        } else if (CoreSwitch.getAppKeyModel() == null) {
            result.code = CoreSwitch.core.core.generateAppKey().code;
        }
        return true;
    }
}
