/*
 * Builds one instance in install and registers its routes on Backend; all state is held in memory
 * by that instance. Users are keyed by phone, while sign-in tokens go into backend.sessions,
 * mapped to the user number that the partner and 3A lookups check. Each captcha and SMS code
 * answers once: sendSMS removes the captcha whatever the outcome, and checkSms removes the code
 * before checking its five-minute age. An expired code therefore leaves only the resend mark,
 * which sendNewSMS consumes. A one-click token marks its phone in carrierChecked, and oneKeyLogin
 * spends that mark. Password reset stores the client's newPassword as the md5 that userLogin
 * compares case-insensitively. Captcha digits are drawn as seven segments, with bit b of SEGMENTS
 * lighting bar b.
 */
package com.quarero.newRetail.backend;

import com.quarero.newRetail.backend.Backend.Refused;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import cn.jiguang.verifysdk.api.JVerificationInterface;

/**
 * Stand-in for the backend's account services (part of Backend): users with MD5 passwords and
 * their 3A records, sign-in sessions, image captchas it draws as PNGs, SMS codes it issues and
 * prints to its console (the SMS gateway's stand-in), WeChat/QQ openid bindings, password reset,
 * device binding, and the carrier one-click check: a login token counts only if the
 * JVerification stand-in issued it. Request signs are accepted unchecked (the key is unknown).
 * It holds one user at start, printed to the console.
 */
public class Accounts {
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "Abc12345";
    private static final String ADMIN = "/zkapi/jac-admin/admin/";
    private static final long SMS_LIFETIME = 5 * 60_000;
    /** Segments a..g of each digit, for captchas drawn with no font. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    static class User {
        final long id;
        final String no;
        final String phone;
        final String name;
        final String uuid = UUID.randomUUID().toString();
        String md5;
        String device;

        User(long id, String phone, String name, String md5) {
            this.id = id;
            this.no = "U" + id;
            this.phone = phone;
            this.name = name;
            this.md5 = md5;
        }
    }

    public static class Sms {
        public final String code;
        final long at = System.currentTimeMillis();

        Sms(String code) {
            this.code = code;
        }
    }

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    /** Bound openids ("0" WeChat, "1" QQ, then the openid) to phones. */
    private final Map<String, String> openIds = new ConcurrentHashMap<>();
    /** Image captchas: id to code. */
    public final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** The SMS code last sent to each phone. */
    public final Map<String, Sms> sms = new ConcurrentHashMap<>();
    /** Phones whose SMS code ran out: they may have a new one without a captcha. */
    private final Set<String> resend = ConcurrentHashMap.newKeySet();
    /** Phones the carrier vouched for through a one-click token, each good for one sign-in. */
    private final Set<String> carrierChecked = ConcurrentHashMap.newKeySet();

    private Accounts(Backend backend) {
        this.backend = backend;
    }

    public static Accounts install(Backend backend) {
        Accounts a = new Accounts(backend);
        a.users.put(PHONE, new User(1, PHONE, "车主" + PHONE.substring(7), md5(PASSWORD)));
        System.out.println("[backend] user " + PHONE + " password " + PASSWORD);
        backend.route(ADMIN + "userBaseInformation/userLogin", r -> {
            User u = a.users.get(r.body.optString("userCode"));
            if (u == null || !u.md5.equalsIgnoreCase(r.body.optString("password"))) {
                throw new Refused(10001, "用户名或密码错误");
            }
            return a.signIn(u);
        });
        backend.route(ADMIN + "thirdPartyUserBaseInformation/searchThirdPartyUserBaseInformationOne", r -> {
            String no = backend.signedIn(r);
            if (!no.equals(r.body.optString("userNo"))) {
                throw new Refused(403, "登录已过期，请重新登录");
            }
            User u = a.byNo(no);
            return Backend.ok(new JSONObject().put("aaaid", 30000 + u.id).put("tspId", 1)
                    .put("token", UUID.randomUUID().toString()));
        });
        backend.route(ADMIN + "userBaseInformation/oneKeyGetPhone", r -> {
            String phone = JVerificationInterface.phoneForToken(r.body.optString("loginToken"));
            if (phone == null) {
                throw new Refused(10007, "一键登录认证失败");
            }
            a.carrierChecked.add(phone);
            return Backend.ok(phone);
        });
        backend.route(ADMIN + "userBaseInformation/oneKeyLogin", r -> {
            String phone = r.body.optString("phone");
            if (!a.carrierChecked.remove(phone)) {
                throw new Refused(10007, "一键登录认证失败");
            }
            return a.signIn(a.user(phone));
        });
        backend.route(ADMIN + "thirdPartyUserLogin/searchBindingForWechatToAndriod", r -> a.social("0", r));
        backend.route(ADMIN + "thirdPartyUserLogin/searchBindingForQQ", r -> a.social("1", r));
        backend.route(ADMIN + "thirdPartyUserLogin/bindPhone", r -> {
            String phone = r.body.optString("phone");
            a.checkSms(phone, r.body.optString("vcode"));
            User u = a.users.get(phone);
            if (u == null) {
                throw new Refused(500, "该手机号未注册");
            }
            a.openIds.put(r.body.optString("type") + r.body.optString("openId"), phone);
            return a.signIn(u);
        });
        backend.route(ADMIN + "userBaseInformation/createCodeImgWeb", r -> a.captcha(UUID.randomUUID().toString()));
        backend.route(ADMIN + "userBaseInformation/refreshCodeImgWeb", r -> a.captcha(r.body.optString("codeImgId", UUID.randomUUID().toString())));
        backend.route(ADMIN + "thirdPartyRequest/sendSMS", r -> {
            if (!r.body.has("phone")) {
                // The device-binding form: a signed GET with the phone in the query.
                String mobile = param(r.query, "mobile");
                if (!a.users.containsKey(mobile)) {
                    return failed("该手机号未注册");
                }
                a.sendSms(mobile);
                return new JSONObject().put("status", "SUCCEED");
            }
            String expected = a.captchas.remove(r.body.optString("codeImgId"));
            if (expected == null || !expected.equals(r.body.optString("code"))) {
                throw new Refused(10005, "图形验证码错误");
            }
            a.sendSms(r.body.getString("phone"));
            return Backend.ok(null);
        });
        // Answers the bare literal true or false.
        backend.route(ADMIN + "thirdPartyRequest/sendNewSMS", r -> {
            boolean sent = a.resend.remove(r.body.optString("phone"));
            if (sent) {
                a.sendSms(r.body.getString("phone"));
            }
            return new JSONObject() {
                @Override
                public String toString() {
                    return String.valueOf(sent);
                }
            };
        });
        backend.route(ADMIN + "userBaseInformation/forgotPassword", r -> {
            String phone = r.body.optString("phone");
            User u = a.user(phone);
            a.checkSms(phone, r.body.optString("code"));
            u.md5 = r.body.getString("newPassword");
            return Backend.ok(null);
        });
        backend.route("/uap/users/bindUserDevice", r -> {
            String mobile = r.body.optString("mobile");
            try {
                User u = a.user(mobile);
                a.checkSms(mobile, r.body.optString("captchaCode"));
                u.device = r.body.optString("deviceCode");
                String token = UUID.randomUUID().toString();
                backend.sessions.put(token, u.no);
                return new JSONObject().put("status", "SUCCEED")
                        .put("data", new JSONObject().put("token", token).put("mobile", mobile));
            } catch (Refused e) {
                return failed(e.getMessage());
            }
        });
        backend.route("/zkapi/account/getUserForPartner", r -> {
            User u = a.users.get(param(r.query, "mobile"));
            if (u == null || !u.no.equals(backend.sessions.get(param(r.query, "token")))) {
                return new JSONObject().put("errcode", 403).put("errmsg", "登录已过期，请重新登录");
            }
            return new JSONObject().put("errcode", 0).put("retobj", new JSONObject()
                    .put("account", new JSONObject().put("uuid", u.uuid).put("acco_id", u.id))
                    .put("sign", md5(u.uuid + u.no)).put("user_id", u.id).put("mobile", u.phone)
                    .put("nick_name", u.name).put("head_image", ""));
        });
        return a;
    }

