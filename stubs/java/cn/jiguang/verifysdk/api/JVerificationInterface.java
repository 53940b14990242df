// Stand-in for cn.jiguang.verifysdk.api.JVerificationInterface of the unserved JVerification SDK
// (a sign-in service, the carrier's one-click login). It stands for a SIM whose number the host
// side (a test or the launcher) sets with setPhoneNumber. With a number set, preLogin answers
// 7000 and loginAuth answers 6000 with a fresh login token for that number, which the backend
// stand-in redeems through phoneForToken; with none, both answer a failure code and
// checkVerifyEnable is false. Answers come on the main thread, as from the real service.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class JVerificationInterface {

    private static final int PRE_LOGIN_OK = 7000;
    private static final int PRE_LOGIN_FAILED = 7001;
    private static final int LOGIN_OK = 6000;
    private static final int LOGIN_FAILED = 6001;

    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static volatile String phoneNumber;
    private static volatile boolean initSuccess;

    /** For the host side: the number of this device's SIM, or null for none. */
    public static void setPhoneNumber(String number) {
        phoneNumber = number;
    }

    /** For the backend stand-in: the number a login token was issued for; each token answers once. */
    public static String phoneForToken(String token) {
        return token == null ? null : TOKENS.remove(token);
    }

    public static void init(Context context) {
        // Init succeeds at once here and the context is ignored, unlike the JVerification SDK,
        // which sets itself up in the background before isInitSuccess turns true.
        initSuccess = true;
    }

    /**
     * The flag is ignored here; the SDK turns its logging on or off with it.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static boolean checkVerifyEnable(Context context) {
        // Only whether a number is set counts here; the SDK also looks at the device's SIM and
        // mobile data.
        return phoneNumber != null;
    }

    /** Answers 7000 with the masked number, or 7001 when there is no number. */
    public static void preLogin(Context context, int timeoutMillis, PreLoginListener listener) {
        // timeoutMillis is ignored here: an answer is always posted and never a timeout, unlike
        // the SDK, which gives up after that many milliseconds.
        String number = phoneNumber;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (number != null) {
                listener.onResult(PRE_LOGIN_OK, mask(number));
            } else {
                listener.onResult(PRE_LOGIN_FAILED, "no phone number");
            }
        });
    }

    /** Nothing is cached: each preLogin asks afresh. */
    public static void clearPreLoginCache() {
    }

    /** The stand-in shows no authorization page, so its look is not kept. */
    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    /** Answers 6000 with a new login token for the number, or 6001 when there is no number. */
    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener,
            AuthPageEventListener eventListener) {
        String number = phoneNumber;
        // autoFinish and eventListener go unused here, so no page events ever reach the listener.
        String operator = operatorOf(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (number != null) {
                String token = UUID.randomUUID().toString();
                TOKENS.put(token, number);
                listener.onResult(LOGIN_OK, token, operator);
            } else {
                listener.onResult(LOGIN_FAILED, "no phone number", operator);
            }
        });
    }

    /** The stand-in shows no authorization page, so there is nothing to close. */
    public static void dismissLoginAuthActivity() {
    }

    private static String operatorOf(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null ? telephony.getSimOperatorName() : null;
    }

    private static String mask(String number) {
        return number.length() < 7 ? number
                : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }
}
