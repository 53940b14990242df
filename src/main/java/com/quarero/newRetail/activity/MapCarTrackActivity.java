/*
 * Shows one car's driving track on an AMap map. A tap on the date row opens DateSelectActivity.
 * Its result brings the chosen day, the text to show, and a start and end time; the times go with
 * the configured vin to CarTrackPresenter.queryTrack. The presenter answers either through
 * onTrackResponse, which replaces the drawn line and fits the camera to it, or through showContent
 * for errors. The MapView gets each lifecycle call forwarded, starting with onCreate in onInit.
 */
package com.quarero.newRetail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.event.LoginEvent;
import com.quarero.app.common.ui.dialog.ReLoginDialog;
import com.quarero.app.common.utils.ToastUtils;
import com.quarero.newRetail.R;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.model.LocationResponse;
import com.quarero.newRetail.model.TrackResponse;
import com.quarero.newRetail.presenter.CarTrackPresenter;
import com.quarero.newRetail.utils.AMapTool;
import com.quarero.newRetail.viewfeatures.CarTrackView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 行车轨迹: the car's track for a day's time range picked in DateSelectActivity, drawn as a line;
 * the title's right button opens the track recording setting.
 */
public class MapCarTrackActivity extends BaseRxActivity<CarTrackPresenter> implements CarTrackView {
    LinearLayout rlBack;
    TextView tvTitle;
    MapView mapView;
    ImageView ivRight;
    TextView tvTrackTime;
    LinearLayout llyLocationDate;
    LinearLayout llyLocationGuide;

    /**
     * Taken from mapView in onInit; every drawing call goes through it.
     */
    private AMap aMap;
    /**
     * The last chosen day, passed back to the picker so it opens on that day; null until the first
     * pick.
     */
    private Date mDate;
    /**
     * The single track line on the map, kept so that the next response can remove it before
     * drawing a new one.
     */
    private Polyline mTrackLine;

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, MapCarTrackActivity.class));
    }

    public static void actionStart(Context context, String customerType) {
        context.startActivity(new Intent(context, MapCarTrackActivity.class).putExtra("customerType", customerType));
    }

    /**
     * Dispatches taps by view id; any other id does nothing.
     */
    void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back) {
            finish();
        } else if (id == R.id.iv_right) {
            TrackSettingActivity.actionStart(this);
        } else if (id == R.id.lly_location_date) {
            DateSelectActivity.actionStart(this, mDate);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_map_car_track;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.titleBar(R.id.tbar).keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    protected CarTrackPresenter bindPresenter() {
        return new CarTrackPresenter(this, this);
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        tvTitle.setText("行车轨迹");
        // mapView.onCreate must run before getMap and before the other lifecycle forwards below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        AMapTool.moveCameraDefault(aMap);
        AMapTool.updateUiSettings(aMap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to a successful date pick that carries data; cancelling leaves the old track
        // and date in place.
        if (requestCode == DateSelectActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            mDate = (Date) data.getSerializableExtra("date");
            tvTrackTime.setText(data.getStringExtra("showDate"));
            // The date and label are updated before this check, so they change even when no vin is
            // set and nothing is queried.
            if (!Config.checkingVin(this)) return;
            showProgressDialog();
            mPresenter.queryTrack(Config.getVin(), (Date) data.getSerializableExtra("startDate"), (Date) data.getSerializableExtra("endDate"));
        }
    }

    @Override
    public void onTrackResponse(TrackResponse response) {
        dismissProgressDialog();
        // Removed before the empty check, so a range with no points leaves the map blank rather
        // than showing the previous track.
        if (mTrackLine != null) {
            mTrackLine.remove();
            mTrackLine = null;
        }
        List<LatLng> points = new ArrayList<>();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        if (response.getData() != null) {
            for (LocationResponse.DataBean point : response.getData()) {
                // Coordinates arrive as strings and are parsed here; each point also widens the
                // bounds.
                LatLng latLng = new LatLng(Double.parseDouble(point.getLat()), Double.parseDouble(point.getLon()));
                points.add(latLng);
                bounds.include(latLng);
            }
        }
        // Checked before bounds.build, so the bounds are only built once they hold at least one
        // point.
        if (points.isEmpty()) {
            ToastUtils.showShort("该时段无行车轨迹");
            return;
        }
        mTrackLine = aMap.addPolyline(new PolylineOptions().addAll(points).color(getResources().getColor(R.color.track_line)));
        // Moves without animation so that all points fit, with 100 px of padding from the map's
        // edges.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
    }

    @Override
    public void onTrackSwitch(String methodType, int switchType, boolean state) {
    }

    @Override
    public void showContent(int code, String msg) {
        dismissProgressDialog();
        // An offline code asks the user to log in again: the sticky LoginEvent(false) stays posted
        // for subscribers that register later, then the login screen opens; other errors show msg
        // only when it is not empty.
        if (code == Config.HTTP_OFF_LINE_CODE) {
            new ReLoginDialog(this).show(() -> {
                EventBus.getDefault().postSticky(new LoginEvent(false));
                startActivity(new Intent(this, LoginActivity.class));
            });
        } else if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShort(msg);
        }
    }

    /**
     * Each forward to mapView follows the activity's own lifecycle call.
     */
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
