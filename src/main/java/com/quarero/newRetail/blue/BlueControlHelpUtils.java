/*
 * Wraps the KPPManager digital-key SDK in a single shared instance, turning SDK callbacks into
 * BlueSdkListener and BlueBackValueListener calls and installing the handlers the SDK calls back
 * into. Those handlers cover DKD enrollment, the DK list, calibration data and pending
 * instructions. They reach the backend through BlueToothOkHttpUtils under Api.API_BLUE_HEAD_URL
 * and answer the SDK's own callback on success, HTTP failure or parse failure. Two static flags
 * record whether SDK init and login have succeeded: initSdk returns early once init has succeeded,
 * logoutSdk only logs out after a successful login, and cleanUserDataSdk resets both. The order of
 * init, login, DKD and BLE setup is left to the callers.
 */
package com.quarero.newRetail.blue;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.quarero.app.common.utils.LogUtils;
import com.quarero.app.common.utils.NetworkUtils;
import com.quarero.newRetail.activity.MainActivity;
import com.quarero.newRetail.application.TimaApplication;
import com.quarero.newRetail.blue.bean.BlueCerResponse;
import com.quarero.newRetail.blue.bean.BlueDownCerResponse;
import com.quarero.newRetail.blue.bean.DkdResponse;
import com.quarero.newRetail.blue.bean.KssResponse;
import com.quarero.newRetail.blue.bean.ResultSyncResponse;
import com.quarero.newRetail.blue.interfaces.BlueBackValueListener;
import com.quarero.newRetail.blue.interfaces.BlueCallBackListener;
import com.quarero.newRetail.blue.interfaces.BlueSdkListener;
import com.quarero.newRetail.constant.Config;
import com.fennetix.common.utils.JsonUtils;
import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.AuthenticateCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.fennetix.kppsdkv2.digitalkey.callback.CarOperationCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.DKDInterface;
import com.fennetix.kppsdkv2.digitalkey.callback.DKListCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.DKListInterface;
import com.fennetix.kppsdkv2.digitalkey.callback.DkRevokeReqCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.DkShareReqCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.DownLoadCalibrationDataCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.GetCalibrationDataCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPBleInitCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPDkdInitCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPSdkInitCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPUpdateDkListCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.LoginSdkCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.PreInstructionCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.PreInstructionInterface;
import com.fennetix.kppsdkv2.digitalkey.callback.RequestInstructionListCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.RootCACallback;
import com.fennetix.kppsdkv2.digitalkey.callback.TrustedCertListCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.VehicleStatusCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * SDK操作入口类
 */
public class BlueControlHelpUtils {
    /**
     * Private, so the only instance is the one created by getInstance.
     */
    private BlueControlHelpUtils() {
    }
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed instance rather than a partly built one.
     */
    private static volatile BlueControlHelpUtils blueControlHelpUtils;

    /**
     * The unlocked null check skips the monitor once the instance exists. The second check inside
     * the lock stops two threads that both saw null from each creating an instance.
     */
    public static BlueControlHelpUtils getInstance() {
        if (blueControlHelpUtils == null) {
            synchronized (BlueControlHelpUtils.class) {
                if (blueControlHelpUtils == null) {
                    blueControlHelpUtils = new BlueControlHelpUtils();
                }
            }
        }
        return blueControlHelpUtils;
    }

    /**
     * Set true only in onKppSdkInitSuccess. Set false on init failure and by cleanUserDataSdk. It
     * is static and volatile, so every thread sees the same value.
     */
    private volatile static boolean initSuccess = false;
    /**
     * Set true only by a successful login. Cleared by logoutSdk and cleanUserDataSdk.
     */
    private volatile static boolean loginSuccess = false;

