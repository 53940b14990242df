/*
 * Device-binding screen for the mobile number held in Config.mobile. It shows the number masked,
 * lets the user request an SMS code and submit it, and sends both requests through LoginPresenter
 * with the type "DEVICE". The presenter answers through the LoginFeature callbacks: showCodeToast
 * starts the 60-second resend countdown, and toHomePage opens MainActivity and closes this screen.
 * The title-bar back view is hidden.
 */
package com.quarero.newRetail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quarero.app.common.utils.ClickUtils;
import com.quarero.newRetail.R;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.presenter.LoginPresenter;
import com.quarero.newRetail.utils.CustomCountDownTimer;
import com.quarero.newRetail.utils.ThreadUtil;
import com.quarero.newRetail.viewfeatures.LoginFeature;

public class BindDeviceActivity extends BaseActivity implements View.OnClickListener, LoginFeature{

    TextView tvBind;
    TextView tvBindMobile;
    EditText etCode;
    TextView tvGetCode;

    private CountDownTimer countDownTimer;
    private LoginPresenter mLoginPresenter;
    private String phone;


    public static void start(Context context) {
        Intent intent = new Intent(context, BindDeviceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginPresenter = new LoginPresenter(this);
        setTitleName("设备绑定");
        // This uses mTv_right without a null check, so the layout must contain tv_right.
        mTv_right.setVisibility(View.VISIBLE);
        mTv_right.setText("确定");
        rl_back.setVisibility(View.GONE);
        tvBind = (TextView) findViewById(R.id.tv_right_text);
        tvBindMobile = (TextView) findViewById(R.id.tv_bind_mobile);
        etCode = (EditText) findViewById(R.id.et_code);
        tvGetCode = (TextView) findViewById(R.id.tv_getmsgcode);
        phone = Config.mobile;
        // 60000 ms in 1000 ms steps gives sixty ticks before the code button can be used again.
        countDownTimer = new CustomCountDownTimer(60000, 1000, tvGetCode, this);
        // Config.mobile must be non-null and at least 7 characters long, or substring throws. For
        // example, 12345678901 is shown as 123****8901.
        String text = phone.substring(0, 3) + "****" + phone.substring(7);
        tvBindMobile.setText(text);
        tvGetCode.setOnClickListener(this);
        tvBind.setOnClickListener(this);
        mTv_right.setOnClickListener(this);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_bind_device;
    }

    @Override
    protected void onDestroy() {
        // The timer is set to null, not just cancelled, so a late showCodeToast sees null and
        // returns without touching a destroyed view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The in-layout text button and the title-bar button both submit the code.
            case R.id.tv_right_text:
            case R.id.tv_right:
                // Rapid repeat taps are dropped so a single tap cannot send two bind requests.
                if (ClickUtils.isFastClick()) {
                    return;
                }

                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                    return;
                }

                showProgressDialog();
                // The progress dialog shown above stays up until the presenter calls back, for
                // example toHomePage, which dismisses it. The last three arguments are sent as
                // empty strings.
                mLoginPresenter.bindDevice(phone, "DEVICE", code, "", "", "");
                break;
            case R.id.tv_getmsgcode:
                if (ClickUtils.isFastClick()) {
                    return;
                }
                showProgressDialog();
                // On success the presenter calls showCodeToast, which starts the countdown.
                mLoginPresenter.sendAuthCode(phone, "DEVICE");
                break;
        }
    }

    @Override
    public void showCodeToast() {
        ThreadUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The screen may have closed before the reply came: onDestroy dropped the timer.
                if (countDownTimer == null) {
                    return;
                }
                countDownTimer.start();
                // The button stays unclickable and selected while the countdown runs.
                tvGetCode.setClickable(false);
                tvGetCode.setSelected(true);
            }
        });
    }

    @Override
    public void toBindDevice() {

    }


    @Override
    public void toBindPhone(String openId, String type) {

    }

    @Override
    public void showProgressDialogNoCharacter() {

    }

    @Override
    public void toHomePage() {
        // The dialog is dismissed before navigating so it does not leak with the finishing
        // activity.
        dismissProgressDialog();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
