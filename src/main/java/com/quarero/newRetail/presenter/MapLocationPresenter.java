/*
 * Drives a map screen's vehicle-location lookup. getVehicleList picks the default vehicle and
 * stores its vin, getVehicleSeriesType then records that vehicle's brand in Config, and
 * getCarLocation posts the vin to a brand-specific endpoint that answers with an operation id. The
 * location itself is not in that reply: pollingControlResult re-queries an async-results endpoint
 * on a fixed delay until it gets a final status or reaches the retry limit, then hands the
 * response to mHandler, which updates the view. Config's vin and brand ID are shared state, and
 * the brand must be set before the location and polling calls because it picks their URLs. A
 * static pair of methods runs the same location-and-poll flow for callers without a presenter and
 * reports through a CarLocationCallBack.
 */
package com.quarero.newRetail.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.base.BaseRxPresenter;
import com.quarero.app.common.network.exception.CommonException;
import com.quarero.app.common.network.exception.RetryWhenNetworkException;
import com.quarero.app.common.network.func.ExceptionFunc;
import com.quarero.app.common.network.utils.TransformUtils;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.constant.ConstantHttp;
import com.quarero.newRetail.mananger.OkhttpMananger;
import com.quarero.newRetail.model.LocationResponse;
import com.quarero.newRetail.model.VehiceSeriesResponse;
import com.quarero.newRetail.model.VehicleBaseResponse;
import com.quarero.newRetail.model.VehicleInfo;
import com.quarero.newRetail.model.VehicleListResponse;
import com.quarero.newRetail.model.VinRequest;
import com.quarero.newRetail.network.Api.RetailService;
import com.quarero.newRetail.network.RestApi;
import com.quarero.newRetail.network.observer.HttpRxObserver;
import com.fennetix.common.utils.JsonUtils;
import com.quarero.newRetail.utils.SPUtil;
import com.quarero.newRetail.viewfeatures.MapLocationView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

public class MapLocationPresenter extends BaseRxPresenter<MapLocationView> {

    public static final String TAG = "MapLocationPresenter";


    /**
     * What code for a poll that has ended: status SUCCEED, FAILED, or FAILED forced by the retry
     * limit. The handler reads the LocationResponse from msg.obj.
     */
    public static final int TURN_ASKING_WHAT_SUCCEED_FAILED = 16;

    /**
     * What code that shows a fixed timeout text and does not read msg.obj.
     */
    public static final int TURN_ASKING_WHAT_OUT_TIME = 32;