    /**
     * Once initSuccess is true, the listener gets onSuccess at once and the SDK is not touched.
     * The lock covers only the flag check and the initSDK call, not the callback that arrives
     * later, so two calls made before the first callback can both reach initSDK.
     */
    public void initSdk(@NonNull BlueSdkListener listener, String methodTag) {
        synchronized (BlueControlHelpUtils.class) {
            if (initSuccess) {
                listener.onSuccess();
                return;
            }
            KPPManager.getInstance().initSDK(TimaApplication.getInstance(), new KPPSdkInitCallback() {

                @Override
                public void onKppSdkInitFailure(KPPException exception) {
                    Log.e("onKppSdkInitFailure", exception.toString());
                    Timber.i("onKppSdkInitFailure: " + exception.toString());
                    listener.onFailure(exception);
                    // Leaving the flag false means the next initSdk call tries the whole SDK init
                    // again.
                    initSuccess = false;
                }

                @Override
                public void onKppSdkInitSuccess() {
                    Log.e("onKppSdkInitSuccess", "success");
                    Timber.i("onKppSdkInitSuccess");
                    // The flag is set before the certificate fetch starts, so later initSdk calls
                    // return early even while the trusted list is still loading.
                    initSuccess = true;
                    // After a successful init, the certificate chain is fetched and handed to
                    // setTrustedCertList. An HTTP failure here and the result of
                    // setTrustedCertList produce no callback to anyone.
                    BlueToothOkHttpUtils.getRequest(Api.API_BLUE_HEAD_URL + "inpublic/cert/kssCertChain?vehicleModelId=94c9cafc690842bcb8c145804bd14a84", new BlueCallBackListener() {
                        @Override
                        public void onFailure(String error) {
                        }

                        @Override
                        public void onSuccess(String response) {
                            KssResponse kssResponse = JsonUtils.fromJson(response, KssResponse.class);
                            // A null parse result or null data becomes an empty list, so
                            // setTrustedCertList gets a zero-length array and never null.
                            List<String> list = kssResponse == null ? null : kssResponse.getData();
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            KPPManager.getInstance().setTrustedCertList(list.toArray(new String[0]), new TrustedCertListCallback() {
                                @Override
                                public void onFailure(KPPException exception) {

                                }

                                @Override
                                public void onSuccess() {

                                }
                            });
                        }
                    }, methodTag);
                    // This runs as soon as the request has been started, so the caller's onSuccess
                    // does not wait for the certificate list to arrive or be applied.
                    listener.onSuccess();
                }

                @Override
                public void onGetRootCA(final RootCACallback rootCaCallback) {
                    BlueToothOkHttpUtils.getRequest(Api.API_BLUE_HEAD_URL + "inpublic/cert/kssCertChain?vehicleModelId=94c9cafc690842bcb8c145804bd14a84", new BlueCallBackListener() {
                        @Override
                        public void onFailure(String error) {
                            rootCaCallback.onGetRootCAFailure(new KPPException(1, error));
                        }

                        @Override
                        public void onSuccess(String response) {
                            KssResponse kssResponse = JsonUtils.fromJson(response, KssResponse.class);
                            List<String> list = kssResponse == null ? null : kssResponse.getData();
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            // An unparseable response, or one without data, still takes the
                            // success path with a zero-length array and is not reported as a
                            // failure.
                            rootCaCallback.onGetRootCASuccess(list.toArray(new String[]{}));
                        }
                    }, methodTag);

                }
            });
        }

    }

