package app.wrapper.task;

import android.content.Context;

/** Compile-only part of the fingerprint key wrapper (UAuth's issue): no key core runs tasks yet. */
public class InitTask extends Task {
    public final Context context;
    public final InitParams params;

    public InitTask(Context context, InitParams params) {
        this.context = context;
        this.params = params;
    }
}