    /**
     * Receives final poll results. The no-arg Handler constructor binds to the Looper of the
     * thread that builds the presenter, so view updates posted here run on that thread, whichever
     * thread delivered the network reply.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            msg.getData().getString("code");
            // The screen may have been left while the poll ran.
            if (getView() == null) return;
            switch (msg.what) {
                case TURN_ASKING_WHAT_SUCCEED_FAILED:
                    // Only pollingControlResult sends messages to mHandler, and it always puts a
                    // LocationResponse in obj, so this cast holds.
                    LocationResponse response = (LocationResponse) msg.obj;
                    String status = response.getStatus();
                    // A reply with no status produces no view update at all.
                    if (status == null) {
                        return;
                    }
                    if (("SUCCEED").equals(status)) {
                        getView().onVehicleLocation(response);
                    } else {
                        // FAILED replies land here, including the FAILED status forced on timeout,
                        // which carries the timeout text. An empty server message falls back to a
                        // generic retry text.
                        String errMsg = TextUtils.isEmpty(response.getReturnErrMsg()) ? "请稍后再试！" : response.getReturnErrMsg();
                        getView().showContent(0, errMsg);
                    }
                    break;
                case TURN_ASKING_WHAT_OUT_TIME:
                    getView().showContent(0, "远程指令下发超时");
                    break;
            }
        }
    };


    public MapLocationPresenter(MapLocationView view, BaseRxActivity activity) {
        super(view, activity);
    }


    public void getVehicleList(String userId, int tspUserId, String aaaUserID, String phone) {
        Map<String, String> params = new HashMap<>(4);
        params.put("userId", userId);
        params.put("tspUserId", tspUserId + "");
        params.put("aaaUserID", aaaUserID);
        params.put("phone", phone);
        RestApi.getInstance().create(ConstantHttp.getHttpHostCurrentGlobal(), RetailService.class)
                .getVehicleList(params)
                .compose(TransformUtils.ioToMain())
                .onErrorResumeNext(new ExceptionFunc())
                .retryWhen(new RetryWhenNetworkException(2))
                .subscribe(new HttpRxObserver<VehicleListResponse>(mActivity, "getVehicleList", false) {
                    @Override
                    protected void onFail(CommonException e) {
                        // On failure, the vin is cleared both in Config and in the persisted
                        // "APP_VIN" preference, so neither keeps a vin from an earlier load.
                        Config.vin = "";
                        SPUtil.putString("APP_VIN", Config.vin);
                        if (getView() == null) {
                            return;
                        }
                        getView().showContent(0, "获取车辆数据失败,请稍后再试!");
                    }

                    @Override
                    protected void onSuccess(VehicleListResponse vehicleBaseResponse) {
                        // The vin is cleared on success too. Only the branch for a default vehicle
                        // with tsp writes a vin back.
                        Config.vin = "";
                        SPUtil.putString("APP_VIN", Config.vin);
                        if (vehicleBaseResponse.isReturnSuccess()) {
                            List<VehicleInfo> data = vehicleBaseResponse.getData();
                            if (data != null) {
                                // The first vehicle in list order whose getDef or getDefToNathor
                                // equals 1 wins, and the walk stops there. Example: for [A def=0,
                                // B def=1 tspFlag=0, C def=1 tspFlag=1], B is chosen with an empty
                                // vin and C is never examined. getCarLocation then reports that
                                // there is no vehicle data.
                                for (VehicleInfo vehicleInfo : data) {
                                    if (vehicleInfo != null) {
                                        if (vehicleInfo.getTspFlag() == 1 && (vehicleInfo.getDef() == 1 || vehicleInfo.getDefToNathor() == 1)) { // 默认车  ，有 tsp
                                            // Only this branch sets a vin. It is held in Config
                                            // and also persisted under "APP_VIN".
                                            Config.vin = vehicleInfo.getVin();
                                            SPUtil.putString("APP_VIN", Config.vin);
                                            Config.updateDefaultVehicle(vehicleInfo);
                                            // Null or empty series fields become "", so the series
                                            // request never carries null values for them.
                                            String seriesName = TextUtils.isEmpty(vehicleInfo.getSeriesName()) ? "" : vehicleInfo.getSeriesName();
                                            String modelCode = TextUtils.isEmpty(vehicleInfo.getModelNo()) ? "" : vehicleInfo.getModelNo();
                                            String code = TextUtils.isEmpty(vehicleInfo.getSeriesNo()) ? "" : vehicleInfo.getSeriesNo();
                                            getVehicleSeriesType(seriesName, vehicleInfo.getTspFlag(), modelCode, code);
                                            return;
                                        } else if (vehicleInfo.getDef() == 1 || vehicleInfo.getDefToNathor() == 1) {
                                            Config.updateDefaultVehicle(vehicleInfo);
                                            String seriesName = TextUtils.isEmpty(vehicleInfo.getSeriesName()) ? "" : vehicleInfo.getSeriesName();
                                            String modelCode = TextUtils.isEmpty(vehicleInfo.getModelNo()) ? "" : vehicleInfo.getModelNo();
                                            String code = TextUtils.isEmpty(vehicleInfo.getSeriesNo()) ? "" : vehicleInfo.getSeriesNo();
                                            getVehicleSeriesType(seriesName, vehicleInfo.getTspFlag(), modelCode, code);
                                            return;
                                        }
                                    }
                                }
                            }
                            // Reached when the list is null, is empty, or holds no vehicle flagged
                            // as default.
                            if (getView() == null) {
                                return;
                            }
                            getView().showContent(0, "无车辆数据,请稍后再试!");
                        } else {
                            //其他情况车辆数据获取失败
                            if (getView() == null) {
                                return;
                            }
                            // The server's return code is passed to the view together with its
                            // error text.
                            getView().showContent(vehicleBaseResponse.getCode(), "获取车辆数据失败," + vehicleBaseResponse.getReturnErrMsg());
                        }
                    }
                });
    }

    /**
     * 获取车系
     */
    public void getVehicleSeriesType(String seriesName, int tspFlag, String modelCode, String code) {
        Map<String, String> map = new HashMap<>(4);
        map.put("seriesName", seriesName);
        map.put("tspFlag", tspFlag + "");
        map.put("lmscode", modelCode);
        map.put("levelCode", code);
        // Every outcome of this request, success or failure, ends in getCarLocation with
        // Config.vin. The location lookup therefore runs even when the brand lookup fails, unless
        // the view is already gone.
        RestApi.getInstance().create(ConstantHttp.getHttpHostCurrentGlobal(), RetailService.class)
                .getVehicleSeriesType(map)
                .compose(TransformUtils.ioToMain())
                .onErrorResumeNext(new ExceptionFunc())
                .retryWhen(new RetryWhenNetworkException(2))
                .subscribe(new HttpRxObserver<VehiceSeriesResponse>(mActivity, "getVehicleSeriesType", false) {

                    @Override
                    protected void onFail(CommonException e) {
                        // On failure the brand is reset to 0 with empty names. Because 0 is
                        // neither 5 nor 7, the location and polling calls fall through to the
                        // default endpoint paths.
                        Config.setVehicleBrand(0, "", "", "", "");
                        if (getView() == null) return;
                        //获取车辆位置
                        getCarLocation(MapLocationPresenter.this.mActivity, Config.vin);
                    }

                    @Override
                    protected void onSuccess(VehiceSeriesResponse vehiceSeriesResponse) {
                        if (vehiceSeriesResponse != null && vehiceSeriesResponse.getData() != null) {
                            // This must run before getCarLocation, because the brand ID stored
                            // here decides which location and polling URLs are used.
                            Config.setVehicleBrand(vehiceSeriesResponse.getData().getBrandId(),
                                    vehiceSeriesResponse.getData().getBrandName(),
                                    vehiceSeriesResponse.getData().getBrandNo(),
                                    vehiceSeriesResponse.getData().getNo(),
                                    vehiceSeriesResponse.getData().getSeriesName());

                            if (getView() == null) return;
                            //获取车辆位置
                            getCarLocation(MapLocationPresenter.this.mActivity, Config.vin);
                        } else {
                            Config.setVehicleBrand(0, "", "", "", "");
                            if (getView() == null) return;
                            //获取车辆位置
                            getCarLocation(MapLocationPresenter.this.mActivity, Config.vin);
                        }
                    }
                });
    }