    /**
     * Installs the handler the SDK calls to enroll a DKD certificate. It also starts a background
     * thread that logs the SDK version and installs BlueControlLogImpl as the SDK's log sink. That
     * thread runs alongside the registration below, so the order of the two is not fixed.
     */
    public void setDKDEnrollImplSdk(String methodTag, Context mContext) {
        Log.e("DKD初始化", methodTag);
        new Thread(() -> {
            Timber.i("kppsdk Version: " + KPPManager.getInstance().getVERSION());
            KPPManager.getInstance().setLogImpl(new BlueControlLogImpl(BlueControlHelpUtils.this));
        }).start();

        KPPManager.getInstance().setDKDEnrollImpl(new DKDInterface() {
            @Override
            public void onDKDEnroll(String csr, RootCACallback rootCACallback) {
                Timber.i("onDKDEnroll::" + csr);
                // When offline, the SDK is told at once that this enroll request failed.
                if (!NetworkUtils.isConnected(mContext)) {
                    rootCACallback.onEnrollFailure(new KPPException(1, "网络连接失败，请稍候再试"));
                    return;
                }
                // The CSR from the SDK is posted together with the mobile number from Config. The
                // data field of the reply is what onEnrollSuccess receives.
                String url = Api.API_BLUE_HEAD_URL + "public/cert/dkdApply";
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("csr", csr);
                dataMap.put("mobile", Config.getMobile());
                BlueToothOkHttpUtils.postRequest(url, dataMap, new BlueCallBackListener() {
                    @Override
                    public void onFailure(String error) {
                        Timber.i("setDKDEnrollImpl fail" + error);
                        rootCACallback.onEnrollFailure(new KPPException(1, error));
                    }

                    @Override
                    public void onSuccess(String response) {
                        Timber.i("setDKDEnrollImpl Success ");
                        // If parsing fails or the response is null, the SDK hears of a failure.
                        try {
                            DkdResponse dkdResponse = JsonUtils.fromJson(response, DkdResponse.class);
                            rootCACallback.onEnrollSuccess(dkdResponse.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // String.valueOf turns a null exception message, such as the one from
                            // a NullPointerException on a missing body, into the text "null", so
                            // the KPPException always gets a description.
                            rootCACallback.onEnrollFailure(new KPPException(1, String.valueOf(e.getMessage())));
                        }
                    }
                }, methodTag);
            }
        });
    }

    /**
     * Installs a DKListInterface that logs each request and passes both download calls straight to
     * the caller's dkListInterface. It then starts updateDkList, whose result goes to
     * listCallBack.onComplete or onError. Registration comes first, so the forwarding handler is
     * already in place when the update runs.
     */
    public void setUpdateDKListImplSdk(DKListInterface dkListInterface, MainActivity.uodateDKListCallBack listCallBack) {
        Timber.i("setUpdateDKListImplSdk");
        KPPManager.getInstance().setUpdateDKListImpl(new DKListInterface() {
            @Override
            public void downLoadDKIdList(String cer, DKListCallback callback) {
                Timber.i("setUpdateDKListImpl cer=" + cer);
                dkListInterface.downLoadDKIdList(cer, callback);
            }

            @Override
            public void downLoadDKList(String cer, List<String> DKIDArr, DKListCallback callback) {
                Timber.i("setUpdateDKListImpl cer=" + cer + ",arrays=" + DKIDArr.toString());
                dkListInterface.downLoadDKList(cer, DKIDArr, callback);

            }
        });
        KPPManager.getInstance().updateDkList(new KPPUpdateDkListCallback() {
            @Override
            public void onUpdateListSuccess() {
                Timber.i("updateDkList onUpdateListSuccess=");
                listCallBack.onComplete();
            }

            @Override
            public void onUpdateListFailure(KPPException exception) {
                Timber.i("updateDkList onUpdateListFailure e=" + exception.getDescription());
                listCallBack.onError();
            }
        });
    }

    /*蓝牙sdk*/
    public void loginSdk(@NonNull BlueSdkListener listener) {
        // Logs in with the user id and mobile number from Config. Only success sets loginSuccess;
        // a failure leaves the flag as it was. The lock covers just the login call, and the
        // callbacks arrive later, outside it.
        synchronized (BlueControlHelpUtils.class) {
            Timber.i("uid" + Config.getUserId() + "," + Config.getMobile());
            KPPManager.getInstance().login(TimaApplication.getInstance(), Config.getUserId(), Config.getMobile(), new LoginSdkCallback() {
                @Override
                public void onSuccess() {
                    loginSuccess = true;
                    listener.onSuccess();
                }

                @Override
                public void onFailure(KPPException exception) {
                    listener.onFailure(exception);
                }
            });
        }
    }

    /**
     * Starts DKD setup with the user id and mobile number from Config. onDKDInitStart only logs,
     * so the caller hears only the final success or failure.
     */
    public void initDKDSdk(@NonNull BlueSdkListener listener) {
        KPPManager.getInstance().initDKD(TimaApplication.getInstance(), "dkd 认证", 2, Config.getUserId(), Config.getMobile(), new KPPDkdInitCallback() {
            @Override
            public void onDKDInitStart(RootCACallback rootCallback) {
                Timber.i("initBluetoothDKD—onDKDInitStart");
            }

            @Override
            public void onDKDInitSuccess() {
                Timber.i("initBluetoothDKD—onDKDInitSuccess：init dkd success");
                listener.onSuccess();
            }

            @Override
            public void onDKDInitFailure(KPPException exception) {
                Timber.i("initBluetoothDKD—onDKDInitFailure：init dkd fail " + exception.getMessage());
                listener.onFailure(exception);
            }
        });
    }

    /**
     * Clearing the flag before calling logout means that repeated calls reach the SDK's logout
     * once per successful login.
     */
    public void logoutSdk(@NonNull BlueSdkListener listener) {
        if (loginSuccess) {
            loginSuccess = false;
            KPPManager.getInstance().logout();
        }
    }

    /**
     * Sets the SDK authenticator with fixed arguments and passes the result to the listener.
     */
    public void setAuthenticatorSdk(@NonNull BlueSdkListener listener) {
        KPPManager.getInstance().setAuthenticator(TimaApplication.getInstance(), 2, true, new AuthenticateCallback() {
            @Override
            public void onSuccess() {
                Timber.i("设置认证类型 成功");
                listener.onSuccess();
            }

            @Override
            public void onFailure(KPPException exception) {
                Timber.i("设置认证类型 失败");
                listener.onFailure(exception);
            }
        });
    }

    public void checkBleReady() throws KPPException {

    }

    /**
     * Initializes BLE and passes the success or failure callback to the listener.
     */
    public void initBleSdk(@NonNull BlueSdkListener listener) {
        KPPManager.getInstance().initBLE(TimaApplication.getInstance(), new KPPBleInitCallback() {
            @Override
            public void BleInitSuccess() {
                Timber.i("initBleSdk BleInitSuccess");
                listener.onSuccess();
            }

            @Override
            public void BleInitFailure(KPPException exception) {
                listener.onFailure(exception);
            }
        });
    }

    /**
     * Starts BLE directly. Its outcome is not reported through the listener parameter.
     */
    public void startBleSdk(@NonNull BlueSdkListener listener) {
        KPPManager.getInstance().startBle();
    }

    /**
     * BLE events go straight to the caller's interface; this class keeps no reference to it.
     */
    public void setBleEventImplSdk(@NonNull BleEventInterface bleEventInterface) {
        KPPManager.getInstance().setBleEventImpl(bleEventInterface);

    }

    public void stopBleSdk(@NonNull BlueSdkListener listener) {
        KPPManager.getInstance().stopBle();
    }

    /**
     * Refreshes the DK list and passes the result on. Unlike setUpdateDKListImplSdk, it installs
     * no download handler itself.
     */
    public void updateDKListSdk(@NonNull BlueSdkListener listener) {
        KPPManager.getInstance().updateDkList(new KPPUpdateDkListCallback() {
            @Override
            public void onUpdateListSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onUpdateListFailure(KPPException exception) {
                listener.onFailure(exception);
            }
        });
    }

    public void checkDKSdk(String dkId, int authType, @NonNull BlueSdkListener listener) {

    }

    /**
     * Shares a key over the given time window with fixed values for the other SDK arguments. The
     * dkId returned on signing reaches listener.onSuccess.
     */
    public void shareDkSdk(String dkId, long startTime, long endTime, String frequencyLimitList, @NonNull BlueBackValueListener listener) {
        KPPManager.getInstance().shareDk(TimaApplication.getInstance(), dkId, startTime, endTime, -1L, frequencyLimitList, -1, 2, new DkShareReqCallback() {
            @Override
            public void onSignSuccess(String dkId) {

                Timber.i("shareDkSdk onSignSuccess" + dkId);
                listener.onSuccess(dkId);
            }

            @Override
            public void onSignFailure(KPPException exception) {

                Timber.i("shareDkSdk onSignFailure" + exception.getDescription());
                listener.onFailure(exception);
            }
        });
    }

    public void oldShareDkSdk(String dkId, long startTime, long endTime, long startTime1, String frequencyLimitList, int mode, int shareType, @NonNull BlueBackValueListener listener) {

    }

    public void reportVehicleStatus(VehicleStatusCallback vehicleStatusCallback) {
    }

    /**
     * Revokes a key with the same fixed trailing argument as shareDkSdk. The signed dkId is passed
     * to listener.onSuccess.
     */
    public void revokeDKSdk(String dkId, @NonNull BlueBackValueListener listener) {
        KPPManager.getInstance().revokeDk(TimaApplication.getInstance(), dkId, 2, new DkRevokeReqCallback() {
            @Override
            public void onSignSuccess(String dkId) {
                Timber.i("revokeDKSdk onSignSuccess" + dkId);

                listener.onSuccess(dkId);
            }

            @Override
            public void onSignFailure(KPPException exception) {
                Timber.i("revokeDKSdk onSignFailure" + exception.getDescription());
                listener.onFailure(exception);
            }
        });
    }

    /**
     * Connects by uid with a null SDK callback, so the result of the connection attempt is not
     * reported through this method.
     */
    public void connectCarSdk(String uid, @NonNull BlueSdkListener listener) {
        KPPManager.getInstance().connectCar(uid, null);
    }

    public void disconnectCarSdk(String uid, @NonNull BlueSdkListener listener) {
        KPPManager.getInstance().disconnectCar(uid, null);
    }

    /**
     * Sends the plainText bytes as a car command. The bytes the SDK returns are passed to
     * listener.onSuccess unchanged.
     */
    public void operateCarSdk(byte[] plainText, @NonNull BlueBackValueListener listener) {
        KPPManager.getInstance().operateCar(TimaApplication.getInstance(), plainText, new CarOperationCallback() {
            @Override
            public void onOperationSuccess(byte[] bytes) {

                listener.onSuccess(bytes);
            }

            @Override
            public void onOperationFailure(KPPException exception) {
                listener.onFailure(exception);
            }
        });
    }

    public void setTrustedCertListSdk(@NonNull BlueSdkListener listener) {

    }

    /**
     * Asks the SDK to refresh its instruction list and passes the result to the listener.
     */
    public void updateInstructionListSdk(@NonNull BlueSdkListener listener) {
        KPPManager.getInstance().updateInstructionList(new RequestInstructionListCallback() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onFailure(KPPException exception) {
                listener.onFailure(exception);
            }
        });
    }

