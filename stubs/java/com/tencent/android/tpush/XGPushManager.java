// Stand-in for com.tencent.android.tpush.XGPushManager of the unserved XG push SDK (a push
// service): it connects to nothing. Registration always succeeds with this install's device token
// (made once and kept in preferences), and the bound account and the tags are kept for the host
// side to read. A notification click that XGPushBaseReceiver took is handed once to the next
// activity that reports its start.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {

    private static final Set<String> TAGS = Collections.synchronizedSet(new LinkedHashSet<String>());
    private static volatile String account;
    private static volatile XGPushClickedResult pendingClick;

    public static void registerPush(Context context, String newAccount, XGIOperateCallback callback) {
        account = newAccount;
        callback.onSuccess(token(context), 0);
    }

    public static void delAccount(Context context, String oldAccount, XGIOperateCallback callback) {
        if (oldAccount != null && oldAccount.equals(account)) {
            account = null;
        }
        callback.onSuccess(token(context), 0);
    }

    public static void setTag(Context context, String tag) {
        TAGS.add(tag);
    }

    /** The click that opened the app, if one is waiting; it is given out once. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        XGPushClickedResult click = pendingClick;
        pendingClick = null;
        return click;
    }

    public static void onActivityStoped(Activity activity) {
    }

    /** For the host side (a test or the launcher): the account bound by registerPush. */
    public static String getAccount() {
        return account;
    }

    /** For the host side: the tags set so far. */
    public static Set<String> getTags() {
        return new LinkedHashSet<>(TAGS);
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