    /**
     * Static form of the instance getCarLocation. It holds the activity weakly and delivers the
     * outcome only to callBack. callBack hears nothing when the request fails or isReturnSuccess
     * is false: CarLocationCallBack ignores transport failures, and this override returns without
     * acting.
     */
    public static void getCarLocation(Activity activity, String vin, @NonNull CarLocationCallBack callBack) {
        WeakReference<Activity> reference = new WeakReference<>(activity);
        List<String> list = new ArrayList<>(2);
        list.add(vin);
        VinRequest vinRequest = new VinRequest();
        vinRequest.setVins(list);
        String url;
        // The brand ID selects one of three endpoints: 5, 7, or any other value, including 0 after
        // a failed brand lookup.
        if (Config.getBrandID() == 5) {//新能源
            url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-energy/jacenergy/vehicleControl/energy-query-vehicle-location";
        } else if (Config.getBrandID() == 7) {
            url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-truck/truck/vehicleControl/truck-query-vehicle-location";
        } else {
            url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-car-control/vehicle/query-vehicle-location";
        }
        // The single vin is wrapped in a list inside VinRequest, and Gson serializes that request
        // as the JSON body.
        String json = new Gson().toJson(vinRequest);
        OkhttpMananger.getInstance().postJson(url, json, true, new CarLocationCallBack() {
            @Override
            protected void onResult(LocationResponse bean) {
                if (bean.isReturnSuccess()) {
                    String operationId = bean.getOperationId();
                    Activity aty = reference.get();
                    // If the activity has been collected, polling never starts and callBack is
                    // never called.
                    if (aty == null) return;
                    // new Handler() needs a Looper on its thread and throws without one. Building
                    // it inside runOnUiThread binds it to the main Looper, whichever thread
                    // delivers this reply.
                    aty.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first poll is sent only after one CONTROL_TURNS_TASK_TIME delay,
                            // with count starting at 0.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pollingControlResultX(activity, operationId, 0, callBack);
                                }
                            }, Config.CONTROL_TURNS_TASK_TIME);
                        }
                    });
                }

            }
        });
    }

    public void getCarLocation(Activity activity, String vin) {
        // A default car without tsp leaves the vin empty: there is no car to locate.
        if (TextUtils.isEmpty(vin)) {
            getView().showContent(0, "无车辆数据,请稍后再试!");
            return;
        }
        List<String> list = new ArrayList<>(2);
        list.add(vin);
        VinRequest vinRequest = new VinRequest();
        vinRequest.setVins(list);
        String url;
        if (Config.getBrandID() == 5) {//新能源
            url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-energy/jacenergy/vehicleControl/energy-query-vehicle-location";
        } else if (Config.getBrandID() == 7) {
            url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-truck/truck/vehicleControl/truck-query-vehicle-location";
        } else {
            url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-car-control/vehicle/query-vehicle-location";
        }
        String json = new Gson().toJson(vinRequest);
        OkhttpMananger.getInstance().postJson(url, json, true, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String msg) {
                getView().showContent(0, "请求失败,请稍后再试!");
            }

            @Override
            public void onSuccess(String body) {
                // An empty body ends the flow with no view update.
                if (body == null || TextUtils.isEmpty(body)) return;
                try {
                    JSONObject object = new JSONObject(body);
                    int errorCode = 0;
                    // The raw JSON's code is checked before the full parse. HTTP_OFF_LINE_CODE
                    // ends the flow with the generic failure text and skips the LocationResponse
                    // parse. A body without code leaves errorCode at 0, and the flow continues.
                    if (object.has("code")) {
                        errorCode = object.getInt("code");
                        if (errorCode == Config.HTTP_OFF_LINE_CODE) {
                            getView().showContent(errorCode, "请求失败,请稍后再试!");
                            return;
                        }
                    }
                    LocationResponse response = JsonUtils.fromJson(body, LocationResponse.class);
                    if (response.isReturnSuccess()) {
                        String operationId = response.getOperationId();
                        // As in the static form, runOnUiThread gives the delay Handler the main
                        // Looper. The first poll follows one CONTROL_TURNS_TASK_TIME delay with
                        // count 0.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pollingControlResult(activity, operationId, 0);
                                    }
                                }, Config.CONTROL_TURNS_TASK_TIME);
                            }
                        });
                    } else {
                        // The error text prefers returnErrMsg and falls back to msg when it is
                        // empty.
                        String errMsg = TextUtils.isEmpty(response.getReturnErrMsg()) ? response.getMsg() : response.getReturnErrMsg();
                        getView().showContent(response.getCode(), errMsg);
                    }
                } catch (Exception e) {
                    // A malformed body, or any other exception thrown inside the try, ends the
                    // flow with the generic failure text.
                    getView().showContent(0, "请求失败,请稍后再试!");
                }
            }
        });
    }


    /**
     * 轮询位置查询结果，结果通过 callBack 返回
     *
     * @param activity
     * @param operationId
     * @param count
     */
    public static void pollingControlResultX(Activity activity, String operationId, int count, CarLocationCallBack callBack) {
        WeakReference<Activity> reference = new WeakReference<>(activity);
        Timber.tag("pollingControlResultX()").w("polling count :" + count);
        // The body carries the operationId from the location reply, a customerType of "1" and the
        // brand ID. The brand ID is read from Config again on each round, and so is the URL
        // choice.
        Map<String, String> map = new HashMap<>(4);
        map.put("operationId", operationId);
        map.put("customerType", "1");
        map.put("brandId", Config.getBrandID() + "");
        map.put("truckTypeId", null);
        String url;
        if (Config.getBrandID() == 5) {//新能源
            url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-energy/jacenergy/callBack/energy-vehicle-async-results";
        } else if (Config.getBrandID() == 7) {
            url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-truck/truck/callBack/truck-vehicle-async-results";
        } else {
            url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-car-control/vehicle/vehicle-async-results";
        }
        String json = new Gson().toJson(map);
        OkhttpMananger.getInstance().postJson(url, json, true, new CarLocationCallBack() {
            @Override
            protected void onResult(LocationResponse bean) {
                // A reply without return success stops the polling silently, and callBack gets
                // nothing.
                if (!bean.isReturnSuccess()) return;
                // Only SUCCEED is final here. Any other status, FAILED included, counts as pending
                // and leads to another round.
                if (("SUCCEED").equals(bean.getStatus())) {
                    if (callBack != null) {
                        callBack.onResult(bean);
                    }
                } else {
                    // Example: with CONTROL_TURNS_TASK_COUNT at 3, requests go out with count 0,
                    // 1, 2 and 3. A pending reply to the count-3 request is turned into FAILED
                    // with a timeout message and passed to callBack, so at most COUNT+1 requests
                    // are sent.
                    if (count >= Config.CONTROL_TURNS_TASK_COUNT) {
                        bean.setStatus("FAILED");
                        bean.setReturnErrMsg("请求超时，请稍后再试");
                        if (callBack != null) {
                            callBack.onResult(bean);
                        }
                        return;
                    }
                    // The weak reference is re-read each round. If the activity is gone, the loop
                    // ends without calling callBack.
                    Activity aty = reference.get();
                    if (aty == null) return;
                    aty.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The next round carries count+1 and the same callBack. Each
                                    // round waits one CONTROL_TURNS_TASK_TIME on the main Looper.
                                    pollingControlResultX(aty, operationId, count + 1, callBack);
                                }
                            }, Config.CONTROL_TURNS_TASK_TIME);
                        }
                    });
                }
            }
        });
    }

    /**
     * Unlike the static form, this version treats both SUCCEED and FAILED as final. It also
     * reports through mHandler and the view instead of a callback.
     */
    public void pollingControlResult(Activity activity, String operationId, int count) {
        Timber.tag("pollingControlResult()").w("polling count :" + count);
        Map<String, String> map = new HashMap<>(4);
        map.put("operationId", operationId);
        map.put("customerType", "1");
        map.put("brandId", Config.getBrandID() + "");
        map.put("truckTypeId", null);
        String url;
        if (Config.getBrandID() == 5) {//新能源
            url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-energy/jacenergy/callBack/energy-vehicle-async-results";
        } else if (Config.getBrandID() == 7) {
            url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-truck/truck/callBack/truck-vehicle-async-results";
        } else {
            url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-car-control/vehicle/vehicle-async-results";
        }
        String json = new Gson().toJson(map);
        OkhttpMananger.getInstance().postJson(url, json, true, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String msg) {
                getView().showContent(0, "请求失败,请稍后再试!");
            }

            @Override
            public void onSuccess(String body) {
                if (body == null || TextUtils.isEmpty(body)) return;
                try {
                    LocationResponse response = JsonUtils.fromJson(body, LocationResponse.class);
                    if (response.isReturnSuccess()) {
                        // Both final statuses go out under one what code. The handler tells them
                        // apart by status.
                        if (("SUCCEED").equals(response.getStatus())
                                || "FAILED".equals(response.getStatus())
                        ) {
                            Message message = mHandler.obtainMessage();
                            message.what = TURN_ASKING_WHAT_SUCCEED_FAILED;
                            Bundle bundle = new Bundle();
                            message.setData(bundle);
                            message.obj = response;
                            mHandler.sendMessage(message);
                        } else {
                            // The limit works as in pollingControlResultX: a pending reply to the
                            // request with count equal to CONTROL_TURNS_TASK_COUNT is forced to
                            // FAILED with a timeout text. The handler then shows that text.
                            if (count >= Config.CONTROL_TURNS_TASK_COUNT) {
                                response.setStatus("FAILED");
                                response.setReturnErrMsg("请求超时，请稍后再试");
                                Message message = mHandler.obtainMessage();
                                message.what = TURN_ASKING_WHAT_SUCCEED_FAILED;
                                Bundle bundle = new Bundle();
                                message.setData(bundle);
                                message.obj = response;
                                mHandler.sendMessage(message);
                                return;
                            }
                            // Polling continues on the main Looper after one
                            // CONTROL_TURNS_TASK_TIME delay, with count+1 and the same
                            // operationId.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            pollingControlResult(activity, operationId, count + 1);
                                        }
                                    }, Config.CONTROL_TURNS_TASK_TIME);
                                }
                            });
                        }

                    } else {
                        // A reply without return success ends the polling and shows the server's
                        // error, preferring returnErrMsg over msg.
                        String errMsg = TextUtils.isEmpty(response.getReturnErrMsg()) ? response.getMsg() : response.getReturnErrMsg();
                        getView().showContent(response.getCode(), errMsg);
                    }
                } catch (Exception e) {
                    getView().showContent(0, "请求失败,请稍后再试!");
                }
            }
        });
    }

    /**
     * 发送位置信息
     */
    public void sendDestination(String vin, String alt, String lat, String lon, String address) {
        // The destination's coordinates and address are sent as strings.
        Map<String, String> map = new HashMap<>(4);
        map.put("vin", vin);
        map.put("alt", alt);
        map.put("lat", lat);
        map.put("lon", lon);
        map.put("address", address);
        String url;
        // Only brand 5 has its own endpoint here. Every other brand, 7 included, uses the default
        // path.
        if (Config.getBrandID() == 5) {//新能源
            url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-energy/jacenergy/vehicleControl/energy-remote-vehicle-send-destination";
        } else {
            url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-car-control/vehicle/remote-vehicle-send-destination";
        }
        String json = new Gson().toJson(map);
        OkhttpMananger.getInstance().postJson(url, json, true, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String msg) {
                getView().showContent(0, "发送位置信息失败,请稍后再试!");
            }

            @Override
            public void onSuccess(String body) {
                // An empty body ends the call with no view update.
                if (body == null || TextUtils.isEmpty(body)) return;
                try {
                    VehicleBaseResponse response = JsonUtils.fromJson(body, VehicleBaseResponse.class);
                    if (response.isReturnSuccess()) {
                        // Success is reported through showContent with code 0, the same channel
                        // used for errors.
                        getView().showContent(0, "发送位置信息成功!");
                    } else {
                        String errMsg = TextUtils.isEmpty(response.getReturnErrMsg()) ? response.getMsg() : response.getReturnErrMsg();
                        getView().showContent(response.getCode(), errMsg);
                    }
                } catch (Exception e) {
                    getView().showContent(0, "发送位置信息失败,请稍后再试!");
                }
            }
        });
    }


    /**
     * Base callback for the static flow. Transport failures are ignored, an empty body is ignored,
     * a body that does not parse (an error page) is ignored, and any other body is passed to
     * onResult.
     */
    public abstract static class CarLocationCallBack implements OkhttpMananger.MyCallBack {
        @Override
        public void onFailure(String msg) {
        }

        @Override
        public void onSuccess(String body) {
            if (TextUtils.isEmpty(body)) return;
            LocationResponse bean;
            try {
                bean = JsonUtils.fromJson(body, LocationResponse.class);
            } catch (Exception e) {
                onResultParseError(body);
                return;
            }
            onResult(bean);
        }

        private void onResultParseError(String data) {

        }

        private void onResult(int resultCode) {

        }

        /**
         * Implementations receive every parsed body, including ones whose isReturnSuccess is
         * false, so they must check it themselves. Both implementations in this class check it
         * first.
         */
        protected abstract void onResult(LocationResponse bean);


    }


}
