/*
 * Shows the car's position on an AMap map, offers place search through AMap input tips, and sends
 * a picked place to the car as a destination. onInit gets the map, asks for location permission,
 * builds the search view from the saved history, then init restores the last saved car point and
 * asks the presenter for vehicles once the map has loaded. The presenter answers through
 * MapLocationView. onVehicleLocation stores the car point and reverse-geocodes it, and the geocode
 * callback draws the car marker and fits the camera. Searching runs from text change to Inputtips,
 * to onGetInputtips, to onItemClick, which sets mTip, drops a marker, opens the send panel and
 * saves the pick. State shared across these steps is mTip, mCarLatLng, hasCarLatLng and
 * autoCheckInput.
 */
package com.quarero.newRetail.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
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
import com.quarero.newRetail.utils.AMapTool;
import com.quarero.newRetail.utils.AMapUtil;
import com.quarero.newRetail.utils.SPUtil;
import com.quarero.newRetail.utils.ThreadUtil;
import com.quarero.newRetail.viewfeatures.MapLocationView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * The activity is its own listener for my-location changes, marker clicks, input-tip results and
 * list item clicks, and it is the view the presenter reports back to.
 */
public class MapCarLocationActivity extends BaseRxActivity<MapLocationPresenter> implements AMap
        .OnMyLocationChangeListener,
        AMap.OnMarkerClickListener,
        Inputtips.InputtipsListener,
        AdapterView.OnItemClickListener,
        MapLocationView {

    /**
     * defultAddress holds this placeholder until a reverse geocode of the car gives an address;
     * guideWalkLine passes it to the third-party map guide.
     */
    private static final String UNKNOWN_ADDRESS = "未知地址";

    @BindView(R.id.mapView)
    MapView mapView;
    @BindView(R.id.listView_input)
    ListView mInputListView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_search)
    SearchView mSearchView;
    @BindView(R.id.map_location_search)
    ImageView mSearchButton;
    @BindView(R.id.lly_title)
    RelativeLayout rlyLocationSearch;
    @BindView(R.id.tv_location_address_name)
    TextView tvLocationAddressName;
    @BindView(R.id.tv_location_address_district)
    TextView tvLocationAddressDistrict;
    @BindView(R.id.tv_location_address)
    TextView tvLocationAddress;
    @BindView(R.id.iv_location_send)
    ImageView ivLocationSend;
    @BindView(R.id.ll_send)
    View llLocationSend;
    @BindView(R.id.img_location_guide)
    ImageView btnLocationGuide;
    @BindView(R.id.lly_location_guide)
    LinearLayout llyLocationGuide;
    @BindView(R.id.rll_map_location_option)
    RelativeLayout rllLocationSend;
    @BindView(R.id.lly_location_trajectory)
    LinearLayout llyLocationTrajectory;
    @BindView(R.id.rl_back)
    LinearLayout rlBack;

    /**
     * Taken from mapView once in onInit; most methods use it without a null check, so they rely on
     * onInit having run first.
     */
    private AMap aMap;
    /**
     * Marker of the last picked tip; addTipMarker destroys it before placing a new one.
     */
    private Marker mPoiMarker;
    /**
     * Car marker; drawCarMarker destroys and recreates it, so at most one car marker is on the
     * map.
     */
    private Marker mMarkerCar;
    /**
     * Starting point used until a saved or fetched point replaces it; hasCarLatLng stays false for
     * it, so guideWalkLine ignores it, but moveCameraToCarLocation still moves there.
     */
    private LatLng mCarLatLng = new LatLng(31.169647, 121.407332);

    /**
     * The tip last picked from the list; the send button and the send panel read it.
     */
    private Tip mTip;
    /**
     * Latest input-tip results; onGetInputtips clears and refills this same list rather than
     * replacing it.
     */
    private List<Tip> mCurrentTipList = new ArrayList<>(16);
    private InputTipsAdapter mIntipAdapter;
    /**
     * Persisted form of the search history; mHistoryTipList holds the same entries as Tip objects
     * so they can be shown in the list when the search view gains focus.
     */
    private List<HistoryTip> mHistoryList = new ArrayList<>(16);
    private List<Tip> mHistoryTipList = new ArrayList<>(8);
    /**
     * onItemClick sets this false before setQuery, so the text change that setQuery fires skips
     * the search and sets it back to true.
     */
    private boolean autoCheckInput = true;
    /**
     * After a successful reverse geocode, holds the car's formatted address cut to the part after
     * the city name.
     */
    private String defultAddress = UNKNOWN_ADDRESS;
    /**
     * True once a car point has come from storage or from the server.
     */
    private boolean hasCarLatLng = false;

    @OnClick({R.id.rl_back, R.id.lly_location_trajectory, R.id.map_location_history, R.id.lly_location_guide,
            R.id.iv_location_send, R.id.map_location_less, R.id.map_location_plus, R.id.map_location_car,
            R.id.map_location_me, R.id.map_location_search, R.id.img_location_guide})
    public void onViewClick(View v) {
        // map_location_less and map_location_plus match no branch here and fall to
        // AMapTool.handleMapOptionsClick with the map.
        int viewId = v.getId();
        if (viewId == R.id.map_location_history || viewId == R.id.lly_location_trajectory) {
            // The customerType extra, when the starting intent has one, is passed on to the track
            // screen.
            String customerType = getIntent().getStringExtra("customerType");
            if (customerType != null) {
                MapCarTrackActivity.actionStart(this, customerType);
            } else {
                MapCarTrackActivity.actionStart(this);
            }
        } else if (viewId == R.id.lly_location_guide) {  // 我的车位置
            // Config.checkingVin guards both server calls; when it fails the method returns before
            // the progress dialog appears. The dialog is closed in onVehicleLocation or
            // showContent.
            if (!Config.checkingVin(this)) return;
            showProgressDialog();
            mPresenter.getCarLocation(this, Config.getVin());
        } else if (viewId == R.id.iv_location_send) {  // 命令终端，下发目标地址
            // Sending needs a picked tip with a point; tips without one do nothing.
            if (mTip == null || mTip.getPoint() == null) return;
            // Coordinates go out as strings built by concatenation, so 31.2 becomes "31.2".
            String latitude = mTip.getPoint().getLatitude() + "";
            String longitude = mTip.getPoint().getLongitude() + "";
            String address = mTip.getName();
            if (!Config.checkingVin(this)) return;
            showProgressDialog();
            mPresenter.sendDestination(Config.getVin(), "0", latitude, longitude, address);
        } else if (viewId == R.id.rl_back) {
            finish();
        } else if (viewId == R.id.map_location_search) {
            // Toggles the search bar; the icon then follows the new visibility, light when the bar
            // is shown and dark when hidden.
            rlyLocationSearch.setVisibility(rlyLocationSearch.getVisibility() == View.VISIBLE ? View.GONE : View
                    .VISIBLE);
            mSearchButton.setImageResource(rlyLocationSearch.getVisibility() == View.VISIBLE ? R.mipmap.search_light : R.mipmap
                    .search_dark);
        } else if (viewId == R.id.img_location_guide) {
            guideWalkLine();
        } else if (viewId == R.id.map_location_car) {
            moveCameraToCarLocation();
        } else if (viewId == R.id.map_location_me) {
            moveCameraToMeLocation();
        } else {
            AMapTool.handleMapOptionsClick(aMap, v.getId());
        }
    }

    /**
     * Walking guidance runs only with a real car point and a known phone location. It draws a
     * walking line on the map, then opens a third-party guide to the car labelled with
     * defultAddress.
     */
    private void guideWalkLine() {
        if (!hasCarLatLng) {
            return;
        }
        Location location = aMap.getMyLocation();
        if (location != null && mCarLatLng != null) {
            LatLng myLatlng = new LatLng(location.getLatitude(), location.getLongitude());
            // calculateLineDistance returns metres, so a phone 1.5 m from the car returns here
            // without drawing anything.
            if (AMapUtils.calculateLineDistance(myLatlng, mCarLatLng) < 2) return;   // 小于2米不导航
            AMapTool.guideWalkLine(this, aMap, myLatlng, mCarLatLng);
            AMapTool.goThirdMapGuide(this, mCarLatLng.latitude, mCarLatLng.longitude, defultAddress);
        }
    }

    private void moveCameraToCarLocation() {
        if (mCarLatLng != null && aMap != null) {
            // Two separate camera moves: first centre on the car, then set zoom level 13.
            aMap.moveCamera(CameraUpdateFactory.newLatLng(mCarLatLng));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
        }
    }

    private void moveCameraToMeLocation() {
        if (aMap != null) {
            Location location = aMap.getMyLocation();
            // getMyLocation is null before the first location fix, and then the camera stays where
            // it is.
            if (location == null) return;
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            LatLng latLng = new LatLng(latitude, longitude);
            aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_map_location;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // SOFT_INPUT_ADJUST_PAN makes the keyboard pan the window instead of resizing the map.
        mImmersionBar.titleBar(R.id.tbar)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        tvTitle.setText("车辆定位");
        // mapView.onCreate must run before getMap; the resume, pause, save and destroy callbacks
        // below forward to the MapView in the same way.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // The second hideSoftInput comes after initSearchView expands the search view, clearing
        // its focus and hiding the tip list again.
        Request();
        hideSoftInput();
        initSearchView();
        init();
        hideSoftInput();
        // Stays open until the presenter answers through onVehicleLocation or showContent.
        showProgressDialog();
    }

    @Override
    protected MapLocationPresenter bindPresenter() {
        return new MapLocationPresenter(this, this);
    }

    private void initSearchView() {
        // Each stored HistoryTip becomes a Tip with the same name, adcode, district, address and
        // point.
        mHistoryList = SPUtil.getList("MAP_SEARCH_HISTORY_ADDRESS");
        if (mHistoryList != null && mHistoryList.size() > 0) {
            for (HistoryTip historyTip : mHistoryList) {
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
        // Focusing the search field shows the history; with no history setTipsAdapter does
        // nothing, so no list appears.
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    setTipsAdapter(mHistoryTipList);
                }
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default; searching is driven only
                // by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (autoCheckInput) {
                    // Empty text starts no search and leaves the list as it is.
                    if (!TextUtils.isEmpty(newText)) {
                        getPoiSearchByKey(newText);
                    }
                } else {
                    autoCheckInput = true;
                }
                return true;
            }
        });
        // The field is expanded with no search icon and no submit button, while the bar that holds
        // it stays hidden until the search button is tapped.
        mSearchView.setIconified(false);
        mSearchView.onActionViewExpanded();
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setSubmitButtonEnabled(false);
        rlyLocationSearch.setVisibility(View.GONE);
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
        // The saved car point is stored as two strings, and only the latitude is checked for
        // emptiness. When it is present, the camera centres on the point and hasCarLatLng is set.
        String latitude = SPUtil.getString("MAP_ADDRESS_LATITUDE", "");
        String longitude = SPUtil.getString("MAP_ADDRESS_LONGITUDE", "");
        if (!TextUtils.isEmpty(latitude)) {
            mCarLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            aMap.moveCamera(CameraUpdateFactory.newLatLng(mCarLatLng));
            hasCarLatLng = true;
        }
        // Starts a single high-accuracy fix that also asks for an address; the client is a local
        // variable and is not kept.
        AMapLocationClient locationClient = new AMapLocationClient(this);
        AMapLocationClientOption clientOption = new AMapLocationClientOption();
        clientOption.setNeedAddress(true);
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        clientOption.setOnceLocation(true);
        locationClient.setLocationOption(clientOption);
        locationClient.startLocation();
        AMapTool.moveCameraDefault(aMap);
        AMapTool.updateUiSettings(aMap);
        // The vehicle request waits until the map has loaded; its answer arrives through the
        // MapLocationView callbacks.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                Timber.w("onMapLoaded() init.");
                mPresenter.getVehicleList(Config.getNo(), Config.getTspId(), Config.getUid3A(), Config.getMobile());
            }
        });
        aMap.setOnMarkerClickListener(this);
        // Tapping the map clears focus from the search field and hides the tip list.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            // 点击地图时设置搜索列表不可见
            @Override
            public void onMapClick(LatLng latLng) {
                hideSoftInput();
            }
        });
        // Passes this activity, which implements OnMyLocationChangeListener, along with the map.
        AMapTool.setMyLocation(aMap, this);
    }

    @Override
    public void onMyLocationChange(Location location) {
        Timber.w("phone location latitude:" + location.getLatitude() + " longtitude:" + location.getLongitude());
        // Each accepted change recentres the map at zoom 13. The latitude > 0 test skips a reading
        // of exactly 0.0 and any southern-hemisphere reading.
        if (location.getLatitude() > 0 && aMap != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            LatLng latLng = new LatLng(latitude, longitude);
            aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
        }
    }

    /**
     * Reverse-geocodes the car point within a 200 m radius in AMAP coordinates. The answer arrives
     * later in onRegeocodeSearched, which draws the car marker on every path.
     */
    private void onRegeocodeQuery(double latitude, double longitude) {
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // A failed search (no network, an error code) comes with no result: the car is
                // drawn without an address.
                if (rCode != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null) {
                    drawCarMarker();
                    return;
                }
                // The address is cut to the text after the first match of the city name. For
                // example, an address "ABCDEFGHI" with city "DEF" gives cityIndex 3 and
                // afterCityIndex 6, so defultAddress becomes "GHI".
                defultAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                if (!TextUtils.isEmpty(defultAddress)) {
                    String addressDetail = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                    String province = regeocodeResult.getRegeocodeAddress().getProvince();
                    String city = regeocodeResult.getRegeocodeAddress().getCity();
                    int cityIndex = addressDetail.indexOf(city);
                    int afterCityIndex = cityIndex + city.length();
                    defultAddress = addressDetail.substring(afterCityIndex);
                    // The car info panel is filled only when the formatted address is non-empty;
                    // the marker is drawn either way.
                    showCarLocationInfo(regeocodeResult.getRegeocodeAddress());
                }
                drawCarMarker();
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

            }
        });
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Timber.w("onMarkerClick: " + marker.getId());
        if (mMarkerCar != null && mMarkerCar.getId().equals(marker.getId())) {
            if (mMarkerCar.isInfoWindowShown()) {
                mMarkerCar.hideInfoWindow();
            } else {
                // Opening the window also recentres on the car at zoom 13.
                mMarkerCar.showInfoWindow();
                moveCameraToCarLocation();
            }
        }
        return true;
    }

    private void drawCarMarker() {
        if (mMarkerCar != null) {
            mMarkerCar.destroy();
        }
        mMarkerCar = AMapTool.createCarMarker(this, aMap, mCarLatLng);
        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
        Location location = aMap.getMyLocation();
        // Without a phone location the new car marker is kept, but the camera is not moved.
        if (location == null || mCarLatLng == null) {
            return;
        }
        LatLng myLatlng = new LatLng(location.getLatitude(), location.getLongitude());
        latLngBoundsBuilder.include(myLatlng);
        latLngBoundsBuilder.include(mCarLatLng);
        LatLngBounds bound = latLngBoundsBuilder.build();
        // Fits both the phone and the car on screen with 250 px of padding around them.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bound, 250));
    }

    private void setTipsAdapter(List<Tip> tipList) {
        // A null or empty list leaves the current adapter and the list's visibility unchanged.
        if (tipList != null && tipList.size() > 0) {
            mIntipAdapter = new InputTipsAdapter(getApplicationContext(), tipList);
            mInputListView.setAdapter(mIntipAdapter);
            mIntipAdapter.notifyDataSetChanged();
            mInputListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // Error codes are ignored, and the list keeps its previous tips.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            mCurrentTipList.clear();
            mCurrentTipList.addAll(tipList);
            setTipsAdapter(mCurrentTipList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mCurrentTipList != null) {
            // The item comes from whichever list the adapter holds, either the history or the
            // current tips.
            mTip = (Tip) adapterView.getItemAtPosition(position);
            autoCheckInput = false;
            mSearchView.setQuery(mTip.getName(), false);  // 设置输入内表默认无效
            mInputListView.setVisibility(View.GONE);
            // The marker is placed before the panel is shown; both read mTip.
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
            // History is appended without checking for duplicates and is saved in full on every
            // pick of a tip with a point. mHistoryList and mHistoryTipList grow in step.
            mHistoryList.add(historyTip);
            mHistoryTipList.add(mTip);
            SPUtil.putList("MAP_SEARCH_HISTORY_ADDRESS", mHistoryList);
        }
    }

    private void hideSoftInput() {
        mSearchView.clearFocus();
        mInputListView.setVisibility(View.GONE);
    }

    /**
     * Fills the panel with the tip's name, its district and address, and its distance from the
     * phone. It shows the send controls and hides the guide button, the reverse of
     * showCarLocationInfo.
     */
    private void showSendLayout() {
        if (mTip == null) return;
        tvLocationAddressName.setText(mTip.getName());
        tvLocationAddress.setText(String.format("%s %s", mTip.getDistrict(), mTip.getAddress()));
        Location location = aMap.getMyLocation();
        LatLonPoint point = mTip.getPoint();
        if (location != null && point != null) {
            LatLng mylatlng = new LatLng(location.getLatitude(), location.getLongitude());
            LatLng poiLatlng = new LatLng(point.getLatitude(), point.getLongitude());
            // Distance is cut to whole metres before formatting, so 1234.9 becomes 1234.
            int distance = (int) AMapUtils.calculateLineDistance(mylatlng, poiLatlng);
            String distanceStr = AMapTool.formatDistance(distance);
            tvLocationAddressDistrict.setText(distanceStr);
        } else {
            tvLocationAddressDistrict.setText("");
        }
        rllLocationSend.setVisibility(View.VISIBLE);
        llLocationSend.setVisibility(View.VISIBLE);
        btnLocationGuide.setVisibility(View.GONE);
        hideSoftInput();
    }

    private void showCarLocationInfo(RegeocodeAddress address) {
        // Uses the building name when there is one, and the township otherwise.
        String text = TextUtils.isEmpty(address.getBuilding()) ? address.getTownship() : address.getBuilding();
        tvLocationAddressName.setText(text);
        tvLocationAddress.setText(address.getFormatAddress());
        llLocationSend.setVisibility(View.GONE);
        btnLocationGuide.setVisibility(View.VISIBLE);
        // 计算距离
        Location location = aMap.getMyLocation();
        if (mCarLatLng != null && location != null) {
            LatLng mylatlng = new LatLng(location.getLatitude(), location.getLongitude());
            int distance = (int) AMapUtils.calculateLineDistance(mylatlng, mCarLatLng);
            String distanceStr = AMapTool.formatDistance(distance);
            tvLocationAddressDistrict.setText(distanceStr);
        } else {
            tvLocationAddressDistrict.setText("");
        }
    }

    private void addTipMarker() {
        if (mTip == null) return;
        mInputListView.setVisibility(View.GONE);
        // The old tip marker is removed even when the new tip has no point, so no tip marker is
        // left in that case.
        if (mPoiMarker != null) {
            mPoiMarker.destroy();
        }
        LatLonPoint point = mTip.getPoint();
        if (point != null) {
            LatLng markerPosition = new LatLng(point.getLatitude(), point.getLongitude());
            mPoiMarker = aMap.addMarker(new MarkerOptions().position(markerPosition)
                    .snippet(mTip.getAddress())
                    .title(mTip.getName())
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.tima_location_address)));
            // Zoom 17 is closer than the level 13 used for the car and phone views.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerPosition, 17));
        }
    }

    /**
     * Whitespace-only input counts as empty, so "  " returns true.
     */
    private boolean isEmptyOrNullString(String string) {
        return string == null || string.trim().length() == 0;
    }

    private void getPoiSearchByKey(String key) {
        if (!isEmptyOrNullString(key)) {
            // Suggestions are limited to Config.getCurrentCity, and results arrive in
            // onGetInputtips.
            InputtipsQuery inputquery = new InputtipsQuery(key, Config.getCurrentCity());
            inputquery.setCityLimit(true);
            Inputtips inputTips = new Inputtips(getApplicationContext(), inputquery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
        } else if (mIntipAdapter != null && mCurrentTipList != null) {
            mCurrentTipList.clear();
            mIntipAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showContent(int code, String errmsg) {
        // The progress dialog closes first on every path. The offline code opens the re-login
        // dialog; any other code shows errmsg as a toast.
        dismissProgressDialog();
        if (code == Config.HTTP_OFF_LINE_CODE) {
            // Answers come on the network's thread; the dialog needs the main one.
            ThreadUtil.runOnUIThread(() -> new ReLoginDialog(this).show(new ClickCallback() {
                @Override
                public void clickPositiveBtn() {
                    // The LoginEvent is posted sticky before LoginActivity starts, so subscribers
                    // that register later still receive it.
                    EventBus.getDefault().postSticky(new LoginEvent(false));
                    startActivity(new Intent(MapCarLocationActivity.this, LoginActivity.class));
                }
            }));
        } else {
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
        // The car's lat and lon come as strings and are parsed only when both are non-empty.
        // Points that AMapUtil.checkLocation rejects are dropped with a toast, leaving the
        // previous car point in place.
        dismissProgressDialog();
        LocationResponse.DataBean dataBean = locationResponse.getData();
        if (dataBean != null && !TextUtils.isEmpty(dataBean.getLat()) && !TextUtils.isEmpty(dataBean.getLon())) {
            double latitude = Double.parseDouble(dataBean.getLat());
            double longitude = Double.parseDouble(dataBean.getLon());
            if(!AMapUtil.checkLocation(latitude, longitude)){
                ToastUtils.showShort("非法坐标位置信息");
                return;
            }
            mCarLatLng = new LatLng(latitude, longitude);
            // The geocode runs asynchronously, so hasCarLatLng is already true by the time its
            // callback draws the marker.
            onRegeocodeQuery(latitude, longitude);
            hasCarLatLng = true;
        } else {
            ToastUtils.showShort("无车辆位置信息");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1 is the request code used by Request.
            case 1:
                // an interrupted request delivers empty results
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                break;
        }
    }

    private void Request() {
        // Location permission is checked only on Android 6.0 and later. When it is missing, a
        // request is made, and the answer arrives in onRequestPermissionsResult while init carries
        // on without waiting for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteSdcardPermission = this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasWriteSdcardPermission != PackageManager.PERMISSION_GRANTED) {
                // 请求授权
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }

        }
    }

}
