/*
 * Drives an electronic-fence screen: it loads the user's vehicle list to pick the active VIN, then
 * queries, creates, deletes and toggles a fence for that VIN and fetches the vehicle's live
 * location, reporting outcomes to an EFenceView. Creating, deleting and locating are asynchronous
 * on the server. The first call returns a request or operation id, and the presenter then re-posts
 * a result query on a fixed delay until the status is SUCCEED or FAILED or a turn limit is
 * reached. Those final results go through mHandler, which routes them by a string code to the
 * matching view callback. The chosen VIN is shared through Config.vin and the APP_VIN preference.
 */
package com.quarero.newRetail.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.quarero.newRetail.model.EFenceResponse;
import com.quarero.newRetail.model.LocationResponse;
import com.quarero.newRetail.model.VehicleBaseResponse;
import com.quarero.newRetail.model.VehicleInfo;
import com.quarero.newRetail.model.VehicleListResponse;
import com.quarero.newRetail.model.VinRequest;
import com.quarero.newRetail.network.Api.RetailService;
import com.quarero.newRetail.network.RestApi;
import com.quarero.newRetail.network.observer.HttpRxObserver;
import com.fennetix.common.utils.JsonUtils;
import com.quarero.newRetail.utils.SPUtil;
import com.quarero.newRetail.viewfeatures.EFenceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view and activity are handed to BaseRxPresenter. getView() can return null once the screen
 * is gone, which handleMessage and the vehicle-list callbacks check for.
 */
public class EFencePresenter extends BaseRxPresenter<EFenceView> {
    /**
     * Code passed to showContent when a create-fence request fails in transport or parsing. It
     * lets the view tell this failure apart from the 0 used by the other failures.
     */
    private static final int CODE_ERROR_EFENCE_NEW = 1;
    /**
     * Values stored under the "code" key of each result message. handleMessage compares against
     * them to choose onNewEFence, onDeleteEFence or onVehicleLocation.
     */
    private static final String CODE_HANDLER_EFENCE_NEW = "newEfence";
    private static final String CODE_HANDLER_EFENCE_DEL = "delEfence";
    private static final String CODE_HANDLER_LOCATION = "location";
    public static final String TAG = "EFencePresenter";

