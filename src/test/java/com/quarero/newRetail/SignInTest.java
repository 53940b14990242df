/*
 * Drives sign-in, password reset, phone and device binding, session expiry and logout against a
 * local Backend and its Accounts. Setup resets static state that would otherwise carry over from
 * an earlier test, and binds the digital-key SDK's KPPService in process through a stub that
 * records the authenticator request and logout. Screens are opened from the intents the previous
 * screen started, tap waits a second of looper time before each click, and until idles the looper
 * until replies arrive. After each test the session in Config is cleared.
 */
package com.quarero.newRetail;

import static com.quarero.newRetail.AppStartTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennetix.kppsdkv2.service.KPPService;
import com.fennetix.uauth.RemoteAuthenticatorType;
import com.quarero.app.common.ui.widget.CustomDialog;
import com.quarero.app.common.utils.ClickUtils;
import com.quarero.newRetail.activity.BindDeviceActivity;
import com.quarero.newRetail.activity.BindPhoneActivity;
import com.quarero.newRetail.activity.LoginActivity;
import com.quarero.newRetail.activity.MainActivity;
import com.quarero.newRetail.activity.PasswordActivity;
import com.quarero.newRetail.backend.Accounts;
import com.quarero.newRetail.backend.Backend;
import com.quarero.newRetail.backend.Vehicles;
import com.quarero.newRetail.blue.BlueControlHelpUtils;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.constant.ConstantHttp;
import com.quarero.newRetail.utils.SPUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.kpp.service.bridge.KppServiceStub;
import kpp.callback.ActionCallback;
import cn.jiguang.verifysdk.api.JVerificationInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Sign-in, password reset, phone and device binding, session expiry and logout, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Set by the bound SDK stub below and read by logoutClearsTheSessionAndTheSdkLogin.
     */
    private Backend backend;
    private boolean sdkAuthenticatorAsked;
    private boolean sdkLoggedOut;

    @Before
    public void startBackend() throws Exception {
        HomeJobsTest.countRxTasks();
        backend = new Backend();
        ConstantHttp.HTTP_HOST_CURRENT_GLOBAL = backend.url();
        // As in a new process: the clock starts again, so the tap guard forgets the last tap,
        // and the digital-key SDK starts again.
        reset(ClickUtils.class, "lastClick", 0L);
        // These statics survive between tests in one process; left set, the SDK would count as
        // already started and signed in.
        reset(BlueControlHelpUtils.class, "initSuccess", false);
        reset(BlueControlHelpUtils.class, "loginSuccess", false);
        // The digital-key SDK's service, bound in process as Android would, on a phone with no
        // authenticator: the home's SDK start ends after the SDK login.
        Application app = RuntimeEnvironment.getApplication();
        // A real KPPService built by Robolectric backs the stub, so calls that are not overridden
        // reach it.
        KPPService kpp = Robolectric.buildService(KPPService.class).create().get();
        // Binding to KPPService's component now hands the app this stub, all in process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KPPService.class), new KppServiceStub(kpp) {
            @Override
            public void setAuthenticator(RemoteAuthenticatorType type, boolean trusted, ActionCallback listener) throws RemoteException {
                sdkAuthenticatorAsked = true;
                // Fails every authenticator request with code -1, as a phone without an
                // authenticator would.
                listener.onError(-1, "no authenticator");
            }

            @Override
            public void logout() throws RemoteException {
                sdkLoggedOut = true;
                // Records the logout and still passes it on to the real service.
                super.logout();
            }
        });
    }

    @After
    public void stopBackend() throws Exception {
        HomeJobsTest.answersHandled();
        backend.close();
        Config.clear(); // the session lives in static fields, which outlast a test
    }

    private static void reset(Class<?> type, String name, Object value) throws Exception {
        // Sets a private static field by reflection; the target object is null because the field
        // is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // idle runs only work already due without moving the looper clock, and the real 20 ms
        // sleep lets backend replies arrive.
        for (long end = System.nanoTime() + HomeJobsTest.WAIT_NS; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A tap a second after the last one (the screens drop taps closer than half a second). */
    private static void tap(Activity screen, int id) {
        // Moving the clock one second first makes the last tap at least that old, so the
        // half-second guard keeps this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails if the previous screen started some other activity than type.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A fresh sign-in screen each call; callers read the outcome from toasts or the next started
     * activity.
     */
    private static LoginActivity loginWith(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_userphone, Accounts.PHONE);
        type(login, R.id.et_userpwd, password);
        tap(login, R.id.tv_login);
        return login;
    }

    /** Fills the captcha the screen shows and asks for the SMS code; returns the code sent. */
    private String smsCode(Activity screen, int captchaField, int captchaImage) throws Exception {
        // A loaded captcha image shows the backend has issued a captcha.
        until(() -> ((ImageView) screen.findViewById(captchaImage)).getDrawable() != null);
        type(screen, R.id.et_phone, Accounts.PHONE);
        // Takes the first captcha the backend holds, which is the one this screen asked for when
        // it is the only one.
        type(screen, captchaField, backend.accounts.captchas.values().iterator().next());
        tap(screen, R.id.tv_identify);
        // The app has the reply (its resend countdown runs), so no late reply's toast follows the next step's.
        until(() -> ((TextView) screen.findViewById(R.id.tv_identify)).getText().toString().endsWith("秒后重发"));
        // The code the backend recorded as sent to the phone.
        return backend.accounts.sms.get(Accounts.PHONE).code;
    }

    /** The session's tokens (session, refresh, 3A) appear in no log line. */
    private static void assertNoTokenLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Checks each log line against all three tokens; an empty token is skipped because
            // every string contains it.
            for (String token : new String[]{Config.getToken(), SPUtil.getString("APP_REFRESH_TOKEN", ""), Config.getA3Token()}) {
                assertFalse(item.tag + ": " + item.msg, !TextUtils.isEmpty(token) && String.valueOf(item.msg).contains(token));
            }
        }
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordAndOpensTheHomeSignedIn() throws Exception {
        LoginActivity login = loginWith("wrong1234");
        until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_userpwd, Accounts.PASSWORD);
        tap(login, R.id.tv_login);
        // nextStarted, from AppStartTest, reads the activity the sign-in screen started.
        MainActivity main = open(MainActivity.class, nextStarted());
        assertNoTokenLogged();
        // Waits until the home's web view is told the user is signed in, with user number U1.
        until(() -> String.valueOf(shadowOf(HomeTest.webView(main)).getLastEvaluatedJavascript()).contains("\"no\":\"U1\""));
        // The script is a javascript: URL calling isLogin with an object.
        assertTrue(shadowOf(HomeTest.webView(main)).getLastEvaluatedJavascript().startsWith("javascript:isLogin({"));
        until(() -> Config.getVehicleInfo() != null && !Config.getVehicleInfo().isEmpty()); // the signed-in user's car
        assertEquals(Vehicles.DEMO_VIN, Config.getVehicleInfo().get(0).getVin());
    }

    @Test
    public void oneClickLoginSignsInTheSimsNumber() throws Exception {
        // The verification SDK is given the SIM's number, and READ_PHONE_STATE is granted for the
        // one-click flow.
        JVerificationInterface.setPhoneNumber(Accounts.PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.tv_one_click);
        open(MainActivity.class, nextStarted());
        assertEquals(Accounts.PHONE, Config.getMobile());
        // APP_LOGIN is stored as boolean true after sign-in.
        assertTrue((boolean) SPUtil.getObject("APP_LOGIN", false));
        assertNoTokenLogged();
    }

    @Test
    public void anUnboundWechatAccountBindsAPhoneThenSignsInDirectly() throws Exception {
        // The share SDK is given a WeChat account that no phone is bound to yet.
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, "wx-1", "微信车主", "男", "https://img.example/1.png");
        tap(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.iv_wechat);
        BindPhoneActivity bind = open(BindPhoneActivity.class, nextStarted());
        // smsCode is given this screen's own captcha field and image ids.
        type(bind, R.id.et_code, smsCode(bind, R.id.et_imgCode, R.id.iv_identify));
        tap(bind, R.id.tv_confirm);
        open(MainActivity.class, nextStarted());

        // Second WeChat sign-in: the account is bound now, so the home opens without the bind
        // screen.
        tap(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.iv_wechat);
        open(MainActivity.class, nextStarted());
        // U1 is the user number of the phone the account was bound to.
        assertEquals("U1", Config.getNo());
    }

    @Test
    public void aForgottenPasswordIsResetAndTheNewOneSignsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.tv_pwd_forget);
        PasswordActivity reset = open(PasswordActivity.class, nextStarted());
        type(reset, R.id.et_code, smsCode(reset, R.id.et_img_code, R.id.iv_code_img));
        type(reset, R.id.et_pwd_new, "New12345");
        type(reset, R.id.et_pwd_new_repeat, "New12345");
        tap(reset, R.id.tv_save);
        // Waits for both the screen finishing and the success toast.
        until(() -> reset.isFinishing() && "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));

        loginWith("New12345");
        open(MainActivity.class, nextStarted());
    }

    @Test
    public void deviceBindingBySmsOpensTheHome() throws Exception {
        // The mobile is set directly, as a signed-in user would have it.
        Config.mobile = Accounts.PHONE;
        BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
        tap(bind, R.id.tv_getmsgcode);
        // The resend countdown shows the code request was answered.
        until(() -> ((TextView) bind.findViewById(R.id.tv_getmsgcode)).getText().toString().endsWith("秒后重发"));
        type(bind, R.id.et_code, backend.accounts.sms.get(Accounts.PHONE).code);
        tap(bind, R.id.tv_right);
        open(MainActivity.class, nextStarted());
        assertEquals("绑定设备成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCodeReplyAfterTheDeviceBindingClosedIsDropped() throws Exception {
        Config.mobile = Accounts.PHONE;
        ActivityController<BindDeviceActivity> bind = Robolectric.buildActivity(BindDeviceActivity.class).setup();
        tap(bind.get(), R.id.tv_getmsgcode);
        // The screen is destroyed while the code request may still be pending; answersHandled then
        // lets its reply be handled, and the test fails if that throws.
        bind.pause().stop().destroy();
        HomeJobsTest.answersHandled();
        // The backend did record the SMS, so the request was sent before the screen closed.
        assertTrue(backend.accounts.sms.containsKey(Accounts.PHONE));
    }

    @Test
    public void aDialogsCancelButtonReachesItsListener() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        boolean[] cancelled = new boolean[1];
        new CustomDialog.Builder(login).setNegativeButton("取消", (dialog, which) -> cancelled[0] = true).show();
        shadowOf(Looper.getMainLooper()).idle();
        // dialog_left_txt is the dialog's negative button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_txt).performClick();
        assertTrue(cancelled[0]);
    }

    @Test
    public void anExpiredSessionAsksToSignInAgain() throws Exception {
        loginWith(Accounts.PASSWORD);
        // The home intent is taken before sessions are cleared, so the home opens with a token the
        // backend no longer knows.
        Intent home = nextStarted();
        backend.sessions.clear();
        MainActivity main = open(MainActivity.class, home);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // dialog_right_txt confirms, which opens sign-in and clears the token.
        dialog.findViewById(R.id.dialog_right_txt).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Config.getToken());
    }

    @Test
    public void logoutClearsTheSessionAndTheSdkLogin() throws Exception {
        loginWith(Accounts.PASSWORD);
        MainActivity main = open(MainActivity.class, nextStarted());
        // Waits for the home's SDK start to reach the authenticator step, which the stub fails, so
        // the SDK login has happened before logout.
        until(() -> sdkAuthenticatorAsked);
        main.logout();
        // Logout ended the SDK session, cleared the token and told the web page isLogin(null).
        assertTrue(sdkLoggedOut);
        assertEquals("", Config.getToken());
        assertEquals("javascript:isLogin(null)", shadowOf(HomeTest.webView(main)).getLastEvaluatedJavascript());
    }
}