    /**
     * Registers the handlers the SDK calls to fetch the vehicle list and calibration data. In both
     * handlers, being offline is reported through the failure callback.
     */
    public void setDownloadCalibrationDataImpl(Context mContext) {
        Timber.i("开始setDownloadCalibrationDataImpl");
        KPPManager.getInstance().setDownloadCalibrationDataImpl(new DownLoadCalibrationDataCallback() {
            @Override
            public void downloadVehicleList(GetCalibrationDataCallback callback, String vendorUnitType) {

                if (!NetworkUtils.isConnected(mContext)) {
                    callback.onGetVehicleListFailure(new KPPException(-1, "网络连接失败，请稍候再试"));
                    return;
                }
                String url = Api.API_BLUE_HEAD_URL + "public/digitalKey/getVehicleCode";
                Map<String, Object> dataMap = new HashMap<>();
                // The unitType posted is the vendorUnitType the SDK supplied for this request.
                dataMap.put("unitType", vendorUnitType);
                Timber.i("开始downloadVehicleList");
                BlueToothOkHttpUtils.postRequest(url, dataMap, new BlueCallBackListener() {
                    @Override
                    public void onFailure(String error) {
                        Timber.i("downloadVehicleList失败");
                        callback.onGetVehicleListFailure(new KPPException(-1, error));
                    }

                    @Override
                    public void onSuccess(String response) {
                        Timber.i("downloadVehicleList成功");
                        try {
                            BlueCerResponse cerResponse = JsonUtils.fromJson(response, BlueCerResponse.class);
                            // A null parse result or null data throws inside the try block and is
                            // reported to the SDK as a failure with code -1.
                            List<BlueCerResponse.DataBean> dataBeans = cerResponse.getData();
                            List<Map<String, String>> mapList = new ArrayList<>();
                            // Each bean becomes a map with the keys vin, dataHash and vehicleCode,
                            // in server order. For example, two beans give a list of two maps.
                            for (BlueCerResponse.DataBean bean : dataBeans) {
                                Map<String, String> dataMap = new HashMap<>();
                                dataMap.put("vin", bean.getVin());
                                dataMap.put("dataHash", bean.getDataHash());
                                dataMap.put("vehicleCode", bean.getVehicleCode());
                                mapList.add(dataMap);
                            }
                            callback.onGetVehicleListSuccess(mapList);
                        } catch (Exception e) {
                            callback.onGetVehicleListFailure(new KPPException(-1, e.getMessage()));
                            e.printStackTrace();
                        }
                    }
                }, BlueControlHelpUtils.class.getSimpleName());
            }

            @Override
            public void downloadCalibrationData(GetCalibrationDataCallback callback, List<String> vehicleList, String vendorUnitType) {
                Timber.i("开始downloadCalibrationData");
                if (!NetworkUtils.isConnected(mContext)) {
                    callback.onGetCalibrationDataFailure(new KPPException(-1, "网络连接失败，请稍候再试"));
                    return;
                }
                String url = Api.API_BLUE_HEAD_URL + "public/digitalKey/downloadCalibrationData";
                Map<String, Object> dataMap = new HashMap<>();
                // The vehicle list from the SDK is posted unchanged as vins, alongside the unit
                // type.
                dataMap.put("vins", vehicleList);
                dataMap.put("unitType", vendorUnitType);
                BlueToothOkHttpUtils.postRequest(url, dataMap, new BlueCallBackListener() {
                    @Override
                    public void onFailure(String error) {
                        Timber.i("downloadCalibrationData失败");
                        callback.onGetCalibrationDataFailure(new KPPException(-1, error));
                    }

                    @Override
                    public void onSuccess(String response) {
                        Timber.i("downloadCalibrationData成功");
                        try {
                            BlueDownCerResponse downCerResponse = JsonUtils.fromJson(response, BlueDownCerResponse.class);
                            List<BlueDownCerResponse.DataBean> dataBeans = downCerResponse.getData();
                            List<Map<String, String>> mapList = new ArrayList<>();
                            // This follows the same mapping as the vehicle list, except that the
                            // payload key is data instead of dataHash.
                            for (BlueDownCerResponse.DataBean bean : dataBeans) {
                                Map<String, String> dataMap = new HashMap<>();
                                dataMap.put("vin", bean.getVin());
                                dataMap.put("data", bean.getData());
                                dataMap.put("vehicleCode", bean.getVehicleCode());
                                mapList.add(dataMap);
                            }
                            callback.onGetCalibrationDataSuccess(mapList);
                        } catch (Exception e) {
                            callback.onGetCalibrationDataFailure(new KPPException(-1, e.getMessage()));
                            e.printStackTrace();
                        }
                    }
                }, BlueControlHelpUtils.class.getSimpleName());
            }
        });
    }

