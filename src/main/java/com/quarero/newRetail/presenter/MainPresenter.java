/*
 * Calls the home screen's back ends: the vehicle list, usage points, version checks and the live
 * event. Through the Bluetooth HTTP helper it also fetches the digital-key car list and default
 * car and downloads keys. Most calls go through post, which parses the {code, msg, data} envelope
 * on the OkHttp thread and hands a Reply the code, message and data as JSON text on the main
 * thread. The automatic version check chains into the live-event request when no upgrade is
 * offered. getAllCar and getDefaultBlueToothVehicle do nothing unless the stored login flag is
 * set, and the key-server failures they meet are dropped silently.
 */
package com.quarero.newRetail.presenter;

import android.content.pm.PackageManager;

import com.fennetix.common.utils.JsonUtils;
import com.fennetix.kppsdkv2.digitalkey.callback.DKListCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.DKListInterface;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.base.BaseRxPresenter;
import com.quarero.newRetail.blue.Api;
import com.quarero.newRetail.activity.MainActivity;
import com.quarero.newRetail.blue.BlueControlHelpUtils;
import com.quarero.newRetail.blue.BlueToothOkHttpUtils;
import com.quarero.newRetail.blue.interfaces.BlueCallBackListener;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.constant.ConstantHttp;
import com.quarero.newRetail.mananger.OkhttpMananger;
import com.quarero.newRetail.model.LiveActivityResponse;
import com.quarero.newRetail.model.VehicleInfo;
import com.quarero.newRetail.model.VersionInfoResponse;
import com.quarero.newRetail.utils.SPUtil;
import com.quarero.newRetail.utils.SPVersion;
import com.quarero.newRetail.utils.ThreadUtil;
import com.quarero.newRetail.viewfeatures.MainView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * The home's requests. Replies arrive on OkHttp's threads; the view is called on the main thread.
 * Envelopes are {code, msg, data}; code 0 is success.
 */
public class MainPresenter extends BaseRxPresenter<MainView> {

    public MainPresenter(MainView view, BaseRxActivity activity) {
        super(view, activity);
    }

    private static String url(String path) {
        return ConstantHttp.getHttpHostCurrentGlobal() + path;
    }

