/*
 * A password-reset screen where the user enters a phone number, an image code, an SMS code and the
 * new password twice. Each resume requests a fresh image code, and PasswordPresenter answers
 * through the PasswordFeature methods. initImgCode shows the image and stores its id.
 * changeNewAuthCode picks which send-code request the next tap uses. showRegRepeat starts or
 * resets a 60-second resend countdown, and toLogin closes the screen. codeImgId is null until the
 * first initImgCode arrives, so an early send or refresh passes null.
 */
package com.quarero.newRetail.activity;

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

import com.quarero.app.common.utils.ClickUtils;
import com.quarero.app.common.utils.ScreenUtil;
import com.quarero.newRetail.R;
import com.quarero.newRetail.model.ImgCodeBean;
import com.quarero.newRetail.presenter.PasswordPresenter;
import com.quarero.newRetail.utils.RegexUtil;
import com.quarero.newRetail.utils.ThreadUtil;
import com.quarero.newRetail.viewfeatures.PasswordFeature;

public class PasswordActivity extends BaseActivity implements View.OnClickListener, PasswordFeature {


    private String mPhone;
    private String mNew_pwd;
    private String mNew_pwd_confirm;
    private String mCode;
    private EditText et_phone;
    private EditText et_pwd_new;
    private EditText et_pwd_new_repeat;
    private EditText et_code;
    private EditText et_imgCode;
    private ImageView iv_identify;
    private TextView tv_identify;

    private PasswordPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setScreenShot(this, true);

        mPresenter = new PasswordPresenter(this);
        init();
        setTitleName("忘记密码");

    }

    private void init() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_identify = (TextView) findViewById(R.id.tv_identify);
        rl_back = findViewById(R.id.rl_back);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pwd_new = (EditText) findViewById(R.id.et_pwd_new);
        et_pwd_new_repeat = (EditText) findViewById(R.id.et_pwd_new_repeat);
        et_code = (EditText) findViewById(R.id.et_code);
        et_imgCode = (EditText) findViewById(R.id.et_img_code);
        iv_identify = (ImageView) findViewById(R.id.iv_code_img);

        findViewById(R.id.tv_save).setOnClickListener(this);
        iv_identify.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        tv_identify.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen requests a new image code, and codeImgId is replaced when it
        // arrives.
        mPresenter.getImgCode();
    }

    @Override
    public void onClick(View v) {
        // Taps inside ClickUtils' fast-click window are ignored for every view.
        if (ClickUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.tv_save:
                //修改密码
                mPhone = et_phone.getText().toString().trim();
                mNew_pwd = et_pwd_new.getText().toString().trim();

                mNew_pwd_confirm = et_pwd_new_repeat.getText().toString().trim();
                mCode = et_code.getText().toString().trim();
                // The checks run in order: phone, then SMS code, then match, then the password
                // rule. The first one that fails shows its toast and nothing is sent.
                if (TextUtils.isEmpty(mPhone) || !RegexUtil.isChinaPhoneLegal(mPhone)) {
                    showToast(R.string.tips_phone);
                    return;
                }
                if (TextUtils.isEmpty(mCode)) {
                    showToast("验证码不能为空");
                    return;
                }
                // The match is checked before the password rule, so with differing entries only
                // the mismatch toast appears.
                if (!TextUtils.equals(mNew_pwd, mNew_pwd_confirm)) {
                    showToast("两次密码输入不一致,请重新输入");
                } else if (!RegexUtil.isPassword(mNew_pwd)) {
                    showToast(R.string.new_pwd_rule_3);
                } else {
                    //网络请求
                    showProgressDialog();
                    mPresenter.updatePWD(mPhone, mCode, mNew_pwd);
                }
                break;
            case R.id.rl_back:
                //点击返回
                finish();
                break;

            case R.id.tv_identify:
                mPhone = et_phone.getText().toString().trim();
                String imgCode = et_imgCode.getText().toString().trim();
                if (TextUtils.isEmpty(mPhone) || !RegexUtil.isChinaPhoneLegal(mPhone)) {
                    showToast(R.string.tips_phone);
                    return;
                }
                if (TextUtils.isEmpty(imgCode)) {
                    showToast("请输入图形验证码");
                    return;
                }
                // The selected state of tv_identify acts as a lock. It is set before the request
                // and cleared by showRegRepeat on failure or when the countdown ends, so taps
                // during a pending request or a countdown send nothing.
                if (!tv_identify.isSelected()) {
                    tv_identify.setSelected(true);
                    //发送验证码
                    showProgressDialog();
                    // The older request carries the image code and its id; the newer one sends
                    // only the phone and the "RESET" purpose.
                    if (!isNewAuthCode) {
                        mPresenter.sendAuthCode(mPhone, "RESET", imgCode, codeImgId);
                    } else {
                        mPresenter.sendNewAuthCode(mPhone, "RESET");
                    }
                }
                break;
            case R.id.iv_code_img:
                // Passes the current codeImgId, which is null if no image code has arrived yet.
                mPresenter.refreshCodeImg(codeImgId);
                break;
        }

    }

    private CountDownTimer mTimer;
    private String codeImgId;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the countdown from updating the label after the screen is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            tv_identify.setSelected(false);
            tv_identify.setText("获取验证码");
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_password;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.titleBar(R.id.tbar)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .statusBarDarkFont(true, 0.2f)//原理：如果当前设备支持状态栏字体变色，会设置状态栏字体为黑色，如果当前设备不支持状态栏字体变色，会使当前状态栏加上透明度，否则不执行透明度
                .init();
    }

    @Override
    public void showContent(String content) {
        showToast(content);
    }

    @Override
    public void showRegRepeat(String msg, int type) {
        showToast(msg);
        ThreadUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A type of 0 starts the countdown. Any other value releases the lock, restores
                // the label and cancels a running timer.
                if (type != 0) {
                    tv_identify.setSelected(false);
                    tv_identify.setText("获取验证码");
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                } else {
                    //开始倒计时
                    mTimer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            tv_identify.setText((millisUntilFinished / 1000) + "秒后重发");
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
    public void toLogin() {
        finish();
    }

    private boolean isNewAuthCode = false;

    @Override
    public void changeNewAuthCode(int status) {
        // Only status 501 switches to the newer send-code request; any other status switches back
        // to the image-code request.
        if (status == 501) {
            isNewAuthCode = true;
        } else {
            isNewAuthCode = false;
        }
    }

    @Override
    public void initImgCode(ImgCodeBean bean) {
        String codeImg = bean.getCodeImg();
        // codeImg holds Base64 image bytes. If the bytes don't decode, decodeByteArray returns
        // null, and the image view is cleared.
        byte[] decode = Base64.decode(codeImg, Base64.DEFAULT);
        final Bitmap bm = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        runOnUiThread(() -> {
            iv_identify.setImageBitmap(bm);
            // The id is updated on the UI thread together with the image, so a refresh or a send
            // uses the id of the image currently shown.
            codeImgId = bean.getCodeImgId();
        });
    }
}