    /**
     * Installs the SDK's pending-instruction handler. An empty vin from the SDK is replaced by
     * uid. HTTP failures reach both the SDK (code -1) and the caller's listener (code 1000). Parse
     * failures reach only the SDK. A successful fetch notifies the SDK first and then the
     * listener.
     */
    public void setForwardInstructionImplSdk(String uid, @NonNull BlueSdkListener listener, String methodTag, Context mContext) {
        KPPManager.getInstance().setForwardInstructionImpl(new PreInstructionInterface() {

            @Override
            public void getInstructionList(String vin, PreInstructionCallback callback) {
                if (TextUtils.isEmpty(vin)) {
                    vin = uid;
                }
                Timber.i("开始获取待执行指令列表");
                if (!NetworkUtils.isConnected(mContext)) {
                    callback.onGetPreInstructionListFailure(new KPPException(-1, "网络连接失败，请稍候再试"));
                    return;
                }
                // Copied into a new variable because vin is reassigned above. The anonymous
                // callback can only capture variables that are effectively final.
                String finalVin = vin;
                BlueToothOkHttpUtils.getRequest(Api.API_BLUE_HEAD_URL + "public/instructions/queryPreExec?vin=" + vin, new BlueCallBackListener() {
                    @Override
                    public void onFailure(String error) {
                        Timber.i("initBLE—onQueryPreInstruction—onFail：获取待执行指令列表失败 " + error);
                        LogUtils.e("获取待执行指令列表失败 " + error);

                        callback.onGetPreInstructionListFailure(new KPPException(-1, error));

                        // Only an HTTP failure reaches the caller here. A parse failure in
                        // onSuccess is reported to the SDK alone.
                        listener.onFailure(new KPPException(1000, "网络请求失败！"));
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            ResultSyncResponse syncResponse = JsonUtils.fromJson(response, ResultSyncResponse.class);
                            // Null data throws in the constructor and the SDK hears of a failure.
                            ArrayList<String> cmdList = new ArrayList<>(syncResponse.getData());
                            HashMap<String, ArrayList<String>> map = new HashMap<>();
                            // The result is keyed by the resolved vin. For example, vin V1 with
                            // data [a, b] gives {V1: [a, b]}.
                            map.put(finalVin, cmdList);
                            callback.onGetPreInstructionListSuccess(map);
                            listener.onSuccess();
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onGetPreInstructionListFailure(new KPPException(-1, String.valueOf(e.getMessage())));
                        }
                    }
                }, methodTag);
            }

            @Override
            public void uploadInstructionResponseList(String vin, List<String> responseList, PreInstructionCallback callback) {
                Timber.i("uploadInstructionResponseList sdk 同步指令列表成功 " + responseList);
                // Here the connectivity check comes before the vin fallback.
                if (!NetworkUtils.isConnected(mContext)) {
                    callback.onUploadInstructionListFailure(new KPPException(-1, "网络连接失败，请稍候再试"));
                    return;
                }
                if (TextUtils.isEmpty(vin)) {
                    vin = uid;
                }
                // Only the response list is posted, as cmdContents. The vin is not sent and is
                // used only in the success callback.
                String url = Api.API_BLUE_HEAD_URL + "public/instructions/execResultSync";
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("cmdContents", responseList);
                // Copied for the same reason as in getInstructionList: vin may have been
                // reassigned above.
                String finalVin = vin;
                BlueToothOkHttpUtils.postRequest(url, dataMap, new BlueCallBackListener() {
                    @Override
                    public void onFailure(String error) {
                        Timber.i("uploadInstructionResponseList Fail : 上传待执行指令列表同步结果失败  " + error);
                        callback.onUploadInstructionListFailure(new KPPException(-1, error));
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            Timber.i("uploadInstructionResponseList onSuccess：上传待执行指令列表同步结果成功  ");
                            // Success is reported whatever the response body holds; only an HTTP
                            // failure becomes an upload failure.
                            callback.onUploadInstructionListSuccess(finalVin);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }, methodTag);
            }


            @Override
            public void forwardInstructionSuccess() {
                Timber.i("oforwardInstructionSuccess—onSuccess：上传待执行指令列表同步结果成功  ");
            }

            @Override
            public void forwardInstructionFailure(KPPException exception) {
                Timber.i("onOrderSuccess—forwardPreInstruction—onForwardToVehicleFailure：sdk 同步指令列表失败 " + exception.getDescription());
            }
        });
    }

