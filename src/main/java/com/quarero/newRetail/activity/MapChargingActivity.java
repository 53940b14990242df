/*
 * Shows a vehicle's position on an AMap map and lets the user search for a place and send it as a
 * destination. On startup a saved coordinate, if any, sets the car position and camera, and once
 * the map has loaded the presenter is asked for the vehicle list. The guide button asks the
 * presenter for the car's location; onVehicleLocation checks it, reverse-geocodes it into an
 * address and draws the car marker. Typing searches for input tips limited to the current city,
 * and picking one marks it, shows the bottom send bar and adds it to a history kept in
 * preferences, which is offered when the search box gains focus. Presenter errors arrive through
 * showContent.
 */
package com.quarero.newRetail.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.event.LoginEvent;
import com.quarero.app.common.ui.dialog.ClickCallback;
import com.quarero.app.common.ui.dialog.ReLoginDialog;
import com.quarero.app.common.utils.ToastUtils;
import com.quarero.newRetail.R;
import com.quarero.newRetail.adapter.InputTipsAdapter;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.model.HistoryTip;
import com.quarero.newRetail.model.LocationResponse;
import com.quarero.newRetail.presenter.MapLocationPresenter;
import com.quarero.newRetail.utils.AMapUtil;
import com.quarero.newRetail.utils.SPUtil;
import com.quarero.newRetail.utils.ThreadUtil;
import com.quarero.newRetail.viewfeatures.MapLocationView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * The activity is its own listener for marker clicks, input-tip answers and tip-list clicks, and
 * it is the presenter's view for results and errors.
 */
