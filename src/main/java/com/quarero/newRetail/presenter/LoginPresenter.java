/*
 * Runs the network side of several login methods: account and password, SMS code plus device
 * binding, WeChat and QQ binding lookups, and one-key login. Each public method builds a request
 * from its arguments and from the static Config session fields, sends it through the
 * OkhttpMananger singleton, and reports back only through the LoginFeature callbacks. A successful
 * account login copies the returned user into Config and mirrors it into SPUtil storage. Only
 * after that does it call get3AUserInfo, which reads Config.no and Config.token back, so those
 * assignments must come first. The mobile path chains login or checkAuthCode into bindDevice and
 * getUserInfo, and the one-key path chains oneKeyGetPhone into toOneKeyLogin.
 */
package com.quarero.newRetail.presenter;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.quarero.app.common.utils.EncryptUtils;
import com.quarero.app.common.utils.LogUtils;
import com.quarero.newRetail.application.TimaApplication;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.constant.ConstantHttp;
import com.quarero.newRetail.mananger.HttpIntercept;
import com.quarero.newRetail.mananger.OkhttpMananger;
import com.quarero.newRetail.model.BaseResponse;
import com.quarero.newRetail.model.LoginResponse;
import com.quarero.newRetail.model.LoginUserResponse;
import com.quarero.newRetail.model.LoginUser;
import com.quarero.newRetail.model.UserBaseResponse;
import com.quarero.newRetail.model.UserInfo;
import com.quarero.newRetail.model.UserInfo3AResponse;
import com.quarero.newRetail.sign.AESOperatorUtil;
import com.quarero.newRetail.sign.SignUtil;
import com.quarero.newRetail.utils.DeviceUtils;
import com.fennetix.common.utils.JsonUtils;
import com.quarero.newRetail.utils.LogUtil;
import com.quarero.newRetail.utils.SPUtil;
import com.quarero.newRetail.viewfeatures.LoginFeature;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录模块
 */

public class LoginPresenter {
    /**
     * Receives every result and navigation request. It is set once by the constructor and used
     * from inside each network callback, so it must not be null before any request method runs.
     */
    private LoginFeature mFeature;
    private static final String TAG = "LoginPresenter";

    public LoginPresenter(LoginFeature feature) {
        this.mFeature = feature;
    }

