/*
 * Shows a vehicle's electronic fence on an AMap map: a car marker at the fence centre, a circle of
 * the fence radius while the fence is enabled, and an info window whose switch turns the fence on
 * or off. onInit picks the VIN and starts the map. Once the map has loaded, init's listener draws
 * a default marker and asks EFencePresenter for the fence or the vehicle list. Presenter answers
 * arrive through the EFenceView callbacks, which update latLng, radius, mRadius and mControlType
 * on the UI thread and redraw. A confirmed delete resets the page to its empty state.
 */
package com.quarero.newRetail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.event.LoginEvent;
import com.quarero.app.common.ui.dialog.ClickCallback;
import com.quarero.app.common.ui.dialog.ReLoginDialog;
import com.quarero.app.common.utils.ToastUtils;
import com.quarero.newRetail.R;
import com.quarero.newRetail.blue.tima_dialog.TipDialog;
import com.quarero.newRetail.blue.tima_dialog.TipType;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.model.EFenceResponse;
import com.quarero.newRetail.model.LocationResponse;
import com.quarero.newRetail.presenter.EFencePresenter;
import com.quarero.newRetail.utils.AMapTool;
import com.quarero.newRetail.utils.ThreadUtil;
import com.quarero.newRetail.utils.dialog.ProgressDialogUtil;
import com.quarero.newRetail.viewfeatures.EFenceView;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class MapElectronicFenceActivity extends BaseRxActivity<EFencePresenter> implements AMap.InfoWindowAdapter, EFenceView{

    @BindView(R.id.rl_back)
    LinearLayout rlBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.map)
    MapView mapView;
    @BindView(R.id.tv_e_new)
    TextView tvEFenceNew;
    @BindView(R.id.lly_fence_new)
    LinearLayout llyFenceNew;
    @BindView(R.id.rll_no_data)
    RelativeLayout rllNoData;
    @BindView(R.id.rll_e_new)
    RelativeLayout rlyENew;
    @BindView(R.id.btn_delete)
    TextView btnDelete;
    @BindView(R.id.map_op_layout)
    ViewGroup mapOpLayout;

    /**
     * Labels of the info-window switch: CONTROL_TYPE_ON is shown while the fence is off
     * (mControlType 0) and CONTROL_TYPE_OFF while it is on; the click handler reads the label back
     * to decide which state to request.
     */
    private static final  String CONTROL_TYPE_ON = "点击开启";
    private static final  String CONTROL_TYPE_OFF = "点击关闭";
    /**
     * Text of tvEFenceNew that makes a click on rll_e_new open the settings screen instead of the
     * delete prompt; onDeleteEFence sets it.
     */
    private static final  String NEW_TYPE = "去设置";

    /**
     * Marker and fence centre; these fixed coordinates are used until a fence response supplies
     * the vehicle's lat and lon.
     */
    private LatLng latLng = new LatLng(31.169647, 121.407332);
    private Marker mMarkerCar;
    private Circle mCircleCar;
    private AMap aMap;

    private String customerType;
    private String vin;
    private EFenceResponse mEFenceResponse;
    private TextView tvControl;
    /**
     * Fence switch state: 0 means off and no circle is drawn, and any other value means on.
     */
    private int mControlType;
    /**
     * Circle radius in metres, taken from radius in kilometres times 1000.
     */
    private double mRadius;
    /**
     * Radius as received, in kilometres; it is null until a fence is loaded and again after a
     * delete, and while null getInfoWindow returns no window.
     */
    private String radius;

    @OnClick({R.id.rl_back, R.id.rll_e_new, R.id.btn_delete,
    R.id.map_location_me, R.id.map_location_car,
    R.id.map_location_plus, R.id.map_location_less})
    public void onViewClick(View v){
        // The default vehicle's VIN may have come with the vehicle list after onInit.
        if (!"2".equals(customerType)) vin = Config.getVin();
        switch (v.getId()){
            case R.id.lly_fence_new:
                MapEFenceSettingActivity.actionStart(this, customerType, vin);
                break;
            // rll_e_new does two jobs, chosen by its current text: NEW_TYPE opens the settings
            // screen, and any other text asks to delete the fence.
            case R.id.rll_e_new:
                String newText = tvEFenceNew.getText().toString();
                if (NEW_TYPE.equals(newText)) {
                    MapEFenceSettingActivity.actionStart(this, customerType, vin);
                } else {
                    meyDeleteEFence();
                }
                break;
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_delete:
                meyDeleteEFence();
                break;
            // The four map_location_* buttons land here and are passed to AMapTool along with
            // their view id.
            default:
                AMapTool.handleMapOptionsClick(aMap, v.getId());
                break;
        }
    }

    /**
     * Starts the screen without extras, so customerType stays null and onInit takes the VIN from
     * Config.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MapElectronicFenceActivity.class);
        context.startActivity(intent);
    }

    /**
     * 删除电子围栏ALERT
     */
    private void meyDeleteEFence() {
        // Only a positive answer sends deleteEFence for the current vin; the progress dialog it
        // opens is closed by onDeleteEFence or showContent.
        new TipDialog.Builder(this)
                .setMessage("是否要删除电子围栏？")
                .setMultiple(false)
                .setType(TipType.TIP_TYPE6)
                .setCanceledOnTouchOutside(true)
                .setOnPositiveListener(new TipDialog.OnConfirmListener() {
                    @Override
                    public void confirm(TipDialog dialog) {
                        mPresenter.deleteEFence(vin);
                        dialog.dismiss();
                        showProgressDialog();
                    }
                })
                .build()
                .show();
    }


    @Override
    public void showProgressDialog() {
        ProgressDialogUtil.showProgressDialog(this);
    }

    @Override
    public void dismissProgressDialog() {
        ProgressDialogUtil.dismissProgressDialog(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_map_e_fence;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.titleBar(R.id.tbar)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    protected void onInit(@Nullable Bundle savedInstanceState) {
        tvTitle.setText("电子围栏");
        // MapView must receive onCreate with the saved state before getMap; the lifecycle
        // overrides below forward resume, pause, save and destroy to it as the AMap SDK requires.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // customerType "2" takes the VIN from the intent extras; any other value, including null,
        // uses Config's current VIN.
        customerType = getIntent().getStringExtra("customerType");
        if (customerType != null && customerType.equals("2")){
            vin = getIntent().getStringExtra("vin");
        } else {
            vin = Config.getVin();
        }
        // The dialog opened here is closed by a presenter callback such as onQueryEFence or
        // showContent.
        showProgressDialog();
        init();
    }

    @Override
    protected EFencePresenter bindPresenter() {
        return new EFencePresenter(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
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

    private void init() {
        AMapTool.moveCameraDefault(aMap);
        AMapTool.updateUiSettings(aMap);
        // Requests wait until the map has loaded, so the marker and later the circle are drawn on
        // a ready map; customerType "2" queries the fence by VIN directly, while any other type
        // requests the vehicle list with identifiers from Config.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                Timber.w("onMapLoaded: ");
                drawCarMarker();
                if (customerType != null && customerType.equals("2")){
                    mPresenter.qureyEFence(vin);
                } else {
                    mPresenter.getVehicleList(Config.getNo(), Config.getTspId(), Config.getUid3A(), Config.getMobile());
                }
            }
        });
        // Makes getInfoWindow supply the bubble shown for markers on this map.
        aMap.setInfoWindowAdapter(this);
        AMapTool.setMyLocation(aMap, this);
    }

    private void drawCarMarker() {
        // Centres on latLng at zoom level 5, then replaces any earlier marker so only one car
        // marker is on the map.
        aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(5));
        if (mMarkerCar != null) {
            mMarkerCar.destroy();
        }
        mMarkerCar = AMapTool.createCarMarker(this, aMap, latLng);
    }

    private void drawCarEfence() {
        // The previous circle is removed first, so a redraw after a switch or a new response does
        // not leave two circles.
        dissCarEfence();
        // Drawn while the fence is on; onEFenceSwitch(0) takes it away.
        if (mControlType != 0) {
            mCircleCar = aMap.addCircle(new CircleOptions().center(latLng).radius(mRadius)
                    .strokeColor(getResources().getColor(R.color.fence_stroke))
                    .fillColor(getResources().getColor(R.color.fence_fill)));
        }
    }

    /**
     * 清除电子围栏
     */
    private void dissCarEfence() {
        if (mCircleCar != null) {
            mCircleCar.remove();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for this request code that carries data holds the fence saved on the settings
        // screen, and it is applied the same way as in onQueryEFence.
        if (requestCode == 0x301 && data != null) {
            mEFenceResponse = (EFenceResponse) data.getSerializableExtra("result");
            // Example: radius "1.5" becomes mRadius 1500.0 metres below and shows as "1.5KM" in
            // the info window; a non-numeric value makes parseDouble throw NumberFormatException.
            radius = mEFenceResponse.getData().getRadius();
            mControlType = mEFenceResponse.getData().getEnabled();
            // A fence now exists, so the empty-state views are hidden and the delete button and
            // map controls are shown.
            rllNoData.setVisibility(View.GONE);
            rlyENew.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
            mapOpLayout.setVisibility(View.VISIBLE);
            // 获取围栏半径米
            mRadius = Double.parseDouble(radius) * 1000;
            // 获取车辆经纬度
            double lat = Double.parseDouble(mEFenceResponse.getData().getLat());
            double lon = Double.parseDouble(mEFenceResponse.getData().getLon());
            // The marker and the circle both use this point as their centre.
            latLng = new LatLng(lat, lon);
            drawCarMarker();
            drawCarEfence();
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // 围栏气泡窗
        // No fence yet (or no more): no fence window, so no switch for a fence that does not exist.
        if (radius == null) return null;
        // A new view is inflated on each request and tvControl is pointed at its switch label,
        // which onEFenceSwitch later rewrites.
        View rootView = LayoutInflater.from(this).inflate(R.layout.layout_efence_info_window, null);
        tvControl = (TextView) rootView.findViewById(R.id.tv_info_control);
        TextView tvRadius = (TextView) rootView.findViewById(R.id.tv_info_radius);
        tvRadius.setText(radius + "KM");
        if (mControlType == 0) {
            tvControl.setText(CONTROL_TYPE_ON);
        } else {
            tvControl.setText(CONTROL_TYPE_OFF);

        }
        tvControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label decides the request: CONTROL_TYPE_OFF (fence on) sends 0 and any other
                // label sends 1; mControlType changes only when onEFenceSwitch confirms.
                int controlType = CONTROL_TYPE_OFF.
                        equals(tvControl.getText().toString()) ? 0 : 1;
                showProgressDialog();
                mPresenter.setEFenceSwitch(vin, controlType);
            }
        });
        return rootView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void showContent(int code, final String msg) {
        dismissProgressDialog();
        // The offline code replaces the message with a re-login dialog, whose positive button
        // posts a sticky LoginEvent(false) and opens LoginActivity.
        if (code == Config.HTTP_OFF_LINE_CODE) {
            // Answers come on the network's thread; the dialog needs the main one.
            ThreadUtil.runOnUIThread(() -> new ReLoginDialog(MapElectronicFenceActivity.this).show(new ClickCallback() {
                @Override
                public void clickPositiveBtn() {
                    EventBus.getDefault().postSticky(new LoginEvent(false));
                    startActivity(new Intent(MapElectronicFenceActivity.this, LoginActivity.class));
                }
            }));
            return ;
        } else {
            ThreadUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // The one message compared here is not toasted; every other message is.
                    if (!"数据不存在".equals(msg)) {
                        ToastUtils.showShort(msg);
                    }
                }
            });
        }
    }

    /**
     * This screen does nothing with location or new-fence answers.
     */
    @Override
    public void onVehicleLocation(LocationResponse vinInfoResponse) {

    }

    @Override
    public void onNewEFence() {

    }

    @Override
    public void onEFenceSwitch(final int controlType) {
        dismissProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The state is stored before redrawing because drawCarEfence reads mControlType; 0
                // removes the circle, and any other value redraws it at mRadius.
                mControlType = controlType;
                if (controlType == 0) {
                    dissCarEfence();
                    tvControl.setText(CONTROL_TYPE_ON);
                } else {
                    tvControl.setText(CONTROL_TYPE_OFF);
                    drawCarEfence();
                }
            }
        });


    }

    @Override
    public void onDeleteEFence() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // radius is cleared so markers no longer get a fence window, and the page goes
                // back to the state where tvEFenceNew shows NEW_TYPE and opens the settings
                // screen.
                dissCarEfence();
                radius = null;
                rllNoData.setVisibility(View.VISIBLE);
                tvEFenceNew.setText(NEW_TYPE);
                tvEFenceNew.setVisibility(View.VISIBLE);
                rlyENew.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.GONE);
                mapOpLayout.setVisibility(View.GONE);
            }
        });
        dismissProgressDialog();

    }

    @Override
    public void onQueryEFence(final EFenceResponse response) {
        dismissProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!"2".equals(customerType)) vin = Config.getVin();
                mEFenceResponse = response;
                radius = mEFenceResponse.getData().getRadius();
                rllNoData.setVisibility(View.GONE);
                rlyENew.setVisibility(View.GONE);
                btnDelete.setVisibility(View.VISIBLE);
                mapOpLayout.setVisibility(View.VISIBLE);
                // 获取围栏半径米
                mRadius = Double.parseDouble(radius) * 1000;
                // 获取车辆经纬度
                double lat = Double.parseDouble(mEFenceResponse.getData().getLat());
                double lon = Double.parseDouble(mEFenceResponse.getData().getLon());
                latLng = new LatLng(lat, lon);
                // The marker is redrawn at the fence centre first, then mControlType is set so
                // drawCarEfence can decide whether to add the circle.
                drawCarMarker();
                mControlType = mEFenceResponse.getData().getEnabled();
                drawCarEfence();
            }
        });
    }

}