    /** A new session of the user with this phone (keyed, as every session, by the user number): its token. */
    public String session(String phone) throws Refused {
        String token = UUID.randomUUID().toString();
        backend.sessions.put(token, user(phone).no);
        return token;
    }

    private JSONObject signIn(User u) throws Exception {
        String token = session(u.phone);
        return Backend.ok(new JSONObject().put("id", u.id).put("phone", u.phone).put("userCode", u.phone)
                .put("userName", u.name).put("userType", "1").put("token", token).put("no", u.no)
                .put("refreshToken", UUID.randomUUID().toString()));
    }

    private JSONObject social(String type, Backend.Request r) throws Exception {
        String phone = openIds.get(type + r.body.optString("openId"));
        if (phone == null) {
            throw new Refused(10004, "该账号未绑定手机号");
        }
        return signIn(users.get(phone));
    }

    private User user(String phone) throws Refused {
        User u = users.get(phone);
        if (u == null) {
            throw new Refused(10003, "该手机号未注册");
        }
        return u;
    }

    private User byNo(String no) {
        for (User u : users.values()) {
            if (u.no.equals(no)) {
                return u;
            }
        }
        throw new IllegalStateException("no user " + no);
    }

    private void sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        sms.put(phone, new Sms(code));
        System.out.println("[sms] to " + phone + ": 验证码 " + code + "，5分钟内有效");
    }

    /** An SMS code answers once; one that ran out lets the phone have a new one (501). */
    private void checkSms(String phone, String code) throws Refused {
        Sms sent = sms.get(phone);
        if (sent == null || !sent.code.equals(code)) {
            throw new Refused(10005, "短信验证码错误");
        }
        sms.remove(phone);
        if (System.currentTimeMillis() - sent.at > SMS_LIFETIME) {
            resend.add(phone);
            throw new Refused(501, "短信验证码已过期，请重新获取");
        }
    }

    /** A new four-digit code under the id, drawn as a PNG. */
    private JSONObject captcha(String id) throws Exception {
        String code = String.format("%04d", random.nextInt(10_000));
        captchas.put(id, code);
        BufferedImage image = new BufferedImage(96, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 96, 40);
        g.setColor(new Color(0x1A3C8C));
        for (int i = 0; i < 4; i++) {
            int s = SEGMENTS[code.charAt(i) - '0'];
            int x = 8 + i * 22;
            int[][] bars = {{x, 5, 14, 3}, {x + 12, 5, 3, 15}, {x + 12, 20, 3, 15}, {x, 32, 14, 3},
                    {x, 20, 3, 15}, {x, 5, 3, 15}, {x, 19, 14, 3}};
            for (int b = 0; b < 7; b++) {
                if ((s & (1 << b)) != 0) {
                    g.fillRect(bars[b][0], bars[b][1], bars[b][2], bars[b][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Backend.ok(new JSONObject().put("codeImg", Base64.getEncoder().encodeToString(png.toByteArray()))
                .put("codeImgId", id));
    }

    private static JSONObject failed(String message) throws Exception {
        return new JSONObject().put("status", "FAILED")
                .put("errors", new JSONArray().put(new JSONObject().put("errmsg", message)));
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
