// Stand-in for cn.jpush.android.api.JPushInterface of the unserved JPush SDK (a push service): it
// connects to nothing and keeps the alias that the app sets, for the host side to read.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static volatile String alias;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /** The last alias set wins; the sequence number only tags the request. */
    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    /** For the host side (a test or the launcher): the alias the app last set. */
    public static String getAlias() {
        return alias;
    }
}
