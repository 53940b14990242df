/*
 * Shows one switch that turns track recording on or off for the vehicle whose vin comes from
 * Config.getVin(). On init it reads truck type and customer type from the launching intent and
 * asks the presenter for the current switch state. A user toggle sends a set request with 1 for on
 * or 0 for off. Results come back through onTrackSwitch, which sets or reverts the switch. Errors
 * come through showContent, which either offers a relogin or shows a toast. A progress dialog is
 * shown before each presenter call and dismissed in both callbacks.
 */
package com.quarero.newRetail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.event.LoginEvent;
import com.quarero.app.common.ui.dialog.ClickCallback;
import com.quarero.app.common.ui.dialog.ReLoginDialog;
import com.quarero.app.common.utils.ToastUtils;
import com.quarero.newRetail.R;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.model.TrackResponse;
import com.quarero.newRetail.presenter.CarTrackPresenter;
import com.quarero.newRetail.utils.ThreadUtil;
import com.quarero.newRetail.viewfeatures.CarTrackView;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述: 轨迹设置
 */
public class TrackSettingActivity extends BaseRxActivity<CarTrackPresenter> implements CarTrackView {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.sw_setting)
    SwitchCompat swSetting;
    private String customerType;//客户类型
    private String truckTypeId;//车辆类型ID
    /**
     * Both method types are passed to the presenter and come back in onTrackSwitch, where they
     * tell a query result apart from a set result.
     */
    private static final String Method_Type_SET = "set";
    private static final String Method_Type_Query = "query";

    /**
     * The intent carries no extras, so truckTypeId and customerType stay null when the screen is
     * opened this way.
     */
    public static void actionStart(Context mContext) {
        Intent intent = new Intent(mContext, TrackSettingActivity.class);
        mContext.startActivity(intent);
    }

    @OnClick({R.id.rl_back, R.id.sw_setting})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            // The switch does its work in its checked-change listener, so the click case does
            // nothing.
            case R.id.sw_setting:
                break;
        }

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_map_car_track_setting;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.titleBar(R.id.tbar).keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        tvTitle.setText("轨迹设置");
        Intent intent = getIntent();
        if (intent != null) {
            truckTypeId = intent.getStringExtra("truckTypeId");
            customerType = intent.getStringExtra("customerType");
        }
        swSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a toggle made by the user's press sends a request. When onTrackSwitch calls
                // setChecked, isPressed is false and the listener returns here, so restoring the
                // switch does not trigger a new set.
                if (!buttonView.isPressed()) {
                    return;
                }
                // If the vin check fails, no request is sent and no progress dialog appears.
                if (!Config.checkingVin(TrackSettingActivity.this))
                    return;
                showProgressDialog();
                // TRACK picks the switch to change, and the checked state maps to 1 or 0.
                mPresenter.setTrackSwitch(Method_Type_SET, Config.getVin(), "TRACK", isChecked ? 1 : 0,
                        truckTypeId,customerType);
            }
        });
        // The initial state is loaded by a query; if the vin check fails, the switch keeps
        // whatever state the layout gave it.
        if (!Config.checkingVin(TrackSettingActivity.this))
            return;
        showProgressDialog();
        mPresenter.queryTrackSwitch(Method_Type_Query, Config.getVin());
    }

    @Override
    protected CarTrackPresenter bindPresenter() {
        return new CarTrackPresenter(this, this);
    }

    @Override
    public void showContent(int code, final String errmsg) {
        dismissProgressDialog();
        // The offline code opens a relogin dialog instead of a toast. Confirming it posts a sticky
        // LoginEvent(false) and then opens LoginActivity.
        if (code == Config.HTTP_OFF_LINE_CODE) {
            new ReLoginDialog(TrackSettingActivity.this).show(new ClickCallback() {
                @Override
                public void clickPositiveBtn() {
                    EventBus.getDefault().postSticky(new LoginEvent(false));
                    startActivity(new Intent(TrackSettingActivity.this, LoginActivity.class));
                }
            });
            return;
        }
        // The toast is posted to the UI thread, and a null or empty message shows nothing.
        ThreadUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(errmsg))
                    ToastUtils.showShort(errmsg);
            }
        });
    }

    @Override
    public void onTrackSwitch(final String methodType, final int switchType, final boolean state) {
        dismissProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For a query, state means the query succeeded. Only then is the switch updated:
                // checked when switchType is 1, unchecked for any other value.
                if (Method_Type_Query.equals(methodType)) {
                    if (state) {
                        swSetting.setChecked(switchType == 1); //开
                    }
                } else {
                    // 设置失败时还原开关状态
                    if (!state) {
                        // After a failed set, the switch is flipped back: a failed turn-on (1)
                        // unchecks it and any other value checks it. Because setChecked is not a
                        // press, the listener does not send the request again.
                        if (switchType == 1)//开
                            swSetting.setChecked(false);
                        else
                            swSetting.setChecked(true);
                    }
                }
            }
        });
    }

    @Override
    public void onTrackResponse(TrackResponse data) {

    }
}
