package app.keymaster.core.os.handler;

import android.os.Handler;
import android.os.Looper;

/** The main-thread handler UAuth posts its dialogs to. */
public final class MainHandler {
    private static final MainHandler INSTANCE = new MainHandler();

    public final Handler handler = new Handler(Looper.getMainLooper());

    private MainHandler() {
    }

    public static MainHandler getInstance() {
        return INSTANCE;
    }
}
