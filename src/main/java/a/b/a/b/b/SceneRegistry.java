/*
 * Process-wide singleton that maps scene ids to key alias names. register replaces the whole map,
 * so scenes left out of a later init lose their names, and clear undoes it. Tasks read names
 * through getScenes, outside the lock.
 */
package a.b.a.b.b;

import android.os.Process;
import android.util.SparseArray;

/** The wrapper's scene registry: each scene id given at init names its auth key. */
public class SceneRegistry {
    private static final SceneRegistry INSTANCE = new SceneRegistry();
    private final SparseArray<String> scenes = new SparseArray<>();
    private boolean initialized;

    public static SceneRegistry getInstance() {
        return INSTANCE;
    }

    /** "UAUTH_<uid>[_<userReference>]_FINGERPRINT_AUTH_<scene>" for each scene. */
    public synchronized void register(String userReference, int[] sceneIds) {
        scenes.clear();
        for (int scene : sceneIds) {
            // Example: uid 10123, userReference "u1" and scene 3 give
            // "UAUTH_10123_u1_FINGERPRINT_AUTH_3".
            scenes.put(scene, "UAUTH_" + Process.myUid() + (userReference == null ? "" : "_" + userReference)
                    + "_FINGERPRINT_AUTH_" + scene);
        }
        initialized = true;
    }

    public synchronized void clear() {
        scenes.clear();
        initialized = false;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public SparseArray<String> getScenes() {
        return scenes;
    }
}
