/*
 * Lets the user place an electronic fence around the car and save it. onInit asks EFencePresenter
 * for the car's location, onVehicleLocation puts the centre there, and any tap on the map moves
 * it. save checks the centre and radius and sends newEFence. onNewEFence then queries the fence
 * back, and onQueryEFence returns that response to the caller and closes the screen. Errors end in
 * showContent, which dismisses the progress dialog and shows a dialog or toast.
 */
package com.quarero.newRetail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.event.LoginEvent;
import com.quarero.app.common.ui.dialog.ReLoginDialog;
import com.quarero.app.common.utils.ToastUtils;
import com.quarero.newRetail.R;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.model.EFenceResponse;
import com.quarero.newRetail.model.LocationResponse;
import com.quarero.newRetail.presenter.EFencePresenter;
import com.quarero.newRetail.utils.AMapTool;
import com.quarero.newRetail.utils.ThreadUtil;
import com.quarero.newRetail.viewfeatures.EFenceView;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * 设置电子围栏: the fence's centre is the car's position (a tap on the map moves it), its radius
 * typed in km. The saved fence goes back to the fence screen as "result" (request 0x301).
 */
public class MapEFenceSettingActivity extends BaseRxActivity<EFencePresenter> implements EFenceView {
    /**
     * Used by actionStart; the caller matches it in its onActivityResult.
     */
    private static final int REQUEST_CODE = 0x301;

    private MapView mapView;
    private AMap aMap;
    private TextView tvCenter;
    private EditText etRadius;
    /**
     * At most one marker exists, because setCenter destroys the old one before adding the next.
     */
    private Marker mMarker;
    /**
     * Null until the location answer or a map tap sets it; save refuses to send while it is null.
     */
    private LatLng mCenter;
    /**
     * Read from the intent once and reused for the save and for the query that follows it.
     */
    private String vin;

    public static void actionStart(Activity activity, String customerType, String vin) {
        activity.startActivityForResult(new Intent(activity, MapEFenceSettingActivity.class)
                .putExtra("customerType", customerType).putExtra("vin", vin), REQUEST_CODE);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_map_efence_setting;
    }

    @Override
    protected EFencePresenter bindPresenter() {
        return new EFencePresenter(this, this);
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_title)).setText("设置电子围栏");
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
        tvCenter = findViewById(R.id.tv_fence_center);
        etRadius = findViewById(R.id.et_radius);
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMapClickListener(this::setCenter);
        vin = getIntent().getStringExtra("vin");
        // The progress dialog stays up until onVehicleLocation or showContent dismisses it.
        showProgressDialog();
        mPresenter.getCarLocation(this, vin, getIntent().getStringExtra("customerType"));
    }

    /**
     * Called from the location answer and from every map tap, so both move the same centre.
     */
    private void setCenter(LatLng center) {
        mCenter = center;
        if (mMarker != null) {
            mMarker.destroy();
        }
        mMarker = AMapTool.createCarMarker(this, aMap, center);
        // Zoom 13 is set with every move, so each centre change also resets the zoom.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 13));
        // Locale.ROOT keeps the decimal point a dot on any device; six places, so 31.2304 shows as
        // 31.230400.
        tvCenter.setText(String.format(Locale.ROOT, "围栏中心: %.6f, %.6f", center.latitude, center.longitude));
    }

    private void save() {
        String radius = etRadius.getText().toString().trim();
        if (mCenter == null) {
            ToastUtils.showShort("请先选择围栏中心");
        } else if (TextUtils.isEmpty(radius) || !(Double.parseDouble(radius) > 0)) {
            ToastUtils.showShort("请输入围栏半径");
        } else {
            showProgressDialog();
            // The coordinates become strings by concatenation, so 31.2304 gives "31.2304"; the
            // radius is sent trimmed but otherwise as typed.
            mPresenter.newEFence(vin, "0", mCenter.latitude + "", mCenter.longitude + "", radius);
        }
    }

    @Override
    public void onVehicleLocation(LocationResponse response) {
        dismissProgressDialog();
        LocationResponse.DataBean data = response.getData();
        // Without usable coordinates no centre is set, and the user must tap the map before
        // saving.
        if (data != null && !TextUtils.isEmpty(data.getLat()) && !TextUtils.isEmpty(data.getLon())) {
            setCenter(new LatLng(Double.parseDouble(data.getLat()), Double.parseDouble(data.getLon())));
        }
    }

    @Override
    public void onNewEFence() {
        // The progress dialog stays up through this second request; the caller receives the
        // queried fence, not the values typed here.
        mPresenter.qureyEFence(vin);
    }

    @Override
    public void onQueryEFence(EFenceResponse response) {
        // The dismissal, result and finish run on the UI thread, whichever thread the presenter
        // answers on.
        runOnUiThread(() -> {
            dismissProgressDialog();
            setResult(RESULT_OK, new Intent().putExtra("result", response));
            finish();
        });
    }

    @Override
    public void onEFenceSwitch(int controlType) {
    }

    @Override
    public void onDeleteEFence() {
    }

    @Override
    public void showContent(int code, String msg) {
        dismissProgressDialog();
        // The dialog and the toast are posted to the UI thread.
        ThreadUtil.runOnUIThread(() -> {
            if (code == Config.HTTP_OFF_LINE_CODE) {
                new ReLoginDialog(this).show(() -> {
                    EventBus.getDefault().postSticky(new LoginEvent(false));
                    startActivity(new Intent(this, LoginActivity.class));
                });
            } else if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showShort(msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