    /**
     * 轮询 远程指令 ,设置围栏,获取车辆位置
     */
    public static final int TURN_ASKING_WHAT_SUCCEED_FAILED = 16;  //成功失败
    public static final int TURN_ASKING_WHAT_OUT_TIME = 32;  //超出轮询时间

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Routing key put into the bundle by the two polling methods; a value matching none of
            // the three constants leads to no callback on success.
            String code = msg.getData().getString("code");
            // The screen may have been left while the poll ran.
            if (getView() == null) return;
            switch (msg.what) {
                case TURN_ASKING_WHAT_SUCCEED_FAILED:
                    LocationResponse lastControlInfo = (LocationResponse) msg.obj;
                    final String status = lastControlInfo.getStatus();
                    // A message whose status is null is dropped with no view update.
                    if (status != null) {
                        if ("SUCCEED".equals(status)) {
                            if (CODE_HANDLER_LOCATION.equals(code)) {
                                getView().onVehicleLocation(lastControlInfo);
                            } else if (CODE_HANDLER_EFENCE_NEW.equals(code)) {
                                getView().onNewEFence();
                            } else if (CODE_HANDLER_EFENCE_DEL.equals(code)) {
                                getView().onDeleteEFence();
                            }
                        } else {
                            // Any non-null status other than SUCCEED, including the FAILED forced
                            // on timeout, lands here. It shows the server message, or a fixed
                            // retry-later text when that message is empty.
                            String errorMsg = TextUtils.isEmpty(lastControlInfo.getReturnErrMsg())
                                    ? "请稍后再试！" : lastControlInfo.getReturnErrMsg();
                            getView().showContent(0, errorMsg);
                        }
                    }
                    break;
                case TURN_ASKING_WHAT_OUT_TIME:
                    getView().showContent(0, "远程指令下发超时");
                    break;
            }
        }
    };

    public EFencePresenter(EFenceView RemoteView, BaseRxActivity mActivity) {
        super(RemoteView, mActivity);
    }

    /**
     * Picks the default vehicle and, when it is a TSP vehicle, immediately queries its fence.
     * Every path that does not reach that query clears Config.vin and APP_VIN, so a stale VIN
     * never survives a failed or empty load.
     */
    public void getVehicleList(String userId, int tspId, String aaaUserId, String phone) {
        Map<String, String> params = new HashMap<>(4);
        params.put("userId", userId);
        // The request map is String-valued, so the numeric TSP id is sent as its decimal text.
        params.put("tspUserId", tspId + "");
        params.put("aaaUserID", aaaUserId);
        params.put("phone", phone);
        //乘用车车辆列表信息
        RestApi.getInstance()
                .create(ConstantHttp.getHttpHostCurrentGlobal(), RetailService.class)
                .getVehicleList(params)
                .compose(TransformUtils.ioToMain())
                .onErrorResumeNext(new ExceptionFunc())
                .retryWhen(new RetryWhenNetworkException(2))
                .subscribe(new HttpRxObserver<VehicleListResponse>(mActivity, "getVehicleList", false) {

                    @Override
                    protected void onSuccess(VehicleListResponse response) {

                        if (response.isReturnSuccess()) {
                            List<VehicleInfo> dataList = response.getData();

                            if (dataList != null) {
                                for (VehicleInfo info : dataList) {
                                    if (info == null) continue;
                                    // The first vehicle flagged TSP (tspFlag 1) and marked
                                    // default, by either def or defToNathor, wins. Example: for
                                    // [{tspFlag 0, def 1}, {tspFlag 1, def 1}] the first entry
                                    // clears the VIN and updates the default vehicle, then the
                                    // second sets the VIN and queries its fence.
                                    if (info.getTspFlag() == 1 && (info.getDef() == 1 || info.getDefToNathor() == 1)) {
                                        Config.vin = info.getVin();
                                        SPUtil.putString("APP_VIN", Config.vin);
                                        Config.updateDefaultVehicle(info);

                                        //查询围栏
                                        qureyEFence(Config.vin);
                                        // Returning ends the scan on the first match and skips the
                                        // clear-and-report block after the loop.
                                        return;
                                    } else if (info.getDef() == 1 || info.getDefToNathor() == 1) {
                                        Config.vin = "";
                                        SPUtil.putString("APP_VIN", Config.vin);
                                        Config.updateDefaultVehicle(info);
                                    }
                                }
                            }
                            // Reached when the list is null, empty, or holds no TSP default
                            // vehicle.
                            Config.vin = "";
                            SPUtil.putString("APP_VIN", Config.vin);
                            if (getView() == null) return;
                            getView().showContent(0, "无车辆数据,请稍后再试!");
                        } else {
                            Config.vin = "";
                            SPUtil.putString("APP_VIN", Config.vin);
                            if (getView() == null) return;
                            // The server's code and error text are forwarded so the view can react
                            // to specific failure codes.
                            getView().showContent(response.getCode(), "获取车辆数据失败," + response.getReturnErrMsg());
                        }
                    }

                    @Override
                    protected void onFail(CommonException e) {
                        Config.vin = "";
                        SPUtil.putString("APP_VIN", Config.vin);
                        if (getView() == null) return;
                        getView().showContent(0, "获取车辆数据失败,请稍后再试!");
                    }
                });
    }


    /**
     * 新建围栏
     */
    public void newEFence(String vin, String alt, String lat, String lon, String radius) {
        // Final because onSuccess reuses it. The requestId is added to this same map and
        // re-serialized, so the poll body carries the original fence fields plus the requestId.
        final HashMap<String, Object> map = new HashMap<>();
        map.put("vin", vin);
        map.put("alt", alt);
        map.put("lat", lat);
        map.put("lon", lon);
        // The fence is always created enabled and for customerType 1; brandId comes from Config as
        // text.
        map.put("enabled", "1");
        map.put("radius", radius);
        map.put("customerType", "1");
        map.put("brandId", Config.getBrandID() + "");
        map.put("truckTypeId", null);

        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-car-control/vehicle/cyc-enclosure";

        String jsonParams = new Gson().toJson(map);

        // A successful post only means the command was accepted. Completion is learned by polling
        // with the returned requestId under the new-fence routing code.
        OkhttpMananger.getInstance().postJson(url, jsonParams, true, new OkhttpMananger.MyCallBack() {

            @Override
            public void onFailure(String errorMsg) {
                getView().showContent(CODE_ERROR_EFENCE_NEW, "请求失败,请稍后再试!");
            }

            @Override
            public void onSuccess(String json) {
                // A null or empty body produces no view callback at all, so the screen gets
                // neither success nor error.
                if (json != null && !TextUtils.isEmpty(json)) {
                    try {
                        VehicleBaseResponse baseData = JsonUtils.fromJson(json, VehicleBaseResponse.class);
                        if (baseData.isReturnSuccess()) {
                            map.put("requestId", baseData.getRequestId());
                            String requestJson = new Gson().toJson(map);
                            pollingEFenceControlResult(mActivity, requestJson, 0, CODE_HANDLER_EFENCE_NEW);

                        } else {
                            getView().showContent(baseData.getCode(), baseData.getReturnErrMsg());
                        }
                    } catch (Exception e) {
                        getView().showContent(CODE_ERROR_EFENCE_NEW, "请求失败,请稍后再试!");
                    }
                }
            }
        });
    }

    /**
     * 查询围栏 /zkapi/jac-car-control/vehicle/cyc-enclosure-map
     */
    public void qureyEFence(String vin) {
        // Unlike create and delete, the fence query answers directly: a successful response goes
        // straight to onQueryEFence without polling.
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("vin", vin);

        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-car-control/vehicle/cyc-enclosure-map";

        String jsonParams = new Gson().toJson(params);

        OkhttpMananger.getInstance().postJson(url, jsonParams, true, new OkhttpMananger.MyCallBack() {

            @Override
            public void onFailure(String errorMsg) {
                getView().showContent(0, "请求失败,请稍后再试!");
            }

            @Override
            public void onSuccess(String json) {
                if (json != null && !TextUtils.isEmpty(json)) {
                    try {
                        EFenceResponse eFenceResponse = JsonUtils.fromJson(json, EFenceResponse.class);
                        if (eFenceResponse.isReturnSuccess()) {
                            getView().onQueryEFence(eFenceResponse);
                        } else {
                            getView().showContent(eFenceResponse.getCode(), eFenceResponse.getReturnErrMsg());
                        }
                    } catch (Exception e) {
                        getView().showContent(0, "请求失败,请稍后再试!");
                    }
                }
            }
        });
    }

    /**
     * 删除围栏
     */
    public void deleteEFence(String vin) {
        // Built like the create body minus the coordinates. It is also final, so the requestId can
        // be appended after the first response for the poll.
        final HashMap<String, Object> map = new HashMap<>(4);
        map.put("vin", vin);

        map.put("customerType", "1");
        map.put("brandId", Config.getBrandID() + "");
        map.put("truckTypeId", null);

        // The same endpoint as setEFenceSwitch, but this body carries customerType, brandId and
        // truckTypeId instead of an operate value.
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-car-control/vehicle/update-delete-cyc";

        String jsonParams = new Gson().toJson(map);

        OkhttpMananger.getInstance().postJson(url, jsonParams, true, new OkhttpMananger.MyCallBack() {

            @Override
            public void onFailure(String errorMsg) {
                getView().showContent(0, "请求失败,请稍后再试!");
            }

            @Override
            public void onSuccess(String json) {
                if (json != null && !TextUtils.isEmpty(json)) {
                    try {
                        VehicleBaseResponse baseData = JsonUtils.fromJson(json, VehicleBaseResponse.class);
                        if (baseData.isReturnSuccess()) {
                            map.put("requestId", baseData.getRequestId());
                            String requestJson = new Gson().toJson(map);
                            // Deletion completes through the same result poll as creation, told
                            // apart only by the delete routing code.
                            pollingEFenceControlResult(mActivity, requestJson, 0, CODE_HANDLER_EFENCE_DEL);

                        } else {
                            getView().showContent(baseData.getCode(), baseData.getReturnErrMsg());
                        }
                    } catch (Exception e) {
                        getView().showContent(0, "请求失败,请稍后再试!");
                    }
                }
            }
        });
    }

    /**
     * 围栏操作轮询结果 当SUCCEED或者FAILED则返回 轮询超过15次自动停止且设置状态为FAILED
     *
     * @param activity context
     * @param myJson   参数
     * @param i        轮询次数
     * @param code     操作类型标识
     */
    public void pollingEFenceControlResult(final Activity activity, final String myJson, final int i, final String code) {
        // Each turn re-sends the identical JSON, which includes the requestId, and reacts to the
        // status. The recursion is not nested on the stack, because every next call starts from a
        // fresh delayed callback.
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-car-control/call-back/show-callback-message";
        OkhttpMananger.getInstance().postJson(url, myJson, true, new OkhttpMananger.MyCallBack() {

            @Override
            public void onFailure(String errorMsg) {
                getView().showContent(0, "请求失败,请稍后再试!");
            }

            @Override
            public void onSuccess(String json) {
                if (json != null && !TextUtils.isEmpty(json)) {
                    try {
                        LocationResponse lastLocation = JsonUtils.fromJson(json, LocationResponse.class);
                        if (lastLocation.isReturnSuccess()) {
                            // Only these two statuses end polling normally; any other status,
                            // including null, counts as still pending.
                            if ("SUCCEED".equals(lastLocation.getStatus()) || "FAILED".equals(lastLocation.getStatus())) {
                                Message message = mHandler.obtainMessage();
                                message.what = TURN_ASKING_WHAT_SUCCEED_FAILED;
                                Bundle bundle = new Bundle();
                                bundle.putString("code", code);
                                message.setData(bundle);
                                message.obj = lastLocation;
                                mHandler.sendMessage(message);
                            } else {
                                // The limit is checked only after a pending answer. Starting at i
                                // = 0, the call with i equal to CONTROL_TURNS_TASK_COUNT is the
                                // last. With a count of 3, turns 0 to 3 make four requests before
                                // the timeout result is sent.
                                if (i >= Config.CONTROL_TURNS_TASK_COUNT) {
                                    // The timeout is reported as FAILED with its own text, so
                                    // handleMessage shows it through the same error branch as a
                                    // real failure.
                                    lastLocation.setStatus("FAILED");
                                    lastLocation.setReturnErrMsg("请求超时，请稍后再试");
                                    Message message = mHandler.obtainMessage();
                                    message.what = TURN_ASKING_WHAT_SUCCEED_FAILED;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("code", code);
                                    message.setData(bundle);
                                    message.obj = lastLocation;
                                    mHandler.sendMessage(message);
                                    return;
                                }
                                // The callback thread may have no looper. Hopping to the UI thread
                                // first means the new Handler there binds to the main looper
                                // before the delayed retry is posted.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                pollingEFenceControlResult(activity, myJson, i + 1, code);
                                            }
                                        }, Config.CONTROL_TURNS_TASK_TIME);
                                    }
                                });
                            }
                        } else {
                            // When the server gives no returnErrMsg, its generic msg field is
                            // shown instead.
                            String errorMsg = TextUtils.isEmpty(lastLocation.getReturnErrMsg()) ? lastLocation.getMsg() : lastLocation.getReturnErrMsg();
                            getView().showContent(lastLocation.getCode(), errorMsg);
                        }
                    } catch (Exception e) {
                        getView().showContent(0, "请求失败,请稍后再试!");
                    }
                }
            }
        });
    }

    /**
     * 开关围栏
     *
     * @param vin           vin码
     * @param operationType 操作类型
     */
    public void setEFenceSwitch(String vin, final int operationType) {
        // The operate value is sent as text and echoed back to onEFenceSwitch on success, with no
        // polling, so the view learns which toggle was applied.
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("vin", vin);
        params.put("operate", operationType + "");
        String url = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-car-control/vehicle/update-delete-cyc";

        String jsonParams = new Gson().toJson(params);

        OkhttpMananger.getInstance().postJson(url, jsonParams, true, new OkhttpMananger.MyCallBack() {

            @Override
            public void onFailure(String errorMsg) {
                getView().showContent(0, "请求失败,请稍后再试!");
            }

            @Override
            public void onSuccess(String json) {
                if (json != null && !TextUtils.isEmpty(json)) {
                    try {
                        VehicleBaseResponse vehicleBaseResponse = JsonUtils.fromJson(json, VehicleBaseResponse.class);
                        if (vehicleBaseResponse.isReturnSuccess()) {
                            getView().onEFenceSwitch(operationType);
                        } else {
                            getView().showContent(vehicleBaseResponse.getCode(), vehicleBaseResponse.getReturnErrMsg());
                        }
                    } catch (Exception e) {
                        getView().showContent(0, "请求失败,请稍后再试!");
                    }
                }
            }
        });
    }

    /**
     * 实时位置
     */
    public void getCarLocation(final Activity activity, String vin, final String customerType) {
        // The location endpoint takes a list of VINs; only the one given VIN is sent.
        List<String> vins = new ArrayList<>(2);
        vins.add(vin);
        VinRequest vinRequest = new VinRequest();
        vinRequest.setVins(vins);
        String getVehicleLocation;

        // Truck routing applies when customerType is "2" or the configured brand id is 7.
        // pollingControlResult repeats the same test, so query and poll always hit the same family
        // of endpoints.
        if ((customerType != null && customerType.equals("2")) || (Config.getBrandID() == 7)) {
            //货车
            getVehicleLocation = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-truck/truck/vehicleControl/truck-query-vehicle-location";
        } else {
            //乘用车
            getVehicleLocation = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-car-control/vehicle/query-vehicle-location";
        }
        String myJson = new Gson().toJson(vinRequest);
        OkhttpMananger.getInstance().postJson(getVehicleLocation, myJson, true, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorMsg) {
                getView().showContent(0, "请求失败,请稍后再试!");
            }

            @Override
            public void onSuccess(String json) {
                if (json != null && !TextUtils.isEmpty(json)) {
                    try {
                        LocationResponse retBaseInfo = JsonUtils.fromJson(json, LocationResponse.class);
                        if (retBaseInfo.isReturnSuccess()) {
                            // The operation id from this first response is the only key the result
                            // poll sends back.
                            final String operationId = retBaseInfo.getOperationId();

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The first poll waits one CONTROL_TURNS_TASK_TIME and starts
                                    // the turn count at 0.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            pollingControlResult(activity, operationId, 0, customerType);
                                        }
                                    }, Config.CONTROL_TURNS_TASK_TIME);
                                }
                            });
                        } else {
                            // When the server gives no returnErrMsg, its generic msg field is
                            // shown instead.
                            String errorMsg = TextUtils.isEmpty(retBaseInfo.getReturnErrMsg()) ? retBaseInfo.getMsg() : retBaseInfo.getReturnErrMsg();
                            getView().showContent(retBaseInfo.getCode(), errorMsg);
                        }
                    } catch (Exception e) {
                        getView().showContent(0, "请求失败,请稍后再试!");
                    }
                }
            }
        });
    }


    /**
     * 轮询控车结果 当SUCCEED或者FAILED则返回 轮询超过15次自动停止且设置状态为FAILED
     *
     * @param activity     context
     * @param operationId  操作id
     * @param i            轮询次数
     * @param customerType 客户类型
     */
    public void pollingControlResult(final Activity activity, final String operationId, final int i, String customerType) {
        // Polls the vehicle-location operation the same way pollingEFenceControlResult polls fence
        // commands: SUCCEED or FAILED, or a forced FAILED after the turn limit, goes to mHandler;
        // otherwise it retries after the delay.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("operationId", operationId);
        String resultCarControlStatus;

        // The truck result endpoint also needs customerType, a fixed brandId of "7" and
        // truckTypeId in the body. The passenger-car endpoint gets the operation id alone.
        if ((customerType != null && customerType.equals("2")) || (Config.getBrandID() == 7)) {
            //货车
            hashMap.put("customerType", "1");
            hashMap.put("brandId", "7");
            hashMap.put("truckTypeId", null);
            resultCarControlStatus = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-truck/truck/callBack/truck-vehicle-async-results";
        } else {
            //乘用车
            resultCarControlStatus = ConstantHttp.getHttpHostCurrentGlobal() + "/zkapi/jac-car-control/vehicle/vehicle-async-results";
        }
        String myJson = new Gson().toJson(hashMap);
        OkhttpMananger.getInstance().postJson(resultCarControlStatus, myJson, true, new OkhttpMananger.MyCallBack() {

            @Override
            public void onFailure(String errorMsg) {
                getView().showContent(0, "请求失败,请稍后再试!");
            }

            @Override
            public void onSuccess(String json) {
                if (json != null && !TextUtils.isEmpty(json)) {
                    try {
                        LocationResponse lastLocation = JsonUtils.fromJson(json, LocationResponse.class);
                        if (lastLocation.isReturnSuccess()) {
                            if ("SUCCEED".equals(lastLocation.getStatus()) || "FAILED".equals(lastLocation.getStatus())) {
                                Message message = mHandler.obtainMessage();
                                message.what = TURN_ASKING_WHAT_SUCCEED_FAILED;
                                Bundle bundle = new Bundle();
                                // The routing code is fixed to location, so a SUCCEED here always
                                // ends in onVehicleLocation.
                                bundle.putString("code", CODE_HANDLER_LOCATION);
                                message.setData(bundle);
                                message.obj = lastLocation;
                                mHandler.sendMessage(message);

                            } else {
                                // The same limit rule as the fence poll: the response to the call
                                // with i equal to CONTROL_TURNS_TASK_COUNT is the last one checked
                                // before timing out.
                                if (i >= Config.CONTROL_TURNS_TASK_COUNT) {
                                    lastLocation.setStatus("FAILED");
                                    lastLocation.setReturnErrMsg("请求超时，请稍后再试");
                                    Message message = mHandler.obtainMessage();
                                    message.what = TURN_ASKING_WHAT_SUCCEED_FAILED;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("code", CODE_HANDLER_LOCATION);
                                    message.setData(bundle);
                                    message.obj = lastLocation;
                                    mHandler.sendMessage(message);
                                    return;
                                }

                                // Posting from the UI thread binds the new Handler to the main
                                // looper. customerType is passed on, so every later turn keeps the
                                // endpoint chosen on the first turn.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                pollingControlResult(activity, operationId, i + 1, customerType);
                                            }
                                        }, Config.CONTROL_TURNS_TASK_TIME);
                                    }
                                });
                            }
                        } else {
                            // When the server gives no returnErrMsg, its generic msg field is
                            // shown instead.
                            String errorMsg = TextUtils.isEmpty(lastLocation.getReturnErrMsg()) ? lastLocation.getMsg() : lastLocation.getReturnErrMsg();
                            getView().showContent(lastLocation.getCode(), errorMsg);
                        }
                    } catch (Exception e) {
                        getView().showContent(0, "请求失败,请稍后再试!");
                    }
                }
            }
        });
    }

}
