/*
 * Runs the login screen, which offers three ways in: account and password through LoginPresenter,
 * WeChat or QQ sign-in through Umeng authorization, and one-tap carrier login through
 * JVerification. onCreate starts JPush and creates the presenter. init then wires the views, fills
 * in the last saved account, clears Config and starts an early number pre-fetch whose result is
 * kept in oneKeyPre. Every tap goes through onClick, which ignores fast repeats and dispatches by
 * view id. The presenter answers through the LoginFeature callbacks; toHomePage, toBindDevice and
 * toBindPhone each first hide the progress dialog shown before the request.
 */
package com.quarero.newRetail.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.quarero.app.common.utils.AppManager;
import com.quarero.app.common.utils.BarUtils;
import com.quarero.app.common.utils.ClickUtils;
import com.quarero.app.common.utils.ScreenUtil;
import com.quarero.app.common.utils.StringUtils;
import com.quarero.app.common.utils.ToastUtils;
import com.quarero.newRetail.R;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.constant.ConstantHttp;
import com.quarero.newRetail.constant.H5Config;
import com.quarero.newRetail.presenter.LoginPresenter;
import com.quarero.newRetail.utils.DeviceRootUtils;
import com.quarero.newRetail.utils.SPUtil;
import com.quarero.newRetail.viewfeatures.LoginFeature;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：登录Activity
 */