    /**
     * Passes the auto-connect setting straight to the SDK.
     */
    public void setAutoConnectSdk(boolean auto) {
        KPPManager.getInstance().setAutoConnect(auto);
    }

    public void getDKDCertNumSdk(String index, int status, @NonNull BlueSdkListener listener) {
        KPPManager.getInstance().getDkdCertNum(TimaApplication.getInstance(), index, status);
    }

    public void closeSdk(@NonNull BlueSdkListener listener) {
        KPPManager.getInstance().closeSDK();
    }

    /**
     * Checks whether the key exists for the current Config user, with the same fixed trailing
     * argument used for sharing and revoking.
     */
    public boolean checkDkExistSdk(String dkid) {
        return KPPManager.getInstance().checkDkExist(TimaApplication.getInstance(), Config.getUserId(), dkid, 2);
    }

    public String getConnectedCarSdk() {
        return KPPManager.getInstance().getConnectedCar();
    }

    public String getDeviceId() {
        return KPPManager.getInstance().getDeviceId();
    }

    /**
     * Disconnects by vin with a null callback. It makes the same SDK call as disconnectCarSdk but
     * takes no listener.
     */
    public void disconnectCar(String vin) {
        Timber.i("connectCar " + vin);
        KPPManager.getInstance().disconnectCar(vin, null);
    }

    /**
     * Clears the SDK's data for the current user and resets both flags. The next initSdk then runs
     * SDK init again instead of returning early, and logoutSdk does nothing until the next
     * successful login.
     */
    public void cleanUserDataSdk() {
        Timber.i("cleanUserDataSdk Config.getUserId =" + Config.getUserId());
        KPPManager.getInstance().cleanUserData(Config.getUserId());
        initSuccess = false;
        loginSuccess = false;
    }

}
