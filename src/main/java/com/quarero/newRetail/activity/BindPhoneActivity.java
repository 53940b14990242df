/*
 * Binds a phone number to a third-party login whose openId and login type arrive as WECHAT_OPENID
 * and LOGIN_TYPE extras. Each onResume asks PasswordPresenter for an image captcha, and
 * initImgCode shows it and keeps its id. Requesting an SMS code sends the phone, the captcha text
 * and that id, or sends a captcha-free request once the server has answered 501. showRegRepeat
 * then starts or resets the resend countdown. Confirming sends the openId, phone, type and SMS
 * code through LoginPresenter, and toHomePage closes every other activity and opens the home
 * screen.
 */
package com.quarero.newRetail.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.common.utils.AppManager;
import com.quarero.app.common.utils.ClickUtils;
import com.quarero.app.common.utils.ScreenUtil;
import com.quarero.newRetail.R;
import com.quarero.newRetail.model.ImgCodeBean;
import com.quarero.newRetail.presenter.LoginPresenter;
import com.quarero.newRetail.presenter.PasswordPresenter;
import com.quarero.newRetail.utils.RegexUtil;
import com.quarero.newRetail.utils.ThreadUtil;
import com.quarero.newRetail.viewfeatures.LoginFeature;
import com.quarero.newRetail.viewfeatures.PasswordFeature;