public class MapChargingActivity extends BaseRxActivity<MapLocationPresenter>
        implements AMap.OnMyLocationChangeListener, AMap.OnMarkerClickListener, Inputtips.InputtipsListener, AdapterView.OnItemClickListener, MapLocationView {
    @BindView(R.id.lly_location_guide)
    LinearLayout llyLocationGuide;
    @BindView(R.id.lly_location_trajectory)
    LinearLayout llyLocationTrajectory;
    @BindView(R.id.map)
    MapView mapView;
    @BindView(R.id.iv_location_send)
    ImageView ivLocationSend;

    // 返回按钮
    @BindView(R.id.rl_back)
    LinearLayout rlBack;
    // 地址搜索控件
    @BindView(R.id.rl_location_search)
    RelativeLayout rlyLocationSearch;
    @BindView(R.id.input_query)
    SearchView mSearchView;
    // 提示列表
    @BindView(R.id.tips_list)
    ListView mInputListView;
    // 标题
    @BindView(R.id.tv_title)
    TextView tvTitle;
    // 底部地址&发送布局
    @BindView(R.id.rl_location_send)
    RelativeLayout rllLocationSend;
    // 底部地址区县显示
    @BindView(R.id.tv_location_address_district)
    TextView tvLocationAddressDistrict;
    // 底部地址名称显示
    @BindView(R.id.tv_location_address)
    TextView tvLocationAddress;

    // 默认车辆位置
    private LatLng mCarLatLng = new LatLng(31.169647, 121.407332);

    /**
     * Taken from mapView once in onInit, after mapView.onCreate, and used by every map call that
     * follows, so it is null before then.
     */
    private AMap aMap;
    // 定位车辆标记
    private Marker mMarkerCar;
    // 搜索地址标记
    private Marker mPoiMarker;

    // 当前搜索栏提示列表
    private List<Tip> mCurrentTipList = new ArrayList<>(16);
    /**
     * Replaced by a new adapter each time setTipsAdapter shows a non-empty list, and null until
     * that first happens.
     */
    private InputTipsAdapter mIntipAdapter;

    // 输入搜索提示
    private List<HistoryTip> mHistoryList = new ArrayList<HistoryTip>(16);
    // 历史提示列表
    private List<Tip> mHistoryTipList = new ArrayList<Tip>(8);

    // 当前选中的提示点信息
    private Tip mTip;
    // 输入搜索时是否自动检索
    private boolean autoCheckInput = true;
    // 默认地址
    private String defultAddress = "未知地址";

    @OnClick({R.id.rl_back, R.id.lly_location_trajectory, R.id.lly_location_guide, R.id.iv_location_send})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.lly_location_trajectory:      //轨迹
                MapCarTrackActivity.actionStart(this);
                break;
            case R.id.lly_location_guide:       //搜车导航
                // Without a valid VIN nothing is requested and no progress dialog is shown.
                if (false == Config.checkingVin(this)) {
                    return;
                }
                showProgressDialog();
                // The answer comes to onVehicleLocation, or an error to showContent, and both
                // dismiss the progress dialog.
                mPresenter.getCarLocation(this, Config.getVin());
                break;
            case R.id.iv_location_send:     //发送目的地
                // Only a picked tip that has a point can be sent; its coordinates go as decimal
                // strings, so 31.2 becomes "31.2".
                if (mTip == null || mTip.getPoint() == null) return;
                String lat = mTip.getPoint().getLatitude() + "";
                String lon = mTip.getPoint().getLongitude() + "";
                String address = mTip.getName();

                if (false == Config.checkingVin(this)) {
                    return;
                }

                showProgressDialog();
                mPresenter.sendDestination(Config.getVin(), "0", lat, lon, address);
                break;
            case R.id.rl_back:      //返回
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_map_location;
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
    protected void onInit(Bundle savedInstanceState) {
        tvTitle.setText("汽车定位");
        // The layout is shared with MapCarLocationActivity, whose search bar is the one shown.
        rlyLocationSearch.setVisibility(View.VISIBLE);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);

        if (aMap == null) {
            aMap = mapView.getMap();
        }

        hideSoftInput(); // 隐藏软键盘

        initSearchView();
        init();
        // initSearchView expands the search box, which can take focus and so bring up the history
        // list, so the keyboard and list are hidden again afterwards.
        hideSoftInput(); // 隐藏软键盘
        // Dismissed by showContent and onVehicleLocation.
        showProgressDialog();
    }

    @Override
    protected MapLocationPresenter bindPresenter() {
        return new MapLocationPresenter(this, this);
    }

    /**
     * 初始化控件
     */
    private void initSearchView() {
        // 获取搜索历史记录
        mHistoryList = SPUtil.getList("MAP_SEARCH_HISTORY_ADDRESS");
        // When nothing is stored the history list stays empty; each stored entry is rebuilt as a
        // Tip with its coordinates so a history pick can be marked and sent like a fresh tip.
        if (mHistoryList != null && mHistoryList.size() > 0) {
            for (HistoryTip historyTip :
                    mHistoryList) {
                Tip tip = new Tip();
                tip.setName(historyTip.getName());
                tip.setAdcode(historyTip.getAdcode());
                tip.setDistrict(historyTip.getDistrict());
                tip.setAddress(historyTip.getAddress());

                tip.setPostion(new LatLonPoint(historyTip.getLatitude(), historyTip.getLongitude()));

                mHistoryTipList.add(tip);
            }
        }

        mInputListView.setOnItemClickListener(this);

        /**
         * 监听搜索框聚焦事件
         */
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // setTipsAdapter ignores an empty list, so with no history nothing appears on
                // focus.
                if (hasFocus) {
                    // 聚焦则显示地址搜索历史记录
                    setTipsAdapter(mHistoryTipList);
                }
            }
        });

        /**
         * 监听搜索框输入变化，自动检索输入提示
         */
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling; tips
                // come only from typing.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Picking a tip sets the flag false and then calls setQuery, which fires this
                // callback once; that call only sets the flag back without searching, and the next
                // keystroke searches again.
                if (autoCheckInput) {
                    // Cleared text starts no search and leaves the previous list as it was; text
                    // of only spaces, such as " ", passes this check and then counts as empty in
                    // getPoiSearchByKey, which clears the current tips.
                    if (!TextUtils.isEmpty(newText)) {
                        getPoiSearchByKey(newText);
                    }
                } else {
                    // 如果从点击列表选择的地址更改了输入内容，改变状态，让自动搜索生效
                    autoCheckInput = true;
                }
                // Returning true marks the change as handled here.
                return true;
            }
        });

        // 设置搜索框展开
        mSearchView.setIconified(false);
        mSearchView.onActionViewExpanded();
        // 是否设置展开后直接是输入状态
        mSearchView.setIconifiedByDefault(false);
        // 是否现实提交按钮
        mSearchView.setSubmitButtonEnabled(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState(outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        mapView.onPause();
    }

    /**
     * 地图相关参数设置
     */
    private void init() {
        // The coordinates are stored as strings, and only the latitude is tested for emptiness
        // before both are parsed.
        String latitude = SPUtil.getString("MAP_ADDRESS_LATITUDE", "");
        String longitude = SPUtil.getString("MAP_ADDRESS_LONGITUDE", "");

        // With a saved latitude, the saved pair replaces the default car position and centres the
        // camera; otherwise mCarLatLng keeps its default and the camera is not moved.
        if (!TextUtils.isEmpty(latitude)) {
            mCarLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            aMap.moveCamera(CameraUpdateFactory.newLatLng(mCarLatLng));
        }

        // 设置地图缩放到合适的级别
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));

        // 获取UiSettings类对象
        UiSettings uiSettings = aMap.getUiSettings();
        // 设置不显示定位按钮
        uiSettings.setMyLocationButtonEnabled(false);
        // 设置缩放控件位置
        uiSettings.setZoomPosition(1);

        /**
         * 待地图加载完成后执行，在回调中获取车辆列表
         */
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                Timber.w("onMapLoaded() init.");
                // Requested only once the map has finished loading, with account values read from
                // Config.
                mPresenter.getVehicleList(Config.getNo(), Config.getTspId(), Config.getUid3A(), Config.getMobile());
            }
        });

        aMap.setOnMarkerClickListener(this);
        // A tap anywhere on the map closes the keyboard and the tip list.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                hideSoftInput();
            }
        });
    }

    @Override
    public void onMyLocationChange(Location location) {
        // 定位回调监听
        Timber.w("phone location latitude:" + location.getLatitude() + " longtitude:" + location.getLongitude());
        location.getLatitude();
    }

    /**
     * 根据经纬度转换为街道地址，并标记车辆位置
     *
     * @param latitude
     * @param longitude
     */
    private void onRegeocodeQuery(double latitude, double longitude) {
        // A new GeocodeSearch is made for each query, and its answer comes later on the listener;
        // mCarLatLng is already set by then, so drawCarMarker places the marker there.
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        // 获取地址名称监听
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // A failed search (no network, an error code) comes with no result: the car is
                // drawn without an address.
                if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null) {
                    // defultAddress keeps its earlier value, so the marker's title is the previous
                    // address or the initial placeholder.
                    drawCarMarker();
                    return;
                }

                // The text after the first occurrence of the city name is kept. With address
                // "AProvinceBCityCDistrict" and city "BCity", indexOf gives 9, 9 + 5 = 14, and the
                // title becomes "CDistrict". An empty city gives index 0 and keeps the whole
                // address.
                defultAddress = result.getRegeocodeAddress()
                        .getFormatAddress();// 逆转地里编码不是每次都可以得到对应地图上的opi

                if (!TextUtils.isEmpty(defultAddress)) {
                    String address = result.getRegeocodeAddress().getFormatAddress();
                    String province = result.getRegeocodeAddress().getProvince();
                    String city = result.getRegeocodeAddress().getCity();
                    int cityIndex = address.indexOf(city);
                    defultAddress = address.substring(cityIndex + city.length());
                }

                drawCarMarker();
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {

            }
        });
        // 设置查询参数
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        // 开启地理编码请求
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        Timber.w("onMarkerClick: " + marker.getId());
        // Returning true for every marker stops the map's default handling, so only the car
        // marker's info window opens, toggled here by hand, and the search marker's never does.
        if (mMarkerCar == null || !mMarkerCar.getId().equals(marker.getId())) {
            return true;
        }

        if (mMarkerCar.isInfoWindowShown()) {
            mMarkerCar.hideInfoWindow();
        } else {
            mMarkerCar.showInfoWindow();
        }
        return true;
    }

    /**
     * 在地图上标记车辆位置
     */
    private void drawCarMarker() {

        // The old marker is destroyed first, so the map holds at most one car marker.
        if (mMarkerCar != null) {
            mMarkerCar.destroy();
        }
        // 移动地图至车辆位置
        aMap.moveCamera(CameraUpdateFactory.newLatLng(mCarLatLng));
        // The camera moves to the car and then zooms to 17.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17)); // 缩放到合适级

        // An anchor of 0.5, 0.5 centres the icon on the car's position, and the title is the
        // address that onMarkerClick shows in the info window.
        mMarkerCar = aMap.addMarker(new MarkerOptions()
                .position(mCarLatLng)
                .title(defultAddress)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.tima_location_car_bg)));
    }

    /**
     * ==================================== POI 搜索 start ===========================================
     */

    private void setTipsAdapter(List<Tip> tipList) {
        // A null or empty list leaves whatever list and adapter were showing; otherwise a new
        // adapter wraps the given list itself, so mCurrentTipList cleared later is the same list
        // the adapter shows.
        if (tipList != null && tipList.size() > 0) {
            mIntipAdapter = new InputTipsAdapter(getApplicationContext(), tipList);
            mInputListView.setAdapter(mIntipAdapter);
            mIntipAdapter.notifyDataSetChanged();
            mInputListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // An error code leaves the current tips untouched; an empty answer clears mCurrentTipList,
        // but setTipsAdapter then shows nothing new.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
            mCurrentTipList.clear();
            mCurrentTipList.addAll(list);
            setTipsAdapter(mCurrentTipList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCurrentTipList != null) {
            // The item is read from whichever adapter is showing, so a history entry and a fresh
            // search tip are handled alike.
            mTip = (Tip) parent.getItemAtPosition(position);
            // 设置标志位，点击列表项时，设置搜索框文本信息，不自动检索
            autoCheckInput = false;
            mSearchView.setQuery(mTip.getName(), false);
            mInputListView.setVisibility(View.GONE);
            // 标记终点位置
            addTipMarker();
            showSendLayout();

            // A tip with no point (a category or a bus line) has no place to keep in the history.
            if (mTip.getPoint() == null) return;
            HistoryTip historyTip = new HistoryTip();
            historyTip.setName(mTip.getName());
            historyTip.setAdcode(mTip.getAdcode());
            historyTip.setDistrict(mTip.getDistrict());
            historyTip.setAddress(mTip.getAddress());
            historyTip.setLatitude(mTip.getPoint().getLatitude());
            historyTip.setLongitude(mTip.getPoint().getLongitude());

            // Every selection with a point is appended and persisted, repeats included, and the
            // history has no size cap.
            mHistoryList.add(historyTip);
            mHistoryTipList.add(mTip);

            // The whole history list is written on every pick.
            SPUtil.putList("MAP_SEARCH_HISTORY_ADDRESS", mHistoryList);
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        // Clearing focus closes the keyboard; the bottom send bar stays as it is.
        mSearchView.clearFocus();
        mInputListView.setVisibility(View.GONE);
    }

    /**
     * 显示底部地址栏
     */
    private void showSendLayout() {
        if (mTip == null) {
            return;
        }
        tvLocationAddress.setText(mTip.getName());
        // District and address are joined with no separator between them.
        tvLocationAddressDistrict.setText(mTip.getDistrict() + mTip.getAddress());
        rllLocationSend.setVisibility(View.VISIBLE);
        hideSoftInput();
    }

    /**
     * 在地图点标记
     */
    private void addTipMarker() {
        if (mTip == null) {
            return;
        }

        // The old search marker is removed even when the new tip has no point, and then no marker
        // is left and the camera stays put.
        mInputListView.setVisibility(View.GONE);
        //清除之前的搜索点标记
        if (mPoiMarker != null) {
            mPoiMarker.destroy();
        }
        LatLonPoint point = mTip.getPoint();

        if (point != null) {
            LatLng markerPosition = new LatLng(point.getLatitude(), point.getLongitude());

            mPoiMarker = aMap.addMarker(new MarkerOptions()
                    .position(markerPosition)
                    .snippet(mTip.getAddress())
                    .title(mTip.getName())
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.tima_location_address)));
            //显示中心点
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerPosition, 17));
        }

    }

    /**
     * Private method to validate that a string is not null and has non white space
     * characters.
     *
     * @param toBeValidated to validate
     * @return boolean indicating the status
     */
    private boolean isEmptyOrNullString(String toBeValidated) {
        // Returns true for null and for text that is empty after trimming, so "  " counts as empty
        // and " a " does not.
        return (toBeValidated == null || toBeValidated.trim().length() == 0);
    }

    /**
     * 根据文字进行检索
     *
     * @param key
     */
    private void getPoiSearchByKey(final String key) {
        if (!isEmptyOrNullString(key)) {
            // Tips are limited to Config's current city, and the answer arrives later in
            // onGetInputtips through this activity as listener.
            InputtipsQuery query = new InputtipsQuery(key, Config.getCurrentCity());
            query.setCityLimit(true);
            final Inputtips inputTips = new Inputtips(getApplicationContext(), query);

            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
        } else {
            // The current tips are cleared and the adapter refreshed; this empties the list on
            // screen only when the adapter wraps mCurrentTipList, and a history list being shown
            // stays.
            if (mIntipAdapter != null && mCurrentTipList != null) {
                mCurrentTipList.clear();
                mIntipAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * ==================================== POI 搜索 end ===========================================
     */

    @Override
    public void showContent(int errcode, final String errmsg) {
        // The progress dialog is dismissed for every error code before the case is chosen.
        dismissProgressDialog();
        switch (errcode) {
            case Config.HTTP_OFF_LINE_CODE:
                // Answers come on the network's thread; the dialog needs the main one.
                ThreadUtil.runOnUIThread(() -> new ReLoginDialog(this).show(new ClickCallback() {
                    @Override
                    public void clickPositiveBtn() {
                        // Sticky, so a subscriber that registers later, such as in the login
                        // screen, still receives the event; this activity is not finished.
                        EventBus.getDefault().postSticky(new LoginEvent(false));
                        startActivity(new Intent(MapChargingActivity.this, LoginActivity.class));
                    }
                }));
                break;
            default:
                // The toast is posted to the UI thread.
                ThreadUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(errmsg);
                    }
                });
        }
    }

    @Override
    public void onVehicleLocation(LocationResponse locationResponse) {
        dismissProgressDialog();
        LocationResponse.DataBean dataBean = locationResponse.getData();
        // Missing data, or a blank latitude or longitude, ends with a toast and no marker.
        if (dataBean == null || TextUtils.isEmpty(dataBean.getLat()) || TextUtils.isEmpty(dataBean.getLon())) {
            ToastUtils.showShort("无车辆位置信息");
            return;
        }

        double lat = Double.parseDouble(dataBean.getLat());
        double lon = Double.parseDouble(dataBean.getLon());
        // Coordinates rejected by AMapUtil.checkLocation are reported and not drawn.
        if (!AMapUtil.checkLocation(lat, lon)) {
            ToastUtils.showShort("非法坐标位置信息");
            return;
        }

        // Set before the query, because drawCarMarker reads it when the address answer arrives.
        mCarLatLng = new LatLng(lat, lon);
        // 根据车辆的经纬度获取详细地址
        onRegeocodeQuery(lat, lon);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
