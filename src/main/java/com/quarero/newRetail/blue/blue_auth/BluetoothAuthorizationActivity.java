/*
 * Shows the Bluetooth key authorizations for the user's vehicles in a list and routes to a detail
 * screen to view one or add a new one. The presenter is asked for data in onInit and again on
 * every later onResume; it answers through resData, show, showLoading and hideLoading, each of
 * which posts its UI work to the main thread. Each list row switches label visibility from the
 * item's status and shareStatus, and the click handler passes a matching status code to the detail
 * screen. The vin read from the launch intent is only forwarded when adding an authorization.
 */
package com.quarero.newRetail.blue.blue_auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.utils.ToastUtils;
import com.quarero.newRetail.R;
import com.quarero.newRetail.blue.bean.BlueAuthResponse;
import com.quarero.newRetail.utils.dialog.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/new_retail/BluetoothAuthorizationActivity")
public class BluetoothAuthorizationActivity extends BaseRxActivity<BluetoothAuthPresenter> implements BluetoothAuthView {

    @BindView(R.id.btn_back) ImageView btnBack;
    @BindView(R.id.rv_blue_auth) RecyclerView rvBlueAuth;
    @BindView(R.id.iv_blue_auth) ImageView ivBlueAuth;
    @BindView(R.id.tv_blue_auth) TextView tvBlueAuth;
    @BindView(R.id.btn_add_authorization) ConstraintLayout btnAddAuthorization;
    @BindView(R.id.layout_blue_auth_empty) View           emptyLayout;

    private static final String TAG = BluetoothAuthorizationActivity.class.getSimpleName();
    BaseQuickAdapter<BlueAuthResponse.DataBean, BaseViewHolder> adapter;
    List<BlueAuthResponse.DataBean> dataBeans;
    /**
     * Lets the first onResume, which follows onInit's own request, skip a duplicate load.
     */
    private boolean isFirst = false;
    private String vin;

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar
                .statusBarDarkFont(true, 0.2f).keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .init();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_bluetooth_authorization;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        dataBeans = new ArrayList<>();
        mPresenter.requestRvData(TAG);
        rvBlueAuth.setLayoutManager(new LinearLayoutManager(mContext));
        // setGone's second argument shows the view when true and removes it when false, so each
        // branch below shows one set of person labels and exactly one of the three state views.
        rvBlueAuth.setAdapter(adapter = new BaseQuickAdapter<BlueAuthResponse.DataBean, BaseViewHolder>(R.layout.item_activity_bluetooth_authorization, dataBeans) {
            @Override
            protected void convert(BaseViewHolder helper, BlueAuthResponse.DataBean item) {
                helper.setText(R.id.tv_car_no, item.getVehiclePlate());
                helper.setText(R.id.tv_car_auth_account, item.getUserCode());
                helper.setText(R.id.tv_car_model, item.getVehicleModel());
                // 未分享,或者分享失败
                if ("0".equals(item.getStatus())) {
                    helper.setGone(R.id.tv_car_authorized_person_title, true);
                    helper.setGone(R.id.tv_car_authorized_person, true);
                    helper.setGone(R.id.tv_car_authorized_state_title, true);
                    helper.setGone(R.id.tv_car_authorized_state, true);

                    helper.setGone(R.id.tv_car_authorization_person_title, false);
                    helper.setGone(R.id.tv_car_authorization_person, false);
                    helper.setText(R.id.tv_car_authorized_person, item.getSecondPhone());
                    // 已授权
                    if ("1".equals(item.getShareStatus())) {
                        helper.setGone(R.id.tv_car_authorized_state2, false);
                        helper.setGone(R.id.tv_car_authorized_state3, true);
                        helper.setGone(R.id.tv_car_authorized_state, false);
                    } else {
                        helper.setGone(R.id.tv_car_authorized_state2, false);
                        helper.setGone(R.id.tv_car_authorized_state3, false);
                        helper.setGone(R.id.tv_car_authorized_state, true);
                    }
                } else {
                    // 已分享
                    helper.setGone(R.id.tv_car_authorized_person_title, false);
                    helper.setGone(R.id.tv_car_authorized_person, false);
                    helper.setGone(R.id.tv_car_authorized_state, false);

                    helper.setGone(R.id.tv_car_authorization_person_title, true);
                    helper.setGone(R.id.tv_car_authorization_person, true);
                    helper.setText(R.id.tv_car_authorization_person, item.getPhone());
                    // 已授权
                    if ("1".equals(item.getShareStatus())) {
                        helper.setGone(R.id.tv_car_authorized_state2, false);
                        helper.setGone(R.id.tv_car_authorized_state3, true);
                        helper.setGone(R.id.tv_car_authorized_state, false);
                    } else {
                        helper.setGone(R.id.tv_car_authorized_state2, true);
                        helper.setGone(R.id.tv_car_authorized_state3, false);
                        helper.setGone(R.id.tv_car_authorized_state, false);
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BlueAuthResponse.DataBean dataBean = dataBeans.get(position);
                // Only status "1" maps to 1; every other value, even one rendered by the shared
                // branch above, is sent as 0.
                int status = 0;
                // 已分享
                if ("1".equals(dataBean.getStatus())) {
                    status = 1;
                }

                ARouter.getInstance().build("/new_retail/BluetoothAuthDetailActivity")
                        .withInt("status", status)
                        .withParcelable("data", dataBean)
                        .navigation();
            }
        });
        Intent intent = getIntent();
        // Stays null if the launcher gave no "vin" extra; it is only used by the add button.
        vin = intent.getStringExtra("vin");
    }

    @Override
    protected BluetoothAuthPresenter bindPresenter() {
        return new BluetoothAuthPresenter(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onInit already requested data, so the first resume just flips the flag; later resumes,
        // such as returning from the detail screen, reload the list so changes made there appear.
        if (!isFirst) {
            isFirst = true;
            return;
        }
        mPresenter.requestRvData(TAG);
    }

    @OnClick({R.id.btn_back, R.id.btn_add_authorization})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_add_authorization:
                // Status 3 tells the detail screen to create a new authorization for this vin
                // rather than show an existing one.
                ARouter.getInstance().build("/new_retail/BluetoothAuthDetailActivity")
                        .withInt("status", 3)
                        .withString("vin", vin)
                        .navigation();
                break;
        }
    }

    @Override
    public void onReceiveData2Api(Object apiTag, boolean needLogin) {

    }

    @Override
    public void resData(final BlueAuthResponse listBeans) {

        // The presenter may call back off the main thread, so the list and adapter are only
        // touched inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataBeans.clear();
                // A null response clears the list instead of keeping stale rows, which then brings
                // up the empty layout.
                if (listBeans != null) {
                    dataBeans.addAll(listBeans.getData());
                }
                adapter.notifyDataSetChanged();

                emptyLayout.setVisibility(dataBeans.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void show(final String message) {
        // Empty or null messages are dropped so no blank toast appears.
        if (TextUtils.isEmpty(message)) {

            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(message);
            }
        });
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil.showProgressDialog(BluetoothAuthorizationActivity.this, getString(R.string.data_loading_x), true);
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil.dismissProgressDialog(BluetoothAuthorizationActivity.this);
            }
        });
    }
}
