// Stand-in for cn.jpush.android.api.JPushInterface of the unserved JPush SDK (a push service): it
// connects to nothing, so setting the alias does nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Empty in this stub; JPush's init starts its push service.
     */
    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
    }
}
