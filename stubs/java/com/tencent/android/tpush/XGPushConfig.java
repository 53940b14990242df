// Stand-in for com.tencent.android.tpush.XGPushConfig of the unserved XG push SDK (a push
// service). The stand-in has no debug output to switch.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static void enableDebug(Context context, boolean debug) {
    }
}
