/*
 * Wraps the platform FingerprintManager and reports false rather than throwing when
 * getSystemService returned no manager.
 */
package a.b.a.c.a;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

/** Whether the user has enrolled a fingerprint. */
public class FingerprintSupport {
    private final FingerprintManager manager;

    public FingerprintSupport(Context context) {
        manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public boolean hasEnrolledFingerprints() {
        return manager != null && manager.hasEnrolledFingerprints();
    }
}
