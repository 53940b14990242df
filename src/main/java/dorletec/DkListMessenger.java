package dorletec;

import android.os.Handler;

import com.fennetix.kppsdkv2.digitalkey.callback.DKListCallback;

public class DkListMessenger {
    public static DKListCallback dkListCallback = new DkListCallbackHandler();
    /**
     * This has no default, so it must be assigned before DkListCallbackHandler posts any message.
     */
    public static Handler handler;
}