    /**
     * A network failure reaches the reply as code -1 with errorText. A body that is not JSON
     * reaches it as code -1 with a parse-error message.
     */
    private void post(String path, Map<String, String> body, final Reply reply) {
        OkhttpMananger.getInstance().postJson(url(path), JsonUtils.gson.toJson(body), true, new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorText) {
                ThreadUtil.runOnUIThread(() -> reply.on(-1, errorText, null));
            }

            @Override
            public void onSuccess(String result) {
                int code;
                String msg;
                String data;
                try {
                    JSONObject json = new JSONObject(result);
                    // A body without code counts as -1, so callers treat it as a failure.
                    code = json.optInt("code", -1);
                    msg = json.optString("msg");
                    // Any JSON value, whether object, array or scalar, is passed on as its JSON
                    // text for the caller to parse; a missing or JSON-null data gives null.
                    data = json.has("data") && !json.isNull("data") ? json.get("data").toString() : null;
                } catch (Exception e) {
                    code = -1;
                    msg = "数据解析错误";
                    data = null;
                }
                // Copied to final locals because the lambda cannot capture the reassigned ones.
                final int c = code;
                final String m = msg;
                final String d = data;
                ThreadUtil.runOnUIThread(() -> reply.on(c, m, d));
            }
        });
    }

    private interface Reply {
        void on(int code, String msg, String data);
    }

    /** The user's vehicles; they become Config's vehicle list. */
    public void getVehicleList(String no, int tspId, String uid3A, String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", no);
        // The numeric id is sent as a string, like every value in this body.
        params.put("tspUserId", tspId + "");
        params.put("aaaUserID", uid3A);
        params.put("phone", mobile);
        post("/zkapi/jac-car-control/vehicle/find-vehicle-list", params, (code, msg, data) -> {
            // Config's list is replaced only on code 0 with data; code 0 with no data leaves the
            // previous list in place.
            if (code == 0 && data != null) {
                List<VehicleInfo> list = JsonUtils.fromJson(data, new TypeToken<List<VehicleInfo>>() {
                }.getType());
                Config.setVehicleInfo(list);
            }
            // The view is called on every reply; the flag is true for any non-zero code, including
            // -1 for network and parse failures.
            getView().onVehicleResult(code, msg, code != 0);
        });
    }

    /** Records that the user opened a home module. */
    public void sendStatisticsPoint(String moduleName) {
        Map<String, String> params = new HashMap<>();
        params.put("moduleName", moduleName);
        params.put("userId", Config.getNo());
        // The reply is ignored: a failed point is neither retried nor reported.
        post("/zkapi/dk-dm-portal-api/buriedPoint/buriedPointModuleStart", params, (code, msg, data) -> {
        });
    }

    /** Asks for a newer version; a manual check also says when there is none. */
    public void checkUpgradeVersion(final boolean isManualCheck) {
        // Read once so the request and the comparison use the same name; it is empty when the
        // package cannot be found.
        final String current = currentVersion();
        Map<String, String> params = new HashMap<>();
        params.put("deviceType", "android");
        params.put("versionNumber", current);
        post("/zkapi/jac-admin/admin/deviceVersionRecord/searchDeviceVersionRecordOne", params, (code, msg, data) -> {
            VersionInfoResponse.DataBean bean = code == 0 && data != null
                    ? JsonUtils.fromJson(data, VersionInfoResponse.DataBean.class) : null;
            // Versions are compared only for string equality, so any name other than the installed
            // one, e.g. 2.1.1 against 2.1.0, counts as an upgrade and is stored in SPVersion
            // before the view hears of it.
            if (bean != null && bean.getVersionNumber() != null && !bean.getVersionNumber().equals(current)) {
                SPVersion.putHasUpgradle(true);
                SPVersion.putTargetVersionName(bean.getVersionNumber());
                getView().onUpgradeVersion(bean, isManualCheck);
            } else {
                // This branch also covers code 0 without data or with the same version, which all
                // show the up-to-date text; an error shows the server's msg.
                getView().showContent(code, code == 0 ? "已是最新版本" : msg, isManualCheck);
                if (!isManualCheck) {
                    // Only the automatic check goes on to the live-event pop-up, and only when no
                    // upgrade was offered.
                    getLiveActivityInfo();
                }
            }
        });
    }

    /** Reports that this installation now runs the upgraded version. */
    public void upgradeVersionResult() {
        Map<String, String> params = new HashMap<>();
        params.put("deviceType", "android");
        // Reports whatever version name is installed at call time.
        params.put("versionNumber", currentVersion());
        params.put("userId", Config.getNo());
        post("/zkapi/jac-admin/admin/deviceVersionRecord/updateDeviceVersionRecord", params, (code, msg, data) -> {
        });
    }

    /** The live event on now, if any, for the pop-up. */
    public void getLiveActivityInfo() {
        // Uses GET directly instead of post, so LiveActivityResponse is parsed on the OkHttp
        // thread and only the view call is moved to the main thread.
        OkhttpMananger.getInstance().get(url("/zkapi/dk-dm-portal-api/activity/activityShow"), new OkhttpMananger.MyCallBack() {
            @Override
            public void onFailure(String errorText) {
            }

            @Override
            public void onSuccess(String result) {
                LiveActivityResponse response = JsonUtils.fromJson(result, LiveActivityResponse.class);
                // Failures, non-zero codes and empty data are all silent, and no pop-up is shown.
                if (response != null && response.getCode() == 0 && response.getData() != null) {
                    ThreadUtil.runOnUIThread(() -> getView().onLiveActivity(response.getData()));
                }
            }
        });
    }

    /** The digital-key cars of the signed-in user, handed to the view as the reply's JSON. */
    public void getAllCar(String tag) {
        // Without the stored login flag nothing is sent and the view is not called.
        if (!signedIn()) {
            return;
        }
        BlueToothOkHttpUtils.getRequest(Api.API_BLUE_HEAD_URL + "public/digitalKey/vehicleList", new BlueCallBackListener() {
            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onSuccess(String response) {
                // The raw reply text goes to the view, which parses it; failures are dropped.
                ThreadUtil.runOnUIThread(() -> getView().getCarListData(response));
            }
        }, tag);
    }

    /** The signed-in user's default digital-key car, kept for the offline shortcut. */
    public void getDefaultBlueToothVehicle(String tag) {
        if (!signedIn()) {
            return;
        }
        BlueToothOkHttpUtils.getRequest(Api.API_BLUE_HEAD_URL + "public/digitalKey/defaultVehicle", new BlueCallBackListener() {
            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // Expects data.vin in the reply; the VIN is stored under CONTROL_APP_VIN,
                    // replacing the previous one.
                    SPUtil.putString("CONTROL_APP_VIN", new JSONObject(response).getJSONObject("data").getString("vin"));
                } catch (Exception e) {
                    // A reply without data or vin leaves the stored VIN unchanged.
                    Timber.w(e, "no default vehicle");
                }
            }
        }, tag);
    }

    /** Updates the SDK's digital keys, downloading their ids and records from the key server. */
    public void updateDkList(String tag, MainActivity.uodateDKListCallBack callBack) {
        // Registers an implementation with the helper; the SDK calls its two methods with a
        // certificate, and each forwards the key server's answer to the SDK's callback.
        BlueControlHelpUtils.getInstance().setUpdateDKListImplSdk(new DKListInterface() {
            @Override
            public void downLoadDKIdList(String cert, DKListCallback callback) {
                download(tag, "public/digitalKey/dkIdList", cert, null, new BlueCallBackListener() {
                    @Override
                    public void onFailure(String error) {
                        // Errors are wrapped with code -1, the only code this class gives the SDK.
                        callback.onGetDkIdListFailure(new KPPException(-1, error));
                    }

                    @Override
                    public void onSuccess(String response) {
                        // The reply's data must be a string array; see strings.
                        callback.onGetDkIdListSuccess(strings(response));
                    }
                });
            }

            @Override
            public void downLoadDKList(String cert, List<String> dkIds, DKListCallback callback) {
                download(tag, "public/digitalKey/dkList", cert, dkIds, new BlueCallBackListener() {
                    @Override
                    public void onFailure(String error) {
                        callback.onGetDkListFailure(new KPPException(-1, error));
                    }

                    @Override
                    public void onSuccess(String response) {
                        callback.onGetDkListSuccess(strings(response));
                    }
                });
            }
        }, callBack);
    }

    /**
     * dkIds is null for the id-list call, so that body holds only cert; the key-list call adds the
     * requested ids.
     */
    private static void download(String tag, String path, String cert, List<String> dkIds, BlueCallBackListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("cert", cert);
        if (dkIds != null) {
            body.put("dkIds", dkIds);
        }
        BlueToothOkHttpUtils.postRequest(Api.API_BLUE_HEAD_URL + path, JsonUtils.gson.toJson(body), listener, tag);
    }

    /** The "data" string list of a key-server reply. */
    private static ArrayList<String> strings(String response) {
        ArrayList<String> out = new ArrayList<>();
        // Each element is read with getAsString, so numbers come out as their text; a reply
        // without a data array throws.
        JsonParser.parseString(response).getAsJsonObject().getAsJsonArray("data").forEach(e -> out.add(e.getAsString()));
        return out;
    }

    private static boolean signedIn() {
        // The flag is stored as an object, and false is the default when it was never set.
        return (boolean) SPUtil.getObject("APP_LOGIN", false);
    }

    private String currentVersion() {
        try {
            // The versionName of this app's own package, the value that checkUpgradeVersion
            // compares with the server's.
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
