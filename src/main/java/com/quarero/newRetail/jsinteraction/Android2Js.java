/*
 * Exposes app actions to the home page's JavaScript through one object bound to MainActivity. init
 * must run before getInstance is used; it builds the single instance around the activity, and a
 * later call replaces it. Calls that act on the home's views are posted with runOnUiThread. Other
 * screens are opened with startActivity, or with startActivityForResult so that MainActivity's
 * onActivityResult hears back under request code 514, 515, 516, 517 or 520.
 */
package com.quarero.newRetail.jsinteraction;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.quarero.newRetail.activity.ConfirmActivity;
import com.quarero.newRetail.activity.LoginActivity;
import com.quarero.newRetail.activity.MainActivity;
import com.quarero.newRetail.activity.OneClickLoginActivity;
import com.quarero.newRetail.activity.OnlineWebActivity;
import com.quarero.newRetail.activity.PreFaceIdActivity;
import com.quarero.newRetail.activity.ViewPagerActivity;
import com.quarero.newRetail.constant.Config;
import com.fennetix.common.utils.JsonUtils;
import com.quarero.newRetail.utils.SPUtil;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * The home page's bridge to the app, registered as "js2android". The page calls arrive on the
 * WebView's bridge thread; each is handed on to the home on its main thread.
 */
public class Android2Js {
    /** Request code of the screens the page opens for a result. */
    public static final int WEBVIEW_CODE = 520;

    /**
     * Null until init runs, so getInstance returns null before then.
     */
    private static Android2Js instance;

    /**
     * Every bridge call is forwarded to this activity.
     */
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
    @JavascriptInterface
    public void hideDialog() {
        // Posted to the main thread because the dialog is a view and may only be touched there.
        activity.runOnUiThread(activity::dismissProgressDialog);
    }

    /** Opens the sign-in screen. */
    @JavascriptInterface
    public void login() {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /** The signed-in user as a JS object literal, or null. */
    @JavascriptInterface
    public String getUserInfo() {
        // SPUtil returns an Object that is unboxed here, and with the default false a missing flag
        // counts as signed out. The four letters null are returned instead of a null reference,
        // and they parse as JSON null.
        if (!(boolean) SPUtil.getObject("APP_LOGIN", false)) {
            return "null";
        }
        // Built fresh on every call from Config, so a sign-in or sign-out since the last call
        // shows up at once.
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

    @JavascriptInterface
    public void logout() {
        activity.runOnUiThread(activity::logout);
    }

    @JavascriptInterface
    public void checkVersion() {
        activity.runOnUiThread(activity::checkVersion);
    }

    @JavascriptInterface
    public void initLocation() {
        activity.runOnUiThread(activity::initLocation);
    }

    @JavascriptInterface
    public void requestPermission() {
        activity.runOnUiThread(activity::requestPermission);
    }

    @JavascriptInterface
    public void reloadTab(int index) {
        activity.runOnUiThread(() -> activity.reloadTab(index));
    }

    @JavascriptInterface
    public void gotoMyIndex() {
        activity.gotoMyIndex();
    }

    @JavascriptInterface
    public void missTabBar() {
        activity.runOnUiThread(activity::missTabBar);
    }

    @JavascriptInterface
    public void seeTagBar() {
        activity.runOnUiThread(activity::seeTagBar);
    }

    @JavascriptInterface
    public void changeTagBar(int index) {
        activity.changeTagBar(index);
    }

    @JavascriptInterface
    public void showFragmentPage(boolean isShowFragment) {
        activity.runOnUiThread(() -> activity.showFragmentPage(isShowFragment));
    }

    @JavascriptInterface
    public void syncMain() {
        activity.runOnUiThread(activity::syncMain);
    }

    @JavascriptInterface
    public void syncMainToAddMaintain(String url) {
        activity.runOnUiThread(() -> activity.syncMainToAddMaintain(url));
    }

    @JavascriptInterface
    public void synctoAdsDetail(String url, int type, int uid) {
        activity.runOnUiThread(() -> activity.synctoAdsDetail(url, type, uid));
    }

    @JavascriptInterface
    public void syncVehicleList() {
        activity.runOnUiThread(activity::syncVehicleList);
    }

    @JavascriptInterface
    public void syncH5Info() {
        activity.runOnUiThread(activity::syncH5Info);
    }

    @JavascriptInterface
    public void isDismissLoading() {
        activity.runOnUiThread(activity::isDismissLoading);
    }

    /** The customer-service page. */
    @JavascriptInterface
    public void onlineWeb() {
        activity.startActivity(new Intent(activity, OnlineWebActivity.class));
    }

    /** One-click sign-in. */
    @JavascriptInterface
    public void oneClickLogin() {
        activity.startActivity(new Intent(activity, OneClickLoginActivity.class));
    }

    /** Views the photos (a JSON array of file paths) from the given one; the page then reloads its list. */
    @JavascriptInterface
    public void viewPhotos(String paths, int item) {
        // paths must be a JSON array of strings. The TypeToken keeps the ArrayList<String> element
        // type that erasure would lose, so the list can go into putStringArrayListExtra.
        ArrayList<String> list = JsonUtils.fromJson(paths, new TypeToken<ArrayList<String>>() {
        }.getType());
        // Request code 515 lets onActivityResult tell the viewer's return apart from the other
        // screens the page opens.
        activity.startActivityForResult(new Intent(activity, ViewPagerActivity.class)
                .putStringArrayListExtra("PHOTO_VIEW", list).putExtra("PHOTO_VIEW_ITEM", item), 515);
    }

    /** The certification form; the page then refreshes. */
    @JavascriptInterface
    public void confirm() {
        // Request code 514 marks the return from the certification form.
        activity.startActivityForResult(new Intent(activity, ConfirmActivity.class), 514);
    }

    /** Face recognition for the user; the page then gets the user's id back. */
    @JavascriptInterface
    public void preFaceId(String userId) {
        // Uses WEBVIEW_CODE, 520, and passes the page's userId on as the userId extra.
        activity.startActivityForResult(new Intent(activity, PreFaceIdActivity.class).putExtra("userId", userId), WEBVIEW_CODE);
    }

    /** Scans a QR code; its content goes to the page's getStatus. */
    @JavascriptInterface
    public void scan() {
        // IntentIntegrator starts the scanner for a result on the activity, so the scanned text
        // arrives in MainActivity's onActivityResult, not here.
        new IntentIntegrator(activity).initiateScan();
    }

    /** Picks a picture of a document side (0 front, 1 back) for the page's UploadNegative. */
    @JavascriptInterface
    public void selectImage(int type) {
        // The request code carries the side: type 0 gives 516 and type 1 gives 517, so
        // onActivityResult can tell which side was picked. single() limits the choice to one
        // image, and showCamera(true) also offers taking a photo.
        MultiImageSelector.create().showCamera(true).single().start(activity, 516 + type);
    }
}
