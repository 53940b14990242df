// Stand-in for com.tencent.android.tpush.XGPushManager of the unserved XG push SDK (a push
// service): it connects to nothing. Registration always succeeds with this install's device token
// (made once and kept in preferences); accounts and tags go nowhere. A notification click that
// XGPushBaseReceiver took is handed once to the next activity that reports its start.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {

    private static volatile XGPushClickedResult pendingClick;

    public static void registerPush(Context context, String newAccount, XGIOperateCallback callback) {
        // The callback runs at once, on the calling thread. The XG SDK answers later, after its
        // service has registered.
        callback.onSuccess(token(context), 0);
    }

    public static void delAccount(Context context, String oldAccount, XGIOperateCallback callback) {
        callback.onSuccess(token(context), 0);
    }

    public static void setTag(Context context, String tag) {
    }

    /** The click that opened the app, if one is waiting; it is given out once. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        XGPushClickedResult click = pendingClick;
        pendingClick = null;
        return click;
    }

    public static void onActivityStoped(Activity activity) {
    }

    static void clicked(XGPushClickedResult click) {
        pendingClick = click;
    }

    private static synchronized String token(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("xg_push_stand_in", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
