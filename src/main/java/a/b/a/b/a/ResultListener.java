/*
 * Called by WrapperTaskQueue and SignRequest with each finished task's result.
 */
package a.b.a.b.a;

import android.support.annotation.NonNull;

/** Hears a wrapper task's result. */
public interface ResultListener {
    void onResult(@NonNull TaskResult result);
}
