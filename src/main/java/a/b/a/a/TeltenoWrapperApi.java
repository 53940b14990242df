/*
 * Static entry points that attach the caller's listener (and, for init, the context) to a request
 * and queue it on WrapperTaskQueue's single thread with the matching empty result, so results
 * arrive later through the listener. reset clears SceneRegistry at once, outside the queue.
 */
package a.b.a.a;

import android.content.Context;

/** The fingerprint key wrapper's entry points: init, authorize-and-sign, reset. */
public class TeltenoWrapperApi {
    /** Queues the signing; the listener hears the signature or why there is none. */
    public static void requestAuthorizeAndSign(a.b.a.b.a.ResultListener listener, a.b.a.b.f.SignRequest request) {
        request.resultListener = listener;
        // addTask's boolean is ignored, so with a null listener the request is dropped and nothing
        // reports it.
        a.b.a.b.f.WrapperTaskQueue.getInstance().addTask(request, new a.b.a.b.a.SignTaskResult());
    }

    /** Queues the init: the scenes are registered and the app key made. */
    public static void init(Context context, a.b.a.b.a.ResultListener listener, a.b.a.b.f.InitRequest request) {
        request.context = context;
        request.resultListener = listener;
        a.b.a.b.f.WrapperTaskQueue.getInstance().addTask(request, new a.b.a.b.a.InitTaskResult());
    }

    /** Forgets the registered scenes. */
    public static void reset() {
        a.b.a.b.b.SceneRegistry.getInstance().clear();
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
