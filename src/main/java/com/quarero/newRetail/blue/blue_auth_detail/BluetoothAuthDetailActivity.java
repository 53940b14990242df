/*
 * Shows one vehicle share record and, depending on the integer "status" extra, either displays it
 * read-only, offers to revoke it, or collects a phone number, a car and a start/end time for a new
 * share. onInit chooses the mode and fills the views, and every tap comes through onViewClicked.
 * The car comes from the "vin" extra or from the car-selection screen via onActivityResult, and
 * both paths write carData. share and revoke pass the gathered values to the presenter, whose
 * callbacks post their UI work with runOnUiThread.
 */
package com.quarero.newRetail.blue.blue_auth_detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.utils.KeyboardUtils;
import com.quarero.newRetail.R;
import com.quarero.newRetail.blue.bean.BlueAuthResponse;
import com.quarero.newRetail.blue.tima_dialog.TipDialog;
import com.quarero.newRetail.blue.tima_dialog.TipType;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.model.VehicleInfo;
import com.quarero.newRetail.utils.TimeUtil;
import com.quarero.newRetail.utils.dialog.ProgressDialogUtil;

import java.util.Date;

import timber.log.Timber;

@Route(path = "/new_retail/BluetoothAuthDetailActivity")
public class BluetoothAuthDetailActivity extends BaseRxActivity<BluetoothAuthDetailPresenter>
        implements BluetoothAuthDetailView {

    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.tvPhone)
    EditText tvPhone;
    @BindView(R.id.tv_car_num)
    TextView tvCarNum;
    @BindView(R.id.tv_car_detail)
    TextView tvCarDetail;
    @BindView(R.id.btn_select_car)
    View btnSelectCar;
    @BindView(R.id.btn_select_time_start)
    TextView btnSelectTimeStart;
    @BindView(R.id.btn_select_time_end)
    TextView btnSelectTimeEnd;
    @BindView(R.id.btn_sure_auth)
    TextView btnSureAuth;
    @BindView(R.id.v_all)
    View vAll;
    @BindView(R.id.tv_car_detail_vin)
    TextView tvVin;
    @BindView(R.id.layout_car_vin)
    View layoutVin;

    /**
     * Mode read from the "status" extra, 4 when the extra is absent. onInit has special handling
     * only for 0, 1 and 3, and onViewClicked acts on the confirm button only for 0 and 3.
     */
    int status;
    /**
     * Parcelable record loaded only when status is below 3, so it stays null in modes 3 and 4;
     * revoke reads its uuid.
     */
    BlueAuthResponse.DataBean data;

    /**
     * Both pickers are built only in mode 3 by initSelectTime and stay null otherwise, which is
     * why the click handlers check them before calling show().
     */
    TimePickerView startPicker;
    TimePickerView endPicker;

    /**
     * Hold strings produced by TimeUtil.bluePickedDate2String. Empty means not chosen yet, and
     * share stops until both are set.
     */
    String startTime = "";
    String endTime = "";
    /**
     * Car to share, set by onActivityResult or by updateVehicleInfo(String); it is null when the
     * VIN lookup finds nothing.
     */
    VehicleInfo carData = null;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_bluetooth_auth_details_x;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // ADJUST_PAN makes the soft keyboard pan the window over the phone field instead of
        // resizing the layout.
        mImmersionBar.statusBarDarkFont(true, 0.2f)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .init();
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        status = getIntent().getIntExtra("status", 4);
        Timber.i("status=" + status);
        // Only statuses 0 to 2 carry a record. For 3 and the default 4, data remains null.
        if (status < 3) {
            data = getIntent().getParcelableExtra("data");
        }
        String vin = null;
        switch (status) {
            // There is no break here, so mode 0 relabels the button and then runs the mode 1 code
            // that fills the time labels.
            case 0:
                btnSureAuth.setText("收回授权");
            case 1:
                // The status check keeps the button visible for mode 0, where it triggers revoke,
                // and hides it for mode 1.
                if (status != 0) btnSureAuth.setVisibility(View.GONE);
                if (data != null) {
                    long start = data.getStartTime();
                    // A zero timestamp counts as unset, so the label keeps its layout default.
                    if (start != 0L)
                        btnSelectTimeStart.setText(TimeUtil.blueDate2String(new Date(start)));
                    long end = data.getEndTime();
                    if (end != 0L) btnSelectTimeEnd.setText(TimeUtil.blueDate2String(new Date(end)));
                }
                break;
            case 3:
                // Mode 3 hides vAll, builds the pickers and takes an optional preselected VIN.
                vAll.setVisibility(View.GONE);
                initSelectTime();
                vin = getIntent().getStringExtra("vin");
                break;
        }
        // This runs for every status, so mode 2, which has no case in the switch, still shows the
        // record here.
        if (data != null) {
            Timber.i(data.toString());
            tvPhone.setText(data.getSecondPhone());
            tvCarNum.setText(data.getVehiclePlate());
            tvCarDetail.setText(data.getVehicleModel());
            tvVin.setText(data.getVin());
            layoutVin.setVisibility(View.VISIBLE);
        } else {
            layoutVin.setVisibility(View.GONE);
        }
        // This comes last so that a known VIN overwrites the car labels and sets carData, while an
        // unknown one still shows the raw VIN.
        if (!TextUtils.isEmpty(vin)) updateVehicleInfo(vin);
    }

    private void initSelectTime() {
        // Submitting the start picker opens the end picker at once, so a range is picked in two
        // steps. The six flags enable year through minute and leave seconds off.
        startPicker = new TimePickerBuilder(BluetoothAuthDetailActivity.this,
                new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        BluetoothAuthDetailActivity.this.startTime =
                                TimeUtil.bluePickedDate2String(date);
                        btnSelectTimeStart.setText(startTime);
                        endPicker.show();
                    }
                }).setSubmitText("下一步").setType(new boolean[]{true, true, true, true,
                true, false}).build();


        endPicker = new TimePickerBuilder(BluetoothAuthDetailActivity.this,
                new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        BluetoothAuthDetailActivity.this.endTime =
                                TimeUtil.bluePickedDate2String(date);
                        btnSelectTimeEnd.setText(endTime);
                    }
                }).setType(new boolean[]{true, true, true, true, true,
                false}).build();
    }

    @Override
    protected BluetoothAuthDetailPresenter bindPresenter() {
        return new BluetoothAuthDetailPresenter(this, this);
    }

    @Override
    public void onReceiveData2Api(Object data, boolean isSuccess) {

    }

    /**
     * Each picker has two ids, a label and a separate button, and both open the same picker.
     * Outside mode 3 the pickers are null and these taps do nothing.
     */
    @OnClick({R.id.btn_back, R.id.btn_select_car, R.id.btn_select_time_start,
            R.id.btn_select_time_end, R.id.btn_sure_auth, R.id.btn_start_time,
            R.id.btn_end_time})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_select_car:
                // The chosen car comes back through onActivityResult under BLUE_REQUEST_CODE.
                ARouter.getInstance().build("/new_retail/BluetoothSelectCarActivity")
                        .navigation(this, BLUE_REQUEST_CODE);
                break;
            case R.id.btn_start_time:
            case R.id.btn_select_time_start:
                KeyboardUtils.hideSoftInput(this);
                if (startPicker != null) startPicker.show();
                break;
            case R.id.btn_end_time:
            case R.id.btn_select_time_end:
                KeyboardUtils.hideSoftInput(this);
                if (endPicker != null) endPicker.show();
                break;
            case R.id.btn_sure_auth:
                // In other modes the confirm button does nothing. In mode 1 it is hidden anyway.
                if (status == 3) share();
                else if (status == 0) revoke();
                break;
        }
    }

    private void share() {
        String phone = tvPhone.getText().toString().trim();
        // The only check is a trimmed length of at least 11 characters, so "12345678901" passes
        // and so would a 12-character entry.
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            show("请先填写手机号");
            return;
        }
        // carData is set by the car-selection result, or by the "vin" extra when it names a known
        // vehicle.
        if (carData == null) {
            show("请先选车");
            return;
        }
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            show("请选择时间");
            return;
        }
        // The strings are turned back into longs by the TimeUtil counterpart of the formatter that
        // produced them.
        long start = TimeUtil.bluePickedDate2Long(startTime);
        long end = TimeUtil.bluePickedDate2Long(endTime);
        mPresenter.shareData(carData.getVin(), start, end, phone, getClass().getSimpleName());
    }

    private void revoke() {
        // The revoke request is sent only after the user confirms in the TipDialog. Tapping
        // outside closes the dialog without sending anything.
        new TipDialog.Builder(this)
                .setMessage(" 确定要收回车辆授权吗？ ")
                .setMultiple(false)
                .setType(TipType.TIP_TYPE6)
                .setCanceledOnTouchOutside(true)
                .setOnPositiveListener(new TipDialog.OnConfirmListener() {
                    @Override
                    public void confirm(TipDialog dialog) {
                        // Uses the uuid of the record loaded in onInit.
                        mPresenter.revokeData(data.getUuid(), getClass().getSimpleName());
                        dialog.dismiss();
                    }
                })
                .build().show();
    }

    @Override
    public void revokeSuccess(String msg) {
        // runOnUiThread lets this callback, and the ones below, work whichever thread the
        // presenter calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void show(final String msg) {
        // Null or empty messages are dropped without a toast.
        if (!TextUtils.isEmpty(msg))
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(getString(R.string.error_view_loading));
            }
        });
    }

    @Override
    public void showProgressDialog(String msg) {
        ProgressDialogUtil.showProgressDialog(this, msg, true);
    }

    @Override
    public void dismissProgressDialog() {
        ProgressDialogUtil.dismissProgressDialog(this);
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }


    /**
     * Shared by the navigation call and onActivityResult. Any other request code, or a result
     * other than OK, leaves carData unchanged.
     */
    private final int BLUE_REQUEST_CODE = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.i("resultCode=" + resultCode + ",requestCode=" + requestCode);
        if (resultCode == Activity.RESULT_OK && requestCode == BLUE_REQUEST_CODE) {
            // The selection screen returns the VehicleInfo as a Serializable under "carData".
            carData = (VehicleInfo) data.getSerializableExtra("carData");
            updateVehicleInfo(carData);
        }
    }

    /**
     * Looks the VIN up in the locally known vehicles; a known one becomes the car to share. If it
     * is unknown, the raw VIN is still shown with blank plate and model.
     */
    private void updateVehicleInfo(String vin) {
        VehicleInfo car = Config.getVehicleInfo(vin);
        // carData is overwritten even when the lookup returns null, which clears any earlier
        // choice.
        carData = car;
        this.updateVehicleInfo(car);
        if (car == null && !TextUtils.isEmpty(vin)) {
            tvVin.setText(vin);
            layoutVin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null car leaves every label untouched. Otherwise plate, series and VIN replace what onInit
     * wrote.
     */
    private void updateVehicleInfo(VehicleInfo carData) {
        if (carData != null) {
            Timber.i("carData=" + carData.toString());
            tvCarNum.setText(carData.getPlateLicenseNo());
            tvCarDetail.setText(carData.getSeriesName());
            tvVin.setText(carData.getVin());
            layoutVin.setVisibility(View.VISIBLE);
        }
    }
}