/**
 * 微信绑定手机号
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, PasswordFeature, LoginFeature {

    private EditText et_phone,  et_code,et_imgCode;
    private TextView tv_confirm, tv_identify;
    private String mPhone,  mCode;
    private CountDownTimer mTimer;
    private String openId;
    private LoginPresenter mLoginPresenter;
    private PasswordPresenter mPresenter;
    private String type;
    private ImageView iv_identify;
    /**
     * Id of the captcha image on screen. It is null until the first initImgCode, is replaced on
     * each refresh, and is sent with both the SMS-code request and the refresh request.
     */
    private String codeImgId;
    /**
     * Set only by changeNewAuthCode; when true, the code button uses sendNewAuthCode, which
     * carries no captcha.
     */
    private boolean isNewAuthCode=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setScreenShot(this, true);
        mPresenter = new PasswordPresenter(this);
        mLoginPresenter = new LoginPresenter(this);
        Intent intent = getIntent();
        openId = intent.getStringExtra("WECHAT_OPENID");
        type = intent.getStringExtra("LOGIN_TYPE");
        init();
        setTitleName("绑定手机号");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new captcha is fetched each time the screen returns to the front, so any earlier image
        // text becomes stale.
        mPresenter.getImgCode();
    }

    private void init() {
        // tv_title and rl_back were already bound in BaseActivity; rebinding rl_back here replaces
        // the base back listener with this class's onClick, which also finishes.
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_identify = (TextView) findViewById(R.id.tv_identify);
        rl_back = findViewById(R.id.rl_back);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_imgCode=(EditText) findViewById(R.id.et_imgCode);
        iv_identify=(ImageView) findViewById(R.id.iv_identify);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        iv_identify.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        tv_identify.setOnClickListener(this);
    }

    /**
     * 初始化通知栏
     */
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // The base init has already run; this chain adds the title-bar offset and dark status-bar
        // text and calls init again.
        mImmersionBar.titleBar(R.id.tbar).keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void onClick(View v) {
        // The fast-click guard comes before the id checks, so it also throttles the back button
        // and the captcha refresh.
        if (ClickUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_confirm) {
            // 确认
            mPhone = et_phone.getText().toString().trim();
            mCode = et_code.getText().toString().trim();

            // Checks run in order (phone, SMS code, openId) and stop at the first failure with its
            // own toast.
            if (TextUtils.isEmpty(mPhone) || !RegexUtil.isChinaPhoneLegal(mPhone)) {
                showToast(R.string.tips_phone);
                return;
            }

            if (TextUtils.isEmpty(mCode)) {
                showToast("验证码不能为空");
                return;
            }

            if (TextUtils.isEmpty(openId)) {
                showToast("授权失败");
                return;
            }

            showProgressDialog();
            mLoginPresenter.bindPhone(openId, mPhone, type, mCode);

        } else if (id == R.id.rl_back) {
            // 返回
            finish();
        } else if (id ==  R.id.tv_identify) {
            // 获取验证码
            mPhone = et_phone.getText().toString().trim();
            String code=et_imgCode.getText().toString().trim();
            if (TextUtils.isEmpty(mPhone) || !RegexUtil.isChinaPhoneLegal(mPhone)) {
                showToast(R.string.tips_phone);
                return;
            }
            if (TextUtils.isEmpty(code)) {
                showToast("请输入图形验证码");
                return;
            }
            // The selected state works as a lock. It is set here before the request and cleared
            // only by showRegRepeat with a non-zero type or when the countdown finishes, so taps
            // during a pending request or countdown do nothing.
            if (!tv_identify.isSelected()) {
                tv_identify.setSelected(true);
                showProgressDialog();
                if(!isNewAuthCode) {
                    mPresenter.sendAuthCode(mPhone,"REGISTER",code,codeImgId);
                }
                else {
                    mPresenter.sendNewAuthCode(mPhone,"REGISTER");
                }

            }
        }else if (id==R.id.iv_identify)
        {
            // The current image id is passed so the presenter can ask for a replacement; the new
            // image arrives through initImgCode.
            mPresenter.refreshCodeImg(codeImgId);
        }
    }

    @Override
    public void showCodeToast() {

    }

    @Override
    public void showProgressDialogNoCharacter() {

    }

    @Override
    public void toLogin() {
        finish();
    }

    @Override
    public void toBindPhone(String openId, String type) {

    }

    @Override
    public void toBindDevice() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is stopped so its ticks no longer write to the button after the screen is
        // gone.
        if (mTimer != null) {
            mTimer.cancel();
            tv_identify.setSelected(false);
            tv_identify.setText("获取验证码");
        }
    }

    @Override
    public void showContent(String msg) {
        showToast(msg);
    }

    @Override
    public void showRegRepeat(String msg, final int type) {
        showToast(msg);
        ThreadUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Type 0 means the code was sent and starts a 60-second countdown; for example,
                // with 45000 ms left the button reads 45秒后重发. Any other type unlocks the button
                // and stops a running countdown.
                if (type != 0) {
                    tv_identify.setSelected(false);
                    tv_identify.setText("获取验证码");
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                } else {
                    mTimer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            tv_identify.setText(millisUntilFinished / 1000 + "秒后重发");
                        }

                        @Override
                        public void onFinish() {
                            tv_identify.setSelected(false);
                            tv_identify.setText("获取验证码");
                            cancel();
                        }
                    }.start();
                }
            }
        });
    }

    @Override
    public void toHomePage() {
        dismissProgressDialog();
        AppManager.getInstance().finishOtherAllActivity();
        nav2Home();
    }

    @Override
    public void changeNewAuthCode(int code) {
        // Only 501 switches to the captcha-free request; any other value switches back, so the
        // mode follows the latest server answer.
        if(code == 501)
            isNewAuthCode=true;
        else
            isNewAuthCode=false;
    }

    @Override
    public void initImgCode(final ImgCodeBean body) {
        String codeImg = body.getCodeImg();
        // If the data cannot be decoded, decodeByteArray returns null, and the image view is
        // cleared rather than left showing the old captcha.
        byte[] base64Bytes = Base64.decode(codeImg, Base64.DEFAULT);
        final Bitmap img = BitmapFactory.decodeByteArray(base64Bytes, 0, base64Bytes.length);
        runOnUiThread(()->{
            // The bitmap and its id are set together on the UI thread, so codeImgId always matches
            // the image the user sees.
            iv_identify.setImageBitmap(img);
            codeImgId=body.getCodeImgId();
        });
    }
}
