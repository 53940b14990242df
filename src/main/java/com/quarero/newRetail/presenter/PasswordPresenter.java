/*
 * Runs a forgot-password screen: it fetches and refreshes a graphic captcha, requests SMS codes,
 * checks a code and submits a new password, and reports every outcome to the PasswordFeature given
 * to the constructor. Each public method builds a request, hands it to the shared OkhttpMananger
 * instance and returns at once. Results arrive later in MyCallBack.onSuccess or onFailure, which
 * only call view methods. The one chained flow is checkAuthCode, which calls the two-argument
 * updatePWD after a successful check. Requests are either signed URLs carrying a millisecond
 * timestamp and a SignUtil signature, or plain JSON bodies built with Gson.
 */
package com.quarero.newRetail.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quarero.app.common.utils.EncryptUtils;
import com.quarero.app.common.utils.LogUtils;
import com.quarero.newRetail.constant.ConstantHttp;
import com.quarero.newRetail.mananger.OkhttpMananger;
import com.quarero.newRetail.model.BaseResponse;
import com.quarero.newRetail.model.ImgCodeBean;
import com.quarero.newRetail.model.UserBaseResponse;
import com.quarero.newRetail.sign.AESOperatorUtil;
import com.quarero.newRetail.sign.SignUtil;
import com.fennetix.common.utils.JsonUtils;
import com.quarero.newRetail.viewfeatures.PasswordFeature;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordPresenter {
    /**
     * Set only in the constructor. Every callback below reports through it, so it receives results
     * after the calling method has already returned.
     */
    private PasswordFeature mFeature;
    public static final String TAG = PasswordPresenter.class.getSimpleName();

    public PasswordPresenter(PasswordFeature feature) {
        mFeature = feature;
    }

    //验证码校验
    public void checkAuthCode(final String phone, String authCode, final String psw, String codeImgId) {
        // The signature covers exactly the four values that are repeated in the query string,
        // timestamp included, so this map and the URL below must change together.
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("mobile", phone);
        signMap.put("code", authCode);
        signMap.put("ruleKey", codeImgId);
        // Current epoch milliseconds as a decimal string, for example "1700000000000". The same
        // string goes into both the signature and the URL.
        String timestamp = Calendar.getInstance().getTimeInMillis() + "";
        signMap.put("timestamp", timestamp);
        String sign = SignUtil.getSign("/app/validCaptcha", signMap, false);
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/app/validCaptcha?appKey=&sign=" + sign + "&mobile=" + phone + "&code=" + authCode + "&ruleKey=" + codeImgId + "&timestamp=" + timestamp;
        OkhttpMananger.getInstance().get(url, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                mFeature.showContent("发送失败,请稍后再试!");
            }

            @Override
            public void onSuccess(String json) {
                // An empty or null body returns silently, and the view gets no message at all.
                if (json == null || TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    BaseResponse baseResponse = JsonUtils.fromJson(json, BaseResponse.class);
                    // Only a status equal to SUCCESS's status goes on to change the password.
                    // Otherwise the first server error's message is shown, and any parse problem
                    // lands in the catch with the generic failure text.
                    if (BaseResponse.Status.SUCCESS.getStatus().equals(baseResponse.getStatus())) {
                        // Uses the phone and password captured when checkAuthCode was called, so
                        // the password is only submitted after the code passes.
                        updatePWD(phone, psw);
                    } else {
                        mFeature.showContent(baseResponse.getErrors().get(0).getErrmsg());
                    }
                } catch (Exception e) {
                    mFeature.showContent("发送失败,请稍后再试!");
                }
            }
        });
    }

    public void sendAuthCode(String phone, String authType, String imgCode, String codeImgId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The SMS type sent is always "1", whatever the caller passes.
        params.put("sendSmsType", "1");
        params.put("code", imgCode);
        params.put("codeImgId", codeImgId);
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-admin/admin/thirdPartyRequest/sendSMS";
        String json = new Gson().toJson(params);
        OkhttpMananger.getInstance().postJson(url, json, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                mFeature.showRegRepeat("发送失败,请稍后再试!", -1);
            }

            @Override
            public void onSuccess(String json) {
                try {
                    if (json != null && !TextUtils.isEmpty(json)) {
                        JSONObject jsonObject = new JSONObject(json);
                        // getInt throws JSONException when "code" is missing or not numeric, which
                        // leads to the generic SMS-failure message in the catch.
                        int code = jsonObject.getInt("code");
                        // The second argument to showRegRepeat is 0 only when the code was sent.
                        // Code 10005 reports a wrong image code, and every failure path passes -1.
                        if (code == 0) {
                            mFeature.showRegRepeat("验证码已发送到手机,注意查收!", 0);
                        } else if (code == 10005) {
                            mFeature.showRegRepeat("验证码错误", -1);
                        } else {
                            // 10006 and any other code: the SMS was not sent.
                            mFeature.showRegRepeat("短信发送失败，请稍后再试", -1);
                        }
                    } else {
                        mFeature.showRegRepeat("短信发送失败,请稍后再试!", -1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mFeature.showRegRepeat("短信发送失败,请稍后再试!", -1);
                }
            }
        });
    }

    /**
     * Unlike sendAuthCode, no image code or captcha id is sent. The reply is a bare text body, not
     * JSON.
     */
    public void sendNewAuthCode(String phone, String authType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("sendSmsType", "1");
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-admin/admin/thirdPartyRequest/sendNewSMS";
        String json = new Gson().toJson(params);
        OkhttpMananger.getInstance().postJson(url, json, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                mFeature.showRegRepeat("发送失败,请稍后再试!", -1);
            }

            @Override
            public void onSuccess(String json) {
                if (json != null && !TextUtils.isEmpty(json)) {
                    // Success only when the whole body reads "true" in any letter case. Any other
                    // text, such as a JSON object, counts as failure.
                    if ("true".equalsIgnoreCase(json)) {
                        mFeature.showRegRepeat("验证码已发送到手机,注意查收!", 0);
                    } else {
                        mFeature.showRegRepeat("发送失败,请稍后再试!", -1);
                    }
                } else {
                    mFeature.showRegRepeat("发送失败,请稍后再试!", -1);
                }
            }
        });
    }

    public void updatePWD(String mobile, String newPassword) {
        // The new password leaves the device AES-encrypted through the shared AESOperatorUtil
        // instance.
        String aesPWD = AESOperatorUtil.getInstance().encrypt(newPassword);
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("newPassword", aesPWD);
        HashMap<String, String> signMap = new HashMap<>();
        String timestamp = Calendar.getInstance().getTimeInMillis() + "";
        signMap.put("timestamp", timestamp);
        // Only the timestamp is signed here. The mobile number and password travel in the JSON
        // body, outside the signature.
        String sign = SignUtil.getSign("/zkapi/jac-admin/admin/userBaseInformation/forgotPassword", signMap, false);
        String signUrl = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-admin/admin/userBaseInformation/forgotPassword?appKey=&sign=" + sign + "&timestamp=" + timestamp;
        String json = new Gson().toJson(params);
        OkhttpMananger.getInstance().postJson(signUrl, json, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                mFeature.showContent("发送失败,请稍后再试!");
            }

            @Override
            public void onSuccess(String json) {
                if (json == null || TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    BaseResponse baseResponse = JsonUtils.fromJson(json, BaseResponse.class);
                    if (BaseResponse.Status.SUCCESS.getStatus().equals(baseResponse.getStatus())) {
                        mFeature.showContent("密码修改成功");
                        mFeature.toLogin();
                    } else {
                        mFeature.showContent(baseResponse.getErrors().get(0).getErrmsg());
                    }
                } catch (Exception e) {
                    mFeature.showContent("发送失败,请稍后再试!");
                }
            }
        });
    }

    /**
     * Sends the phone, the SMS code and the new password in one JSON post to the same path as the
     * other overload, but with no signature in the URL.
     */
    public void updatePWD(String phone, String authCode, String newPassword) {
        // The MD5 digest is forced to lower-case hex, so the same password always produces the
        // same 32-character string.
        String md5Pwd = EncryptUtils.encryptMD5ToString(newPassword).toLowerCase();

        HashMap<String, String> params = new HashMap<>(3);
        params.put("phone", phone);
        params.put("code", authCode);
        params.put("newPassword", md5Pwd);
        HashMap<String, String> signMap = new HashMap<>();
        String timestamp = Calendar.getInstance().getTimeInMillis() + "";
        signMap.put("timestamp", timestamp);
        String signUrl = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-admin/admin/userBaseInformation/forgotPassword";
        String json = new Gson().toJson(params);
        OkhttpMananger.getInstance().postJson(signUrl, json, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                mFeature.changeNewAuthCode(-1);
                mFeature.showContent("发送失败,请稍后再试!");
            }

            @Override
            public void onSuccess(String json) {
                if (json == null || TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    UserBaseResponse baseResponse = JsonUtils.fromJson(json, UserBaseResponse.class);
                    // The view gets the server code before the branch, so changeNewAuthCode sees 0
                    // on success and the server's own code on rejection. Transport and parse
                    // failures pass -1 instead.
                    mFeature.changeNewAuthCode(baseResponse.getCode());
                    // This response type signals success with a numeric code of 0 instead of the
                    // status string used by BaseResponse.
                    if (baseResponse.getCode() == 0) {
                        mFeature.showContent("密码修改成功");
                        mFeature.toLogin();
                    } else {
                        // On rejection the server's msg text is shown as is.
                        mFeature.showContent(baseResponse.getMsg());
                    }
                } catch (Exception e) {
                    mFeature.changeNewAuthCode(-1);
                    mFeature.showContent("发送失败,请稍后再试!");
                }
            }
        });
    }

    public void getImgCode() {
        HashMap<String, String> params = new HashMap<>();
        // Posts an empty JSON object, "{}", to obtain a new captcha.
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-admin/admin/userBaseInformation/createCodeImgWeb";
        String json = new Gson().toJson(params);
        OkhttpMananger.getInstance().postJson(url, json, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                mFeature.showContent("图形验证码获取失败,请稍后再试!");
            }

            @Override
            public void onSuccess(String json) {
                LogUtils.e("图形返回 => " + json);
                try {
                    // Expects the captcha inside the "data" field of the reply. When the body is
                    // not JSON or lacks "data", the JSONException is only printed and the view
                    // receives nothing.
                    JSONObject jsonObject = new JSONObject(json);
                    ImgCodeBean imgCodeBean = JsonUtils.fromJson(jsonObject.getString("data"), ImgCodeBean.class);
                    // initImgCode gets the parsed bean. Its id is what sendAuthCode and
                    // refreshCodeImg later send back as codeImgId.
                    mFeature.initImgCode(imgCodeBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //图形验证码
    public void refreshCodeImg(String codeImgId) {
        Map<String, String> params = new HashMap<>();
        // Sends the id of the captcha currently shown. The reply is parsed and delivered to
        // initImgCode exactly as in getImgCode.
        params.put("codeImgId", codeImgId);
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-admin/admin/userBaseInformation/refreshCodeImgWeb";
        String json = new Gson().toJson(params);
        OkhttpMananger.getInstance().postJson(url, json, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                mFeature.showContent("图形验证码获取失败,请稍后再试!");
            }

            @Override
            public void onSuccess(String json) {
                LogUtils.e("图形返回 => " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    ImgCodeBean imgCodeBean = JsonUtils.fromJson(jsonObject.getString("data"), ImgCodeBean.class);
                    mFeature.initImgCode(imgCodeBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
