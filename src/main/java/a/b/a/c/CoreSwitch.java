/*
 * Static state shared by the wrapper's tasks. select probes the five slots in order and installs
 * the first supported core, and the key helpers forward to that core. Those helpers and
 * getAppKeyModel dereference core without a check, so callers test hasSupportedCore first, as the
 * tasks do.
 */
package a.b.a.c;

import android.os.CancellationSignal;
import android.util.SparseBooleanArray;

import com.fennetix.uauth.model.AttestablePubKeyModel;

/**
 * The wrapper's core switch. Slots 1-5 (Keymaster3Slot, Api28Slot, KeymasterLegacySlot, EmptySlot4,
 * EmptySlot5) hold the key cores; supportedSlots marks the slots whose core the platform supports,
 * currentSlot is the slot in use. Key operations go to that core.
 */
public class CoreSwitch {
    public static int currentSlot = -1;
    public static final SparseBooleanArray supportedSlots = new SparseBooleanArray();
    public static CoreSlot core;
    /** The fingerprint operation waiting for a finger, if any. */
    public static CancellationSignal running;

    /** A core is installed and supported. */
    public static synchronized boolean hasSupportedCore() {
        return core != null && core.core != null && core.core.isTeltenoSupported();
    }

    /** Installs the first supported core; false when none is. */
    public static synchronized boolean select() {
        // Cleared first, so a probe that finds nothing leaves no earlier core installed and
        // currentSlot at -1.
        core = null;
        currentSlot = -1;
        for (int slot = 1; slot <= 5; slot++) {
            // Example: slot 1 unsupported, slots 2 and 3 supported gives supportedSlots {1:false,
            // 2:true, 3:true, 4:false, 5:false}, and core is slot 2's, since only the first match
            // is kept.
            CoreSlot candidate = slot == 1 ? new Keymaster3Slot() : slot == 2 ? new Api28Slot() : slot == 3 ? new KeymasterLegacySlot() : slot == 4 ? new EmptySlot4() : new EmptySlot5();
            boolean supported = candidate.core != null && candidate.core.isTeltenoSupported();
            supportedSlots.put(slot, supported);
            if (supported && core == null) {
                core = candidate;
                currentSlot = slot;
            }
        }
        return core != null;
    }

    /** Cancels the fingerprint operation waiting for a finger. */
    public static void cancel() {
        // Copied to a local, so a concurrent reset of running to null between the check and the
        // call cannot throw.
        CancellationSignal signal = running;
        if (signal != null) {
            signal.cancel();
        }
    }

    /** The app key's public model. */
    public static AttestablePubKeyModel getAppKeyModel() {
        return core.core.getPublicKeyModel();
    }

    /** Removes the auth key, and the app key too when asked. */
    public static a.b.a.b.a.TaskResult removeAuthKey(String keyName, boolean deleteAppKey) {
        return core.core.removeAuthKey(keyName, deleteAppKey);
    }

    public static boolean hasAuthKey(String keyName) {
        return core.core.hasAuthKey(keyName);
    }

    public static boolean isAuthKeyValid(String keyName, boolean autoDelete) {
        return core.core.isAuthKeyValid(keyName, autoDelete);
    }

    /**
     * Replaces the core without touching currentSlot or supportedSlots.
     */
    public static synchronized void setCore(CoreSlot next) {
        core = next;
    }
}
