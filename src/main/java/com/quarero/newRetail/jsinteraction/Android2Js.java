package com.quarero.newRetail.jsinteraction;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.quarero.newRetail.activity.LoginActivity;
import com.quarero.newRetail.activity.MainActivity;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.utils.SPUtil;

/**
 * The home page's bridge to the app, registered as "js2android".
 */
public class Android2Js {
    /** Request code of the screens the page opens for a result. */
    public static final int WEBVIEW_CODE = 520;

    private static Android2Js instance;

    private final MainActivity activity;

    private Android2Js(MainActivity activity) {
        this.activity = activity;
    }

    public static void init(MainActivity activity, WebView webView) {
        instance = new Android2Js(activity);
    }

    public static Android2Js getInstance() {
        return instance;
    }

    /** Closes the loading dialog a page call left open. */
    public void hideDialog() {
        activity.dismissProgressDialog();
    }

    /** Opens the sign-in screen. */
    public void login() {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /** The signed-in user as a JS object literal, or null. */
    public String getUserInfo() {
        if (!(boolean) SPUtil.getObject("APP_LOGIN", false)) {
            return "null";
        }
        JsonObject user = new JsonObject();
        user.addProperty("no", Config.getNo());
        user.addProperty("userId", Config.getUserId());
        user.addProperty("uid", Config.getUid3A());
        user.addProperty("tspId", Config.getTspId());
        user.addProperty("mobile", Config.getMobile());
        user.addProperty("userName", Config.getUserName());
        user.addProperty("token", Config.getToken());
        return user.toString();
    }
}