@Route(name = "登录", path = "/new_retail/LoginActivity")
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginFeature {

    private EditText et_userphone, et_userpwd;
    private TextView mTv_login, tv_register, tv_pwd_forget, tvEnv;
    private LoginPresenter mLoginPresenter;
    private LinearLayout linlayBack;

    /**
     * Starts true, so the first login attempt on a rooted device shows the warning dialog instead
     * of logging in. Confirming the dialog sets it false, and the next tap on login then goes
     * ahead.
     */
    private boolean isNoticeRoot = true;
    /**
     * Tag handed to mImmersionBar.addTag in initImmersionBar.
     */
    private static final String STATUS_BAR_TAG = "JACBar";
    public static final String TAG = "LoginActivity";
    private ImageView iv_wechat, ivIcon, iv_qq;
    /**
     * authLoginToken holds the content of a code-6000 loginAuth result. oneKeyPre holds the
     * content of a code-7000 preLogin result, and while it is empty toAuthLogin asks for a new
     * pre-fetch.
     */
    private String authLoginToken, oneKeyPre, authContent, authOperator;
    private int authCode;
    /**
     * Inflated once in init and given to JVerification in toAuthLogin as a custom navigation-bar
     * view.
     */
    private View oneKeyNav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setScreenShot(this, true);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // The presenter gets this activity as its LoginFeature, so its results come back through
        // the callback overrides further down.
        mLoginPresenter = new LoginPresenter(this);
        init();


    }

    /**
     * 初始化
     */
    private void init() {
        ivIcon = findViewById(R.id.iv_icon);
        tvEnv = findViewById(R.id.tv_env);
        linlayBack = findViewById(R.id.rl_back);
        mTv_login = findViewById(R.id.tv_login);
        tv_register = findViewById(R.id.tv_register);
        tv_pwd_forget = findViewById(R.id.tv_pwd_forget);
        et_userphone = findViewById(R.id.et_userphone);
        et_userpwd = findViewById(R.id.et_userpwd);
        iv_wechat = findViewById(R.id.iv_wechat);
        iv_qq = findViewById(R.id.iv_qq);
        // Inflating with a null root ignores the layout's own root layout params, so the params
        // are built by hand on the next lines.
        oneKeyNav = LayoutInflater.from(this).inflate(R.layout.one_key_nav, null);
        // Full width and content height, aligned to the parent's left edge, so the custom bar
        // spans the authorization page's navigation area.
        RelativeLayout.LayoutParams oneKeyLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        oneKeyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        oneKeyNav.setLayoutParams(oneKeyLayoutParams);
        TextView tv_one_click = findViewById(R.id.tv_one_click);
        tv_one_click.setOnClickListener(this);
        et_userpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Enables the login button only while the password field holds text. The untrimmed
            // text is checked here, so a password of three spaces enables the button; onClick then
            // trims it to empty and shows the "please enter password" toast.
            @Override
            public void afterTextChanged(Editable s) {
                String password = et_userpwd.getText().toString();
                if (!TextUtils.isEmpty(password)) {
                    mTv_login.setEnabled(true);
                } else {
                    mTv_login.setEnabled(false);
                }
            }
        });
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        linlayBack.setOnClickListener(this);
        mTv_login.setOnClickListener(this);
        tv_pwd_forget.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
        iv_qq.setOnClickListener(this);

        tv_title.setText("登录");
        setEnvironment();

        // Pre-fills the account field with the value saved under APP_USER_CODE.
        String userCache = SPUtil.getString("APP_USER_CODE", "");
        et_userphone.setText(userCache);
        // Config is cleared each time this screen initialises; onClick later reads Config.getNo()
        // as the push alias.
        Config.clear();
        // Pre-fetches the number with a 5000 timeout. On code 7000 the content is saved under
        // oneKeyLoginToken and in oneKeyPre. Any other code is only logged, which leaves oneKeyPre
        // unset, so toAuthLogin will pre-fetch again.
        JVerificationInterface.preLogin(this, 5000, (code, content) -> {
            if (code == 7000) {
                Log.e("预取号123", code + "======" + content);
                SPUtil.putString("oneKeyLoginToken", content);
                oneKeyPre = content;
            } else {
                Log.e("预取号失败123", code + "======" + content + "===========" + SPUtil.getString("oneKeyLoginToken", ""));
            }
        });
    }

    /**
     * Writes the current global host back through its setter and keeps the environment label
     * hidden. The label only gets text in the iv_icon branch of onClick.
     */
    private void setEnvironment() {
        String httpHostCurrentGlobal = ConstantHttp.getHttpHostCurrentGlobal();
        ConstantHttp.setHttpHostCurrentGlobal(httpHostCurrentGlobal);
        tvEnv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat taps, so a double tap cannot send two login requests or open two
        // screens.
        if (ClickUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_login) {
            // Both values are trimmed before the checks, so an account of only spaces is treated
            // as empty and the name tip is shown.
            String account = et_userphone.getText().toString().trim();
            String password = et_userpwd.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                showToast(R.string.tips_user_name);
                return;
            }
            if (TextUtils.isEmpty(password)) {
                showToast("请输入密码");
                return;
            }
            // On a rooted device, while the warning has not yet been confirmed, only the dialog is
            // shown and no request is sent.
            if (DeviceRootUtils.checkRoot() && isNoticeRoot) {
                showDeviceRoot();
            } else {
                // The progress dialog stays up until a presenter callback such as toHomePage,
                // toBindDevice or toBindPhone dismisses it.
                showProgressDialog();
                mLoginPresenter.login(account, password);
                Log.e("login", SPUtil.getString("APP_USER_ID", ""));
                Log.e("loginuuid", SPUtil.getString("UUID", ""));
                Log.e("loginNo", Config.getNo());
                // The sequence argument is the current epoch milliseconds cast to int. The cast
                // keeps only the low 32 bits, so the value changes per call and may be negative.
                JPushInterface.setAlias(this, (int) new Date().getTime(), Config.getNo());
            }
        } else if (id == R.id.tv_register) {
            startActivity(new Intent(this, RegisterActivity.class));

        } else if (id == R.id.tv_pwd_forget) {
            startActivity(new Intent(this, PasswordActivity.class));

        } else if (id == R.id.rl_back) {
            finish();

        } else if (id == R.id.tv_user_agreement) {
        } else if (id == R.id.iv_icon) {
            // Switches only between the test host and the UAT host. Any other current host matches
            // neither branch, so nothing changes and no toast is shown.
            if (ConstantHttp.getHttpHostCurrentGlobal().equals("http://test.api-host.example")) {
                ConstantHttp.setHttpHostCurrentGlobal("https://uat.api-host.example");
                ToastUtils.showShort("已切换到UAT环境");
                tvEnv.setText("当前UAT环境");
            } else if (ConstantHttp.getHttpHostCurrentGlobal().equals("https://uat.api-host.example")) {
                ConstantHttp.setHttpHostCurrentGlobal("http://test.api-host.example");
                ToastUtils.showShort("已切换到TEST环境");
                tvEnv.setText("当前TEST环境");
            }
        } else if (id == R.id.iv_wechat) {
            // Every terminal UMAuthListener callback in authorization dismisses this dialog.
            showProgressDialog();
            authorization(SHARE_MEDIA.WEIXIN);
        } else if (id == R.id.iv_qq) {
            showProgressDialog();
            authorization(SHARE_MEDIA.QQ);
        } else if (id == R.id.tv_one_click) {
            // checkSelfPermission exists only from API level M, so on older devices this branch
            // does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without READ_PHONE_STATE only the permission request is made; this tap does not
                // start one-click login.
                if (this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    //  权限还没有授予，需要申请权限
                    String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
                    //调用系统自带的权限管理器
                    ActivityCompat.requestPermissions(this, permissions, 10010);
                } else {
                    //  权限已经有了，进入一键登录
                    toAuthLogin();
                }
            }

        }
    }

    /**
     * Runs one-click login. If no pre-fetched number exists, it starts another preLogin but does
     * not wait for it; the code after it runs at once. The method then checks that verification is
     * possible, builds the custom authorization page and calls loginAuth. A code-6000 result sends
     * the token to the presenter's oneKeyGetPhone.
     */
    private void toAuthLogin() {

        if (TextUtils.isEmpty(oneKeyPre)) {
            JVerificationInterface.preLogin(this, 5000, (code, content) -> {
                if (code == 7000) {
                    Log.e("预取号123", code + "======" + content);
                    SPUtil.putString("oneKeyLoginToken", content);
                    oneKeyPre = content;
                }else if( code == 2002){

                    JVerificationInterface.init(this);
                    JVerificationInterface.setDebugMode(true);
                    JVerificationInterface.isInitSuccess();

                } else {
                    Log.e("预取号失败123", code + "======" + content + "===========" + SPUtil.getString("oneKeyLoginToken", ""));
                }
            });
        }

        // If the current network cannot do one-tap login, a toast is shown and the method returns
        // before any UI is configured.
        boolean verifyEnable = JVerificationInterface.checkVerifyEnable(this);
        if (!verifyEnable) {
            Toast.makeText(this, "当前网络环境不支持一键登录", Toast.LENGTH_LONG).show();
            return;
        }
        // Offsets, sizes and image names are passed straight to the SDK builder; the image paths
        // name drawables the SDK looks up.
        JVerifyUIConfig.Builder uiConfig = new JVerifyUIConfig.Builder();
        uiConfig.setNavColor(Color.parseColor("#ffffff")).setNavText("登录").setNavTextColor(Color.parseColor("#000000"))
                .addNavControlView(oneKeyNav, new JVerifyUIClickCallback() {
                    @Override
                    public void onClicked(Context context, View view) {
                        // Tapping the custom navigation view closes the authorization page without
                        // logging in.
                        JVerificationInterface.dismissLoginAuthActivity();
                    }
                })
                .setLogoHidden(false).setNumberColor(Color.parseColor("#0F73CB")).setLogBtnText("本机号码一键登录").setLogBtnTextColor(Color.WHITE)
                .setUncheckedImgPath("umcsdk_uncheck_image").setCheckedImgPath("umcsdk_check_image").setSloganTextColor(0xFF999999)
                .setLogoOffsetY(50).setLogoImgPath("hisihao").setLogoWidth(750).setLogoHeight(133)
                .setNumFieldOffsetY(230)
                .setSloganOffsetY(290).setLogBtnWidth(200).setLogBtnHeight(50).setLogBtnTextSize(18).setLogBtnOffsetY(314).setNumberSize(18)
                .setPrivacyState(false).setPrivacyCheckboxInCenter(true).setPrivacyMarginL(30).setPrivacyTextSize(12)
                .setPrivacyCheckboxSize(20).setNavTransparent(false);
        JVerificationInterface.setCustomUIWithConfig(uiConfig.build());
        JVerificationInterface.loginAuth(this, false, new VerifyListener() {
            @Override
            public void onResult(final int code, final String content, final String operator) {
                // Only code 6000 is handled: its content is the login token, sent under the key
                // loginToken. Other result codes are ignored, with no toast.
                if (code == 6000) {
                    authLoginToken = content;

                    Log.e("一键登录", "onResult " + code);
                    Map<String, Object> params = new HashMap<>();
                    params.put("loginToken", authLoginToken);
                    mLoginPresenter.oneKeyGetPhone(params);

                }
            }
        }, new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {

            }
        });
    }

    /**
     * The dialog cannot be cancelled, so only the confirm button closes it. That button clears
     * isNoticeRoot but does not start the login; the user taps login again.
     */
    private void showDeviceRoot() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage("检测到您的手机处于root状态，请注意手机使用安全！")
                .setCancelable(false)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isNoticeRoot = false;
                    }
                }).create().show();
    }

    @Override
    public void showCodeToast() {

    }

    @Override
    public void showProgressDialogNoCharacter() {

    }

    @Override
    public void toHomePage() {
        // Hides the dialog and asks AppManager to finish the other activities. The boolean extra
        // blue, false by default, then selects the next screen: true opens
        // /new_retail/BlueActivity through ARouter, false calls nav2Home.
        dismissProgressDialog();
        AppManager.getInstance().finishOtherAllActivity();
        //带有blue标记时, 登录成功进入蓝牙界面
        boolean isNextPage = getIntent().getBooleanExtra("blue", false);
        Log.d("登录成功toHomePage", isNextPage + "");
        if (isNextPage) {
            Log.d("登录成功toHomePage2", isNextPage + "");
            ARouter.getInstance().build("/new_retail/BlueActivity").navigation();
        }else {
            Log.d("登录成功nav2Home",isNextPage+"");
            nav2Home();
        }

    }

    @Override
    public void toLogin() {
        nav2Login();
    }

    @Override
    public void toBindDevice() {
        dismissProgressDialog();
        BindDeviceActivity.start(this);
    }

    @Override
    public void toBindPhone(String openId, String accessToken) {
        dismissProgressDialog();
        // Hands the third-party openId and accessToken from the binding lookup to the
        // phone-binding flow.
        Login2BindPhone(openId, accessToken);
    }

    @Override
    public int getLayout() {
        // The ids looked up in init and initImmersionBar must exist in this layout.
        return R.layout.activity_login;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Uses top_view as the status-bar view with a dark status-bar font, and sets adjust-pan
        // soft-input mode with keyboard handling turned off.
        mImmersionBar.statusBarView(findViewById(R.id.top_view)).statusBarDarkFont(true, 0.2f)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .keyboardEnable(false)
                .statusBarDarkFont(true, 0.2f)
                .addTag(STATUS_BAR_TAG)
                .init();
        // Only when the new-version flag is set does top_view get the status bar's height.
        if (H5Config.VERSION_TEST_KJ.isNewVersion()) {
            setActionbarParams();
        }
    }

    private void setActionbarParams() {
        int barHeight = BarUtils.getStatusBarHeight(this);
        // A height below 1 (zero or negative) leaves top_view unchanged.
        if (barHeight < 1) {
            return;
        }
        BarUtils.setViewHeightParam(findViewById(R.id.top_view), barHeight);
    }

    /**
     * Asks Umeng for the user's profile on the given platform. Success needs all five fields
     * non-empty, and the platform decides which presenter binding lookup runs. Complete, error and
     * cancel each dismiss the progress dialog.
     */
    private void authorization(SHARE_MEDIA platforms) {
        UMAuthListener listener = new UMAuthListener() {

            //授权开始的回调
            @Override
            public void onStart(SHARE_MEDIA platform) {
                Log.d(TAG, "onStart 授权开始");
            }

            //授权成功的回调
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                Log.d(TAG, "onComplete 授权完成");
                String openId = data.get("openid");//授权openid
                String accessToken = data.get("access_token");//授权access_token
                String headImgUrl = data.get("profile_image_url");//授权用户头像地址
                // "女" maps to "2" and any other gender value to "1"; for example, "男" becomes "1".
                String genderCode = data.get("gender").equals("女") ? "2" : "1";//授权用户性别
                String nickName = data.get("screen_name");//授权用户昵称

                if (!StringUtils.isEmpty(openId) && !StringUtils.isEmpty(accessToken)
                        && !StringUtils.isEmpty(headImgUrl) && !StringUtils.isEmpty(genderCode)
                        && !StringUtils.isEmpty(nickName)) {
                    // Only WEIXIN and QQ reach a presenter call; another platform with complete
                    // data falls through and only the dialog is dismissed.
                    if (SHARE_MEDIA.WEIXIN.equals(platform)) {
                        mLoginPresenter.searchBindingForWechat(openId, accessToken, headImgUrl, genderCode, nickName);
                    } else if (SHARE_MEDIA.QQ.equals(platform)) {
                        mLoginPresenter.searchBindingForQQ(openId, accessToken, headImgUrl, genderCode, nickName);
                    }
                } else {
                    ToastUtils.showShort("授权信息获取失败！");
                }
                // Runs after the presenter call or the failure toast, whichever branch was taken.
                dismissProgressDialog();
            }

            //授权失败的回调
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Log.d(TAG, "onError 授权失败");
                dismissProgressDialog();
            }

            //授权取消的回调
            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Log.d(TAG, "onCancel 授权取消");
                dismissProgressDialog();
            }
        };

        UMShareAPI.get(this).getPlatformInfo(LoginActivity.this, platforms, listener);
    }

    //在Activity中onActivityResult方法中调用回调方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes each activity result to UMShareAPI after the base handling, so results from the
        // third-party authorization screens reach Umeng.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 判断是否安装QQ
     **/
    public static boolean isQQClientAvailable(Context context) {
        // Scans the installed packages for the QQ package name. The toast appears only when the
        // list is non-empty and QQ is absent; a null or empty list returns false without a toast.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null && pinfo.size() > 0) {
            for (PackageInfo info : pinfo) {
                if (info.packageName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
            ToastUtils.show("请检查手机是否已安装QQ", Toast.LENGTH_LONG);
            return false;
        }
        return false;
    }
}
