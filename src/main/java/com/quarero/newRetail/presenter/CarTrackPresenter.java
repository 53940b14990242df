/*
 * Sends the track-switch query, the track-switch change and the track query as JSON POSTs to the
 * current global host, each through the shared post helper. post runs every reply's reader on the
 * main thread. It turns a network failure, or any exception while reading, into showContent(0)
 * with the shared failure text. A negative switchType marks a query: trackSwitch then takes the
 * state from the reply, while a set echoes the state it asked for.
 */
package com.quarero.newRetail.presenter;

import com.google.gson.Gson;
import com.fennetix.common.utils.JsonUtils;
import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.base.BaseRxPresenter;
import com.quarero.newRetail.constant.ConstantHttp;
import com.quarero.newRetail.mananger.OkhttpMananger;
import com.quarero.newRetail.model.TrackResponse;
import com.quarero.newRetail.utils.ThreadUtil;
import com.quarero.newRetail.viewfeatures.CarTrackView;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The car's track recording switch (query and set) and its driving track for a time range. The
 * view hears of each answer on the main thread.
 */
public class CarTrackPresenter extends BaseRxPresenter<CarTrackView> {
    private static final String SWITCH_PATH = "/zkapi/jac-car-control/vehicle/vehicle-switch-setting";
    private static final String TRACK_PATH = "/zkapi/jac-car-control/vehicle/vehicle-track-list";
    private static final String FAILED = "请求失败,请稍后再试!";

    public CarTrackPresenter(CarTrackView view, BaseRxActivity activity) {
        super(view, activity);
    }

    /** Answers onTrackSwitch(methodType, the switch's state, true). */
    public void queryTrackSwitch(String methodType, String vin) {
        Map<String, Object> map = new HashMap<>(4);
        map.put("methodType", methodType);
        map.put("vin", vin);
        map.put("switchName", "TRACK");
        // -1 tells trackSwitch this is a query, so the state comes from the reply's
        // data.switchType and a refusal reaches the view only through showContent.
        trackSwitch(methodType, map, -1);
    }

    /** Answers onTrackSwitch(methodType, switchType, whether it was set). */
    public void setTrackSwitch(String methodType, String vin, String switchName, int switchType,
                               String truckTypeId, String customerType) {
        Map<String, Object> map = new HashMap<>(8);
        map.put("methodType", methodType);
        map.put("vin", vin);
        map.put("switchName", switchName);
        map.put("switchType", switchType);
        map.put("truckTypeId", truckTypeId);
        map.put("customerType", customerType);
        // switchType must be 0 or more here; a negative value would be handled as a query and the
        // reply's state reported instead.
        trackSwitch(methodType, map, switchType);
    }

    private void trackSwitch(String methodType, Map<String, Object> map, int switchType) {
        post(SWITCH_PATH, map, body -> {
            JSONObject answer = new JSONObject(body);
            if (answer.optBoolean("returnSuccess")) {
                // A set reports the value it asked for, e.g. 1 stays 1 whatever the reply holds; a
                // query whose reply has no data object throws here and ends in the failure text.
                getView().onTrackSwitch(methodType, switchType < 0 ? answer.getJSONObject("data").getInt("switchType") : switchType, true);
            } else {
                // Only a set is told that it failed; a query's failure is left to showContent
                // alone.
                if (switchType >= 0) {
                    getView().onTrackSwitch(methodType, switchType, false);
                }
                // The message prefers returnErrMsg and falls back to msg only when that key is
                // absent; a missing code gives 0.
                getView().showContent(answer.optInt("code"), answer.optString("returnErrMsg", answer.optString("msg")));
            }
        });
    }

    /** The positions the car reported between start and end. */
    public void queryTrack(String vin, Date start, Date end) {
        // A new formatter on every call, since SimpleDateFormat is not thread-safe; Locale.ROOT
        // keeps the digits ASCII for the server.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        Map<String, Object> map = new HashMap<>(4);
        map.put("vin", vin);
        map.put("startTime", format.format(start));
        map.put("endTime", format.format(end));
        post(TRACK_PATH, map, body -> {
            // Whether a bad body throws inside fromJson or yields null, the exception that follows
            // is caught in post and shown as the failure text.
            TrackResponse response = JsonUtils.fromJson(body, TrackResponse.class);
            if (response.isReturnSuccess()) {
                getView().onTrackResponse(response);
            } else {
                getView().showContent(response.getCode(), response.getReturnErrMsg() != null ? response.getReturnErrMsg() : response.getMsg());
            }
        });
    }

    /**
     * Reads a successful body on the main thread; anything it throws is shown as the failure text.
     */
    private interface Answer {
        void read(String body) throws Exception;
    }

    private void post(String path, Map<String, Object> map, Answer answer) {
        // Gson turns the map into JSON, so the int switchType goes out as a number and the other
        // values as strings.
        OkhttpMananger.getInstance().postJson(ConstantHttp.getHttpHostCurrentGlobal() + path, new Gson().toJson(map), true,
                new OkhttpMananger.MyCallBack() {
                    @Override
                    public void onFailure(String errorText) {
                        // Network errors drop errorText and show code 0 with the fixed failure
                        // text.
                        ThreadUtil.runOnUIThread(() -> getView().showContent(0, FAILED));
                    }

                    @Override
                    public void onSuccess(String body) {
                        // The reader runs on the main thread because every branch ends in a view
                        // call.
                        ThreadUtil.runOnUIThread(() -> {
                            try {
                                answer.read(body);
                            } catch (Exception e) {
                                getView().showContent(0, FAILED);
                            }
                        });
                    }
                });
    }
}