    /**
     * 登录
     *
     * @param userCode 手机号
     * @param pwd      密码
     */
    public void login(final String userCode, String pwd) {
        // The server gets the encryptMD5ToString output of pwd, lowercased, and never the typed
        // text. Lowercasing makes the same password always produce the same string whatever case
        // the utility returns.
        String password = EncryptUtils.encryptMD5ToString(pwd).toLowerCase();
        HashMap<String, String> params = new HashMap<>();
        params.put("userCode", userCode);
        params.put("password", password);
        // Uses the same userLogin path as the five-argument login, but sends a plain JSON body
        // with no sign, appKey or timestamp query.
        final String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-admin/admin/userBaseInformation/userLogin";
        final String json = new Gson().toJson(params);
        LogUtils.d("登录：" + userCode);
        LogUtils.d("登录：" + userCode);
        LogUtils.d("开始登录：" + userCode);
        // The call is asynchronous, so this method returns at once and every outcome arrives
        // through the callback below.
        OkhttpMananger.getInstance().postJson(url, json, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                // A transport failure only shows the error text. Config and stored values are left
                // alone, so any previous session stays in place.
                mFeature.showToast(errorMsg);
                LogUtils.d("onFailure：");
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.d(HttpIntercept.hideTokens(result));
                LogUtils.d("登录成功：" + HttpIntercept.hideTokens(result));
                // A null or empty body is dropped without a toast or navigation, so the view gets
                // no reply for that attempt.
                if (result != null && !TextUtils.isEmpty(result)) {
                    try {
                        // Any parse failure, or a response without data, throws inside this try
                        // and ends in the catch toast rather than crashing the callback.
                        LoginUserResponse response = JsonUtils.fromJson(result,LoginUserResponse.class);
                        LogUtils.d("登录 response：",response);
                        LogUtils.d("response：",response);
                        LogUtils.d("response.getCode()：",response.getCode());
                        // Only a numeric code of 0 logs in. Any other code shows the server's msg
                        // and changes no session state.
                        if (response.getCode() == 0) {//成功
                            LoginUser loginUser = response.getData();
                            // When phone is empty, mobile falls back to userCode. For example,
                            // phone "" and userCode "u100" give Config.mobile "u100", and phone
                            // "p1" gives "p1".
                            Config.mobile = (TextUtils.isEmpty(loginUser.getPhone()) ? loginUser.getUserCode() : loginUser.getPhone());
                            Config.userName = loginUser.getUserName();
                            Config.userCode = loginUser.getUserCode();
                            Config.userType = loginUser.getUserType();
                            // String concatenation turns the id into text whatever its declared
                            // type, because every Config and SPUtil session value here is a
                            // string.
                            Config.userId = loginUser.getId() + "";
                            Config.token = loginUser.getToken();
                            Config.no = loginUser.getNo();
                            Config.refreshToken = loginUser.getRefreshToken();

                            // The same values are persisted under APP_ keys so a later launch can
                            // read the session back. The in-memory Config fields above are what
                            // get3AUserInfo actually uses.
                            SPUtil.putObject("APP_LOGIN", true);
                            SPUtil.putString("APP_MOBILE", Config.mobile);
                            SPUtil.putString("APP_USER_NAME", Config.userName);
                            SPUtil.putString("APP_USER_CODE", Config.userCode);
                            SPUtil.putString("APP_USER_ID", Config.userId);
                            SPUtil.putString("APP_USER_TYPE", Config.userType);
                            SPUtil.putString("APP_TOKEN", Config.token);
                            SPUtil.putString("APP_REFRESH_TOKEN", Config.refreshToken);
                            SPUtil.putString("APP_NO", Config.no);
                           Log.d("获取到的app登录信息",HttpIntercept.hideTokens(JSON.toJSON(response.getData()).toString()));

                            // Login is not finished here. Navigation to home waits for the 3A
                            // lookup, which depends on Config.no and Config.token set just above.
                            get3AUserInfo();
                        } else {
                            mFeature.showToast(response.getMsg());
                        }
                    } catch (Exception e) {
                        // e.getMessage() can be null for some exceptions, such as a bare
                        // NullPointerException, so the toast text is not guaranteed.
                        mFeature.showToast(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 获取3A登录信息
     */
    public void get3AUserInfo() {
        // The initial capacity of 2 only presizes the map, and only the userNo entry is sent.
        Map<String, Object> params = new HashMap<>(2);
        // Config is read at call time, so this call must follow a login path that has already
        // assigned the user number and token.
        params.put("userNo", Config.getNo());
        HashMap<String, String> headers = new HashMap<>();
        // Unlike the login calls, this request is authorised by putting the current token into a
        // header under the Config.HTTP_SHOW_HEAD_KEY_TOKEN key.
        headers.put(Config.HTTP_SHOW_HEAD_KEY_TOKEN, Config.getToken());
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-admin/admin/thirdPartyUserBaseInformation/searchThirdPartyUserBaseInformationOne";
        String json = new Gson().toJson(params);
        Log.d("获取到的3A开始",json);
        // Uses the postJson overload that also takes the headers map, so the token reaches the
        // server as a header and not in the body.
        OkhttpMananger.getInstance().postJson(url, json, headers, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                mFeature.showToast(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                Log.d("获取到的3A登录信息",HttpIntercept.hideTokens(result));
                if (result != null && !TextUtils.isEmpty(result)) {
                    try {
                        UserInfo3AResponse userInfo3AResponse = JsonUtils.fromJson(result, UserInfo3AResponse.class);
                        Log.d("3a response.getData()",(userInfo3AResponse.getData()==null)+"");
                        // Success is judged by a non-null data object, not by a code value.
                        // Without data the server's msg is shown and the user stays on the current
                        // screen, even though the account login already stored its session.
                        if (userInfo3AResponse.getData() != null) {
                            // Aaaid is turned into text for uid3A, while tspId is passed to
                            // putObject below instead of putString.
                            Config.uid3A = userInfo3AResponse.getData().getAaaid()+"";
                            Config.tspId = userInfo3AResponse.getData().getTspId();
                            Config.a3Token = userInfo3AResponse.getData().getToken();
                            SPUtil.putString("APP_3A_UID", Config.uid3A);
                            SPUtil.putObject("APP_TSP_ID", Config.tspId);
                            SPUtil.putString("APP_A3_TOKEN", Config.a3Token);
                            Log.d("获取到的3A登录信息",HttpIntercept.hideTokens(JSON.toJSON(userInfo3AResponse.getData()).toString()));
                            // Every account login chain that reaches this point ends here on the
                            // home page. The 3A values are stored before navigating so the next
                            // screen can read them.
                            mFeature.toHomePage();
                        } else {
                            mFeature.showToast(userInfo3AResponse.getMsg());
                        }
                    } catch (Exception e) {
                        // A malformed body lands here, leaving the first-stage session saved but
                        // the 3A fields at their previous values.
                        mFeature.showToast(e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * 获取用户信息
     *
     * @param mobile 手机号
     * @param token  用户 token
     * @param isBind 是否绑定设备跳转
     */
    public void getUserInfo(String mobile, String token, final boolean isBind) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("token", token);
        // mobile and token travel only in the query string, and the POST body sent below is an
        // empty string.
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi" + "/account/getUserForPartner" + "?mobile=" + mobile + "&token=" + token;
        OkhttpMananger.getInstance().postJson(url, "", new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                mFeature.showToast(errorMsg);
                // isBind is true only when called from bindDevice. In that flow any failure sends
                // the user back to the login screen, while the ordinary login flow leaves them
                // where they are.
                if (isBind) {
                    mFeature.toLogin();
                }
            }

            @Override
            public void onSuccess(String result) {
                if (result != null && !TextUtils.isEmpty(result)) {
                    try {
                        // This response uses errcode, errmsg and retobj, a different shape from
                        // the code and msg responses of the jac-admin endpoints above.
                        UserInfo userInfo = JsonUtils.fromJson(result, UserInfo.class);
                        if (userInfo.getErrcode() == 0) {//成功
                            String uuid = userInfo.getRetobj().getAccount().getUuid();
                            // sign is converted to text with + "" before the emptiness check
                            // below.
                            String sign = userInfo.getRetobj().getSign() + "";
                            // All profile fields are written to storage before uuid and sign are
                            // validated, so they are saved even when the check below rejects the
                            // result.
                            SPUtil.putString("APP_USER_ID", userInfo.getRetobj().getUser_id() + "");
                            SPUtil.putString("PHONE_NUM", userInfo.getRetobj().getMobile());
                            SPUtil.putString("UUID", userInfo.getRetobj().getAccount().getUuid());
                            SPUtil.putString("ACCO_ID", userInfo.getRetobj().getAccount().getAcco_id() + "");
                            SPUtil.putString("NICK_NAME", userInfo.getRetobj().getNick_name());
                            SPUtil.putString("SIGN", userInfo.getRetobj().getSign() + "");
                            SPUtil.putString("IMAGE", userInfo.getRetobj().getHead_image() + "");
                            // Both values must be non-empty to continue. For example, uuid "a1"
                            // with an empty sign gives a failure toast, and only the bind flow
                            // also returns to login.
                            if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(sign)) {//uuid 或 sign 为空
                                if (isBind) {
                                    mFeature.showToast("获取用户信息失败，请重新登录");
                                    mFeature.toLogin();
                                } else {
                                    mFeature.showToast("登录失败，请稍后再试");
                                }
                            } else {
                                // Both flows reach the home page on success; the bind flow only
                                // shows a confirmation toast first.
                                if (isBind) {
                                    mFeature.showToast("绑定设备成功");
                                }

                                mFeature.toHomePage();

                            }
                        } else {
                            // A nonzero errcode shows errmsg, and the bind flow then returns to
                            // login, the same as a transport failure.
                            mFeature.showToast(userInfo.getErrmsg());
                            if (isBind) {
                                mFeature.toLogin();
                            }
                        }
                    } catch (Exception e) {
                        // A parse error or a null retobj or account ends here, with the same
                        // bind-flow fallback to login.
                        mFeature.showToast(e.getMessage());
                        if (isBind) {
                            mFeature.toLogin();
                        }
                    }
                }
            }
        });

    }

    /**
     * 登录
     *
     * @param mobile
     * @param password
     * @param pwdType
     * @param captcha
     * @param deviceNo
     */
    public void login(String mobile, String password, String pwdType, String captcha, String deviceNo) {
        // This path encrypts the password with AESOperatorUtil, unlike the digest string the
        // two-argument login sends.
        final String pwd = AESOperatorUtil.getInstance().encrypt(password);
        final HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", pwd);
        params.put("loginType", "app");
        params.put("pwdType", pwdType);
        params.put("captcha", captcha);
        params.put("deviceNo", deviceNo);
        // deviceCode comes from DeviceUtils for this handset, while deviceNo is the number the
        // caller passes in.
        params.put("deviceCode", DeviceUtils.getDeviceId(TimaApplication.getInstance()));

        // The old token is cleared in memory and storage before the request, so a rejected or
        // failed login leaves no earlier token behind.
        Config.token = "";
        SPUtil.putString("APP_TOKEN", Config.token);

        HashMap<String, String> headers = new HashMap<>();
        // One millisecond timestamp goes into both the signed headers map and the query string, so
        // the sign and the timestamp parameter are built from the same value.
        String timestamp = Calendar.getInstance().getTimeInMillis() + "";
        headers.put("timestamp", timestamp);
        // appKey is sent empty. getSign receives only the path and the map holding the timestamp,
        // and the JSON body is never passed to it.
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-admin/admin/userBaseInformation/userLogin" + "?appKey=&sign=" + SignUtil.getSign("/zkapi/jac-admin/admin/userBaseInformation/userLogin", headers, false) + "&timestamp=" + timestamp;
        final String json = new Gson().toJson(params);
        OkhttpMananger.getInstance().postJson(url, json, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                mFeature.showToast(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                if (result != null && !TextUtils.isEmpty(result)) {
                    try {
                        LoginResponse loginResponse = JsonUtils.fromJson(result, LoginResponse.class);
                        // Success here is a status string compared with
                        // BaseResponse.Status.SUCCESS, not the numeric code checked by the
                        // userLogin handler in the two-argument login.
                        if (BaseResponse.Status.SUCCESS.getStatus().equals(loginResponse.getStatus())) {//成功
                            LoginResponse.UserDataBean userDataBean = loginResponse.getData();
                            Config.token = userDataBean.getToken();
                            Config.mobile = userDataBean.getMobile();
                            Config.userType = userDataBean.getUserType();
                            // Mobile and user type are stored before the branch below, so they are
                            // saved even for a TSP user who is sent to bind a device.
                            SPUtil.putString("PHONE_NUM", Config.mobile);
                            SPUtil.putString("APP_USER_TYPE", Config.userType);
                            SPUtil.putString("APP_MOBILE", Config.mobile);
                            // A TSP user without a bound device goes to the bind screen and the
                            // new token is not persisted. Any other user saves the token and
                            // continues to getUserInfo with isBind false.
                            if ("TSP".equals(Config.userType)) {//TSP用户
                                if (userDataBean.isBindStatus()) {//绑定设备
                                    SPUtil.putString("APP_TOKEN", Config.token);
                                    getUserInfo(Config.mobile, Config.token, false);
                                } else {
                                    mFeature.toBindDevice();
                                }
                            } else {//不是TSP用户
                                SPUtil.putString("APP_TOKEN", Config.token);
                                getUserInfo(Config.mobile, Config.token, false);
                            }
                        } else {
                            // A failed status shows the first error's errmsg. An empty or missing
                            // errors list throws and falls through to the catch toast.
                            mFeature.showToast(loginResponse.getErrors().get(0).getErrmsg());
                        }
                    } catch (Exception e) {
                        mFeature.showToast(e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * 微信绑定查询
     *
     * @param openId 微信openId
     * @param token  第三方返回的token
     * @param head   头像
     * @param sex    性别
     * @param nick   昵称
     */
    public void searchBindingForWechat(final String openId, String token, String head, String sex, String nick) {
        // The capacity of 5 matches the five entries and only presizes the map.
        final Map<String, String> params = new HashMap<>(5);
        params.put("openId", openId);
        params.put("token", token);
        params.put("headImg", head);
        params.put("sex", sex);
        params.put("nick", nick);
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-admin/admin/thirdPartyUserLogin/searchBindingForWechatToAndriod";
        final String json = new Gson().toJson(params);
        OkhttpMananger.getInstance().postJson(url, json, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                mFeature.showToast(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                if (result != null && !TextUtils.isEmpty(result)) {
                    try {
                        // The body is first parsed as a plain JSONObject only to test for a code
                        // key. A body without that key produces no toast and no navigation.
                        JSONObject object = new JSONObject(result);
                        if (object.has("code")) {
                            UserBaseResponse userBaseResponse = JsonUtils.fromJson(result, UserBaseResponse.class);
                            int code = userBaseResponse.getCode();
                            String msg = userBaseResponse.getMsg();
                            //10004微信账号没有绑定手机号
                            if (code == 10004) {
                                // "0" tells the bind-phone screen this openId is a WeChat account,
                                // matching the type values bindPhone documents.
                                mFeature.toBindPhone(openId, "0");
                            } else if (code == 0) {//登录成功
                                // The same body is parsed a second time as LoginUserResponse to
                                // reach the user data. It is then handled exactly like the
                                // password login, ending in get3AUserInfo.
                                LoginUserResponse response = JsonUtils.fromJson(result, LoginUserResponse.class);
                                LoginUser loginUser = response.getData();
                                Config.mobile = (TextUtils.isEmpty(loginUser.getPhone()) ? loginUser.getUserCode() : loginUser.getPhone());
                                Config.userName = loginUser.getUserName();
                                Config.userCode = loginUser.getUserCode();
                                Config.userType = loginUser.getUserType();
                                Config.userId = loginUser.getId() + "";
                                Config.token = loginUser.getToken();
                                Config.no = loginUser.getNo();
                                Config.refreshToken = loginUser.getRefreshToken();

                                SPUtil.putObject("APP_LOGIN", true);
                                SPUtil.putString("APP_MOBILE", Config.mobile);
                                SPUtil.putString("APP_USER_NAME", Config.userName);
                                SPUtil.putString("APP_USER_CODE", Config.userCode);
                                SPUtil.putString("APP_USER_ID", Config.userId);
                                SPUtil.putString("APP_USER_TYPE", Config.userType);
                                SPUtil.putString("APP_TOKEN", Config.token);
                                SPUtil.putString("APP_REFRESH_TOKEN", Config.refreshToken);
                                SPUtil.putString("APP_NO", Config.no);
                                get3AUserInfo();
                            } else if (!TextUtils.isEmpty(msg)) {
                                mFeature.showToast(msg);
                            } else {
                                mFeature.showToast("参数异常！");
                            }
                        }
                    } catch (Exception e) {
                        mFeature.showToast(e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * QQ绑定查询
     *
     * @param openId QQ openId
     * @param token  第三方返回的token
     * @param head   头像
     * @param sex    性别
     * @param nick   昵称
     */
    public void searchBindingForQQ(final String openId, String token, String head, String sex, String nick) {
        // Follows the same flow as searchBindingForWechat, differing only in the endpoint and in
        // the "1" type passed to toBindPhone.
        final Map<String, String> params = new HashMap<>(5);
        params.put("openId", openId);
        params.put("token", token);
        params.put("headImg", head);
        params.put("sex", sex);
        params.put("nick", nick);
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-admin/admin/thirdPartyUserLogin/searchBindingForQQ";
        final String json = new Gson().toJson(params);
        OkhttpMananger.getInstance().postJson(url, json, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                mFeature.showToast(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                if (result != null && !TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.has("code")) {
                            UserBaseResponse userBaseResponse = JsonUtils.fromJson(result, UserBaseResponse.class);
                            int code = userBaseResponse.getCode();
                            String msg = userBaseResponse.getMsg();
                            //10004 QQ账号没有绑定手机号
                            if (code == 10004) {
                                // "1" tells the bind-phone screen this openId is a QQ account, and
                                // the value comes back to bindPhone as its type.
                                mFeature.toBindPhone(openId, "1");
                            } else if (code == 0) {//登录成功
                                // On code 0 the user data is stored into Config and SPUtil before
                                // get3AUserInfo, the same sequence as the WeChat and password
                                // logins.
                                LoginUserResponse response = JsonUtils.fromJson(result, LoginUserResponse.class);
                                LoginUser loginUser = response.getData();

                                Config.mobile = (TextUtils.isEmpty(loginUser.getPhone()) ? loginUser.getUserCode() : loginUser.getPhone());
                                Config.userName = loginUser.getUserName();
                                Config.userCode = loginUser.getUserCode();
                                Config.userType = loginUser.getUserType();
                                Config.userId = loginUser.getId() + "";
                                Config.token = loginUser.getToken();
                                Config.no = loginUser.getNo();
                                Config.refreshToken = loginUser.getRefreshToken();

                                SPUtil.putObject("APP_LOGIN", true);
                                SPUtil.putString("APP_MOBILE", Config.mobile);
                                SPUtil.putString("APP_USER_NAME", Config.userName);
                                SPUtil.putString("APP_USER_CODE", Config.userCode);
                                SPUtil.putString("APP_USER_ID", Config.userId);
                                SPUtil.putString("APP_USER_TYPE", Config.userType);
                                SPUtil.putString("APP_TOKEN", Config.token);
                                SPUtil.putString("APP_REFRESH_TOKEN", Config.refreshToken);
                                SPUtil.putString("APP_NO", Config.no);

                                get3AUserInfo();
                            } else if (!TextUtils.isEmpty(msg)) {
                                mFeature.showToast(msg);
                            } else {
                                mFeature.showToast("参数异常！");
                            }
                        }
                    } catch (Exception e) {
                        mFeature.showToast(e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * 绑定手机号
     *
     * @param openId 第三方openId
     * @param phone  手机号
     * @param type   类型 微信是 0    qq   是  1
     */
    public void bindPhone(final String openId, String phone, String type, String vcode) {
        // type must be the value the search method gave toBindPhone, "0" for WeChat or "1" for QQ,
        // so the server pairs the phone with the right account kind.
        final Map<String, String> params = new HashMap<>(4);
        params.put("openId", openId);
        params.put("phone", phone);
        params.put("type", type);
        params.put("vcode", vcode);
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-admin/admin/thirdPartyUserLogin/bindPhone";
        final String json = new Gson().toJson(params);
        OkhttpMananger.getInstance().postJson(url, json, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                mFeature.showToast(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                if (result != null && !TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // As in the binding searches, a body without a code key is ignored with no
                        // toast.
                        if (object.has("code")) {
                            UserBaseResponse userBaseResponse = JsonUtils.fromJson(result, UserBaseResponse.class);
                            int code = userBaseResponse.getCode();
                            String msg = userBaseResponse.getMsg();
                            // Code 500 and any other nonzero code both end in a msg toast with the
                            // same generic fallback. Only code 0 logs in.
                            if (code == 500) {//绑定失败
                                if (!TextUtils.isEmpty(msg)) {
                                    mFeature.showToast(msg);
                                } else {
                                    mFeature.showToast("参数异常！");
                                }
                            } else if (code == 0) {//登录成功
                                // A successful binding becomes the session exactly as in the other
                                // logins, ending in get3AUserInfo.
                                LoginUserResponse response = JsonUtils.fromJson(result, LoginUserResponse.class);
                                LoginUser loginUser = response.getData();

                                Config.mobile = (TextUtils.isEmpty(loginUser.getPhone()) ? loginUser.getUserCode() : loginUser.getPhone());
                                Config.userName = loginUser.getUserName();
                                Config.userCode = loginUser.getUserCode();
                                Config.userType = loginUser.getUserType();
                                Config.userId = loginUser.getId() + "";
                                Config.token = loginUser.getToken();
                                Config.no = loginUser.getNo();
                                Config.refreshToken = loginUser.getRefreshToken();

                                SPUtil.putObject("APP_LOGIN", true);
                                SPUtil.putString("APP_MOBILE", Config.mobile);
                                SPUtil.putString("APP_USER_NAME", Config.userName);
                                SPUtil.putString("APP_USER_CODE", Config.userCode);
                                SPUtil.putString("APP_USER_ID", Config.userId);
                                SPUtil.putString("APP_USER_TYPE", Config.userType);
                                SPUtil.putString("APP_TOKEN", Config.token);
                                SPUtil.putString("APP_REFRESH_TOKEN", Config.refreshToken);
                                SPUtil.putString("APP_NO", Config.no);

                                get3AUserInfo();
                            } else if (!TextUtils.isEmpty(msg)) {
                                mFeature.showToast(msg);
                            } else {
                                mFeature.showToast("参数异常！");
                            }
                        }
                    } catch (Exception e) {
                        mFeature.showToast(e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * 验证码校验
     *
     * @param phone 手机号
     * @param code  验证码
     */
    public void checkAuthCode(String phone, final String code, String ruleKey) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", code);
        params.put("ruleKey", ruleKey);
        // The timestamp is put into params before signing, so the signed map and the query string
        // carry the same value.
        String timestamp = Calendar.getInstance().getTimeInMillis() + "";
        params.put("timestamp", timestamp);
        // Unlike login and bindDevice, getSign here receives all four query values (mobile, code,
        // ruleKey, timestamp), and each must match what is appended to the URL.
        String sign = SignUtil.getSign("/app/validCaptcha", params, false);
        final String url = ConstantHttp.getHttpHostCurrentGlobal() + "/app/validCaptcha" + "?appKey=&sign=" + sign
                + "&mobile=" + phone + "&code=" + code + "&ruleKey=" + ruleKey + "&timestamp=" + timestamp;

        // This is a GET request, so all data travels in the query string and no JSON body is sent.
        OkhttpMananger.getInstance().get(url, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                LogUtil.i(TAG, errorMsg);
                // The raw error goes only to the log, and the user sees a fixed retry message.
                mFeature.showToast("发送失败,请稍后再试!");
            }

            @Override
            public void onSuccess(String result) {

                if (result != null && !TextUtils.isEmpty(result)) {
                    try {
                        BaseResponse response = JsonUtils.fromJson(result, BaseResponse.class);
                        if (BaseResponse.Status.SUCCESS.getStatus().equals(response.getStatus())) {//成功
                            // A verified code is passed straight to bindDevice with ruleKey
                            // "DEVICE" and empty brand, model and device number, so the bind
                            // request reuses the code the user just entered.
                            bindDevice(phone, "DEVICE", code, "", "", "");
                        } else {
                            // A rejected code shows the first error's errmsg. An empty errors list
                            // throws and falls to the fixed catch message.
                            mFeature.showToast(response.getErrors().get(0).getErrmsg());
                        }
                    } catch (Exception e) {
                        mFeature.showToast("发送失败,请稍后再试!");
                    }
                }

                // The raw body is logged after handling, including when it was null or empty.
                LogUtil.i(TAG, result);
            }
        });

    }

    /**
     * 发送验证码
     *
     * @param phone 手机号
     */
    public void sendAuthCode(String phone, String ruleKey) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("ruleKey", ruleKey);
        String timestamp = Calendar.getInstance().getTimeInMillis() + "";
        params.put("timestamp", timestamp);
        // The path given to getSign must be the same path placed in the URL below, or the sign no
        // longer matches the request.
        String sign = SignUtil.getSign("/zkapi/jac-admin/admin/thirdPartyRequest/sendSMS", params, false);
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-admin/admin/thirdPartyRequest/sendSMS" + "?appKey=&sign=" + sign
                + "&mobile=" + phone + "&ruleKey=" + ruleKey + "&timestamp=" + timestamp;

        OkhttpMananger.getInstance().get(url, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                LogUtil.i(TAG, errorMsg);
                mFeature.showToast("发送失败,请稍后再试!");
            }

            @Override
            public void onSuccess(String result) {

                if (result != null && !TextUtils.isEmpty(result)) {
                    try {
                        BaseResponse response = JsonUtils.fromJson(result, BaseResponse.class);
                        // Success is only a status check. The code itself is never returned to the
                        // app, and checkAuthCode later sends what the user typed.
                        if (BaseResponse.Status.SUCCESS.getStatus().equals(response.getStatus())) {//成功
                            mFeature.showToast("验证码已发送到手机,注意查收!");
                            // After the confirmation toast, showCodeToast lets the view react to
                            // the sent code.
                            mFeature.showCodeToast();

                        } else {
                            mFeature.showToast(response.getErrors().get(0).getErrmsg());
                        }
                    } catch (Exception e) {
                        // Parse errors and an empty errors list both end in this fixed message
                        // instead of the exception text.
                        mFeature.showToast("发送失败,请稍后再试!");
                    }
                }

                LogUtil.i(TAG, result);
            }
        });

    }

    /**
     * 绑定设备
     *
     * @param mobile       手机号
     * @param ruleKey      规则key
     * @param captchaCode  验证码
     * @param brand        品牌
     * @param model        型号
     * @param deviceNumber 设备编号
     */
    public void bindDevice(String mobile, String ruleKey, String captchaCode, String brand, String model, String deviceNumber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("ruleKey", ruleKey);
        params.put("captchaCode", captchaCode);
        params.put("brand", brand);
        params.put("model", model);
        params.put("deviceNo", deviceNumber);
        // deviceCode is read from this handset each time, as in the five-argument login.
        params.put("deviceCode", DeviceUtils.getDeviceId(TimaApplication.getInstance()));
        HashMap<String, String> headers = new HashMap<>();
        String timestamp = Calendar.getInstance().getTimeInMillis() + "";
        headers.put("timestamp", timestamp);
        // As in the five-argument login, only the map holding the timestamp is signed, and the
        // JSON body travels separately.
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/uap/users/bindUserDevice" + "?appKey=&sign=" + SignUtil.getSign("/uap/users/bindUserDevice", headers, false) + "&timestamp=" + timestamp;
        final String json = new Gson().toJson(params);
        OkhttpMananger.getInstance().postJson(url, json, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                mFeature.showToast(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                if (result != null && !TextUtils.isEmpty(result)) {
                    try {
                        LoginResponse loginResponse = JsonUtils.fromJson(result, LoginResponse.class);
                        if (BaseResponse.Status.SUCCESS.getStatus().equals(loginResponse.getStatus())) {//成功
                            // The token returned by binding replaces the login token in memory and
                            // storage before getUserInfo reads it.
                            Config.token = loginResponse.getData().getToken();
                            SPUtil.putString("APP_TOKEN", Config.token);
                            // Config.mobile still holds the value set by the preceding login.
                            // isBind true makes every getUserInfo failure return to the login
                            // screen.
                            getUserInfo(Config.mobile, Config.token, true);
                        } else {
                            mFeature.showToast(loginResponse.getErrors().get(0).getErrmsg());
                        }
                    } catch (Exception e) {
                        mFeature.showToast(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 判断当前进程是否为应用主进程
     */
    private boolean shouldMiInit() {
        // Returns true only when a running process has both this process id and a name equal to
        // the package name. A process with a different name, such as a separately named service
        // process, returns false.
        ActivityManager am = ((ActivityManager) TimaApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = TimaApplication.getInstance().getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }

        // Also reached when the process list holds no entry for this pid.
        return false;
    }

    /**
     * 一键登录获取手机号
     */
    public void oneKeyGetPhone(Map<String, Object> params) {
        // params are sent unchanged as the JSON body, so their keys are entirely up to the caller.
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-admin/admin/userBaseInformation/oneKeyGetPhone";
        final String json = new Gson().toJson(params);
        OkhttpMananger.getInstance().postJson(url, json, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String msg) {
                mFeature.showToast(msg);
            }

            @Override
            public void onSuccess(String result) {
                if (result != null && !TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws when code is missing or not numeric, which ends in the
                        // catch toast.
                        int code = jsonObject.getInt("code");
                        // Only code 0 continues. Any other code ends with no toast and no
                        // navigation.
                        if (code == 0) {
                            // data is read as the phone string and becomes the only field of the
                            // one-key login request.
                            String phone = jsonObject.getString("data");
                            Map<String, Object> loginParams = new HashMap<>();
                            loginParams.put("phone", phone);
                            toOneKeyLogin(loginParams);
                        }
                    } catch (Exception e) {
                        mFeature.showToast(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 一键登录
     */
    private void toOneKeyLogin(Map<String, Object> params) {
        // Private and reached only through oneKeyGetPhone, which builds the map holding just the
        // phone.
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-admin/admin/userBaseInformation/oneKeyLogin";
        final String json = new Gson().toJson(params);
        OkhttpMananger.getInstance().postJson(url, json, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                mFeature.showToast(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                Log.e("一键登录", HttpIntercept.hideTokens(result));
                if (result != null && !TextUtils.isEmpty(result)) {
                    try {
                        LoginUserResponse response = JsonUtils.fromJson(result, LoginUserResponse.class);
                        LogUtils.e("登录 response：", response);
                        // From here handling matches the two-argument login: session fields go
                        // into Config and SPUtil, then get3AUserInfo finishes the chain.
                        if (response.getCode() == 0) {//成功
                            LoginUser loginUser = response.getData();
                            Config.mobile = (TextUtils.isEmpty(loginUser.getPhone()) ? loginUser.getUserCode() : loginUser.getPhone());
                            Config.userName = loginUser.getUserName();
                            Config.userCode = loginUser.getUserCode();
                            Config.userType = loginUser.getUserType();
                            Config.userId = loginUser.getId() + "";
                            Config.token = loginUser.getToken();
                            Config.no = loginUser.getNo();
                            Config.refreshToken = loginUser.getRefreshToken();

                            SPUtil.putObject("APP_LOGIN", true);
                            SPUtil.putString("APP_MOBILE", Config.mobile);
                            SPUtil.putString("APP_USER_NAME", Config.userName);
                            SPUtil.putString("APP_USER_CODE", Config.userCode);
                            SPUtil.putString("APP_USER_ID", Config.userId);
                            SPUtil.putString("APP_USER_TYPE", Config.userType);
                            SPUtil.putString("APP_TOKEN", Config.token);
                            SPUtil.putString("APP_REFRESH_TOKEN", Config.refreshToken);
                            SPUtil.putString("APP_NO", Config.no);
                             Log.d("获取到的app登录信息",HttpIntercept.hideTokens(JSON.toJSON(response.getData()).toString()));

                            get3AUserInfo();
                        } else {
                            // A nonzero code shows the server's msg and leaves the existing
                            // session state untouched.
                            mFeature.showToast(response.getMsg());
                        }
                    } catch (Exception e) {
                        mFeature.showToast(e.getMessage());
                    }
                }
            }
        });

    }
}
