/*
 * Static relay between DkListCallbackHandler and one waiting DKListCallback. answerTo replaces the
 * shared handler with a new main-looper Handler bound to the given target and returns that target
 * unchanged. The shared dkListCallback instance posts the messages this handler dispatches. Each
 * call replaces the handler, so messages sent after a call go to the newest target.
 */
package dorletec;

import android.os.Handler;
import android.os.Looper;

import com.fennetix.kppsdkv2.digitalkey.callback.DKListCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import java.util.ArrayList;

public class DkListMessenger {
    public static DKListCallback dkListCallback = new DkListCallbackHandler();
    /**
     * Set to the pending request's answer by {@link #answerTo} before the app is asked, so the
     * messages DkListCallbackHandler posts reach that request.
     */
    public static Handler handler;

    @SuppressWarnings("unchecked")
    public static DKListCallback answerTo(final DKListCallback target) {
        handler = new Handler(Looper.getMainLooper(), message -> {
            if (message.what == 33) {
                target.onGetDkIdListSuccess(message.getData().getStringArrayList("dkIds"));
            } else if (message.what == 34) {
                target.onGetDkIdListFailure((KPPException) message.obj);
            } else if (message.what == 35) {
                target.onGetDkListSuccess((ArrayList<String>) message.obj);
            } else if (message.what == 36) {
                target.onGetDkListFailure((KPPException) message.obj);
            }
            // Returning true marks every message as handled, so codes outside 33 to 36 are
            // consumed without effect.
            return true;
        });
        return target;
    }
}
