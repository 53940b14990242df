/*
 * Process-wide facade over a bound RemoteService. initSDK starts binding KPPService; once the
 * static setRemoteService stores the service, most calls forward to it and wrap the app callback
 * in an adapter or wrapper. Methods with a failure callback and a null check report an unbound
 * service as KPPException 1001001 "Sdk not init" and a remote failure as 9001001 with the
 * exception message. Methods without a callback swallow errors and return a default such as false
 * or null. Certificate queries read CertificateStorage directly and never touch the service.
 */
package com.fennetix.kppsdkv2.digitalkey;

import app.ble.util.HexCodec;
import dorletec.CalibrationDownloadAdapter;
import dorletec.InstructionListAdapter;
import dorletec.BindServiceConnection;
import dorletec.BleInitAdapter;
import dorletec.DkdInitAdapter;
import dorletec.UpdateDkListAdapter;
import dorletec.RevokeDkAdapter;
import sdk.kpp.core.digitalkey.remote.BleEventWrapper;
import sdk.kpp.core.digitalkey.remote.LogWrapper;
import sdk.kpp.core.digitalkey.remote.LoginCallbackWrapper;
import sdk.kpp.core.digitalkey.remote.ForwardInstructionWrapper;
import sdk.kpp.core.digitalkey.remote.AuthenticatorCallbackWrapper;
import dorletec.DkListMessenger;
import dorletec.ChangePassWordAdapter;
import dorletec.AuthManager;
import dorletec.ShareDkAdapter;
import dorletec.OperateCallbackAdapter;
import dorletec.ConnectCallbackAdapter;
import dorletec.DisconnectCallbackAdapter;
import dorletec.BleOtaStatusCallbackAdapter;
import dorletec.TrustedCertListCallbackAdapter;
import dorletec.CalibrationCallbackAdapter;
import dorletec.BleEventLogger;
import dorletec.UpdateDkListInterfaceAdapter;
import sdk.kpp.remote.storage.CertificateStorage;
import kpp.callback.LogHolder;
import kpp.callback.RemoteService;
import kpp.callback.NoOpLog;
import app.auth.remote.AuthenticatorManagerImpl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.text.TextUtils;

import com.fennetix.dkfjava.api.DkfBase;
import com.fennetix.kppsdkv2.digitalkey.callback.AuthenticateCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.fennetix.kppsdkv2.digitalkey.callback.BleOtaStatusCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.CalibrationCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.CarOperationCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.ChangePassWordCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.ConnectCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.DKDInterface;
import com.fennetix.kppsdkv2.digitalkey.callback.DKListCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.DKListInterface;
import com.fennetix.kppsdkv2.digitalkey.callback.DisconnectCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.DkRevokeReqCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.DkShareReqCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.DownLoadCalibrationDataCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPBleInitCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPDestroyCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPDkdInitCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPSdkInitCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPUpdateDkListCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.LogInterface;
import com.fennetix.kppsdkv2.digitalkey.callback.LoginSdkCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.PreInstructionInterface;
import com.fennetix.kppsdkv2.digitalkey.callback.RequestInstructionListCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.TrustedCertListCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;
import com.fennetix.uauth.RemoteAuthenticatorType;
import com.fennetix.uauth.UAuthApi;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class KPPManager {
    public static String TAG = "KPPManager";

    /**
     * Passed to ChangePassWordAdapter by changePassword.
     */
    public AuthManager bleService;

    /**
     * Created by initSDK. setAuthenticator, operateCar and changePassword overwrite its context
     * with the caller's before they delegate.
     */
    public AuthenticatorManagerImpl contextHolder;

    /**
     * Null until setDKDEnrollImpl stores a handler; it is read through the static
     * getDkdEnrollImpl.
     */
    public DKDInterface dkdEnrollImpl;

    /**
     * Starts as defaultBleEvent. connectCar and disconnectCar report failures here when the caller
     * passes no callback.
     */
    public BleEventInterface bleEventImpl;

    /**
     * Null until setRemoteService stores it; most methods test it to detect an SDK that is not
     * bound yet.
     */
    public RemoteService remoteService;

    public String version = "2.0.19";

    /**
     * Created with noOplog as its delegate. setLogImpl replaces the delegate only while the
     * service is bound.
     */
    public final LogHolder<LogInterface> logHolder;

    /**
     * Used for this class's own log lines. It starts as the same noOplog instance the holder
     * wraps.
     */
    public LogInterface logger;

    public BleEventInterface defaultBleEvent;

    public LogInterface noOplog;

    public HandlerThread workThread;

    //库的初始化
    public KPPManager() {
        new ArrayList<>();
        UUID.fromString("1bd5ea8d-0fc3-4171-a567-bc22347dd32b");
        defaultBleEvent = new BleEventLogger(this);
        noOplog = new NoOpLog();
        logHolder = new LogHolder<LogInterface>(noOplog);
        logger = noOplog;
        bleEventImpl = defaultBleEvent;
        //初始化
        workThread = new HandlerThread("workHandlerThread");
        // The thread must be started before its Looper can serve a Handler.
        workThread.start();
    }

    /**
     * 内部静态类,创建KPPManager对象实现单例
     */
    private static class InstanceHolder {
        /**
         * Holder idiom: the JVM creates the instance only when getInstance first touches
         * InstanceHolder, and class initialization makes that creation thread-safe.
         */
        public static final KPPManager instance = new KPPManager();
    }

    public static KPPManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 版本号
     *
     * @return
     */
    public String getVERSION() {
        if (TextUtils.isEmpty("")) {
            return version;
        } else {
            return "";
        }
    }

    /**
     * Stores the service on the given manager and returns its argument unchanged, which makes the
     * manager count as bound from then on.
     */
    public static RemoteService setRemoteService(KPPManager kppManager, RemoteService remoteService) {
        kppManager.remoteService = remoteService;
        return remoteService;
    }

    /**
     * These static accessors read fields of whichever manager is passed in.
     */
    public static LogHolder getLogHolder(KPPManager kppManager) {
        return kppManager.logHolder;
    }

    public static RemoteService getRemoteService(KPPManager arg) {
        return arg.remoteService;
    }

    public static AuthenticatorManagerImpl getContextHolder(KPPManager arg) {
        return arg.contextHolder;
    }

    public static DKDInterface getDkdEnrollImpl(KPPManager arg) {
        return arg.dkdEnrollImpl;
    }


    /**
     * 是否支持指纹
     *
     * @param type 认证类型
     */
    public boolean isSupportFingerPrint(int type) {
        // values()[type] throws ArrayIndexOutOfBoundsException when type is negative or not below
        // the number of authenticator types. Several methods below use the same lookup by ordinal.
        UAuthApi.AuthenticatorType remoteType = UAuthApi.AuthenticatorType.values()[type];
        return false;
    }

    /**
     * 用户登录,需要用户手机号和密码
     *
     * @param phone       登录名
     * @param psw         登录密码
     * @param userManager 登录结果回调
     */
    public void login(Context context, String phone, String psw, LoginSdkCallback userManager) {
        // The callback gets a failure here when the service is unbound, and on a RemoteException
        // with code 9001001 and the exception message, as in operateCar.
        try {
            if (remoteService == null) {
                userManager.onFailure(new KPPException(1001001, "Sdk not init"));
                return;
            }
            // The outcome goes to userManager through LoginCallbackWrapper and is not returned by
            // this method.
            remoteService.login(phone, psw, new LoginCallbackWrapper(userManager));
        } catch (RemoteException e) {
            e.printStackTrace();
            userManager.onFailure(new KPPException(9001001, e.getMessage()));
        }
    }


    /**
     * dkd 初始化
     */
    public void initDKD(Context context, String vin, int type, String phone,
                        String psw, KPPDkdInitCallback userListener) {
        //在initDKD 之前userLogin一次
        this.login(context, phone, psw, new DkdInitAdapter(this, context, type, userListener));


    }

    /**
     * 初始化
     *
     * @param context
     * @param sdkInitCallback
     */
    public void initSDK(Context context, KPPSdkInitCallback sdkInitCallback) {
        logger.logDebugMessage(TAG, "start bind service");
        Intent intent = new Intent(context, KPPService.class);
        // A new holder is created on every initSDK call, replacing any earlier holder and the
        // context it held.
        contextHolder = new AuthenticatorManagerImpl(context);
        // BIND_AUTO_CREATE starts KPPService if it is not running. sdkInitCallback is handed to
        // BindServiceConnection rather than called here.
        boolean result = context.bindService(intent, new BindServiceConnection(this, sdkInitCallback),
                Context.BIND_AUTO_CREATE);
        // A false result means the binding could not be started; this method only logs it.
        logger.logDebugMessage(TAG, "bind service " + result);

    }

    /**
     * 初始化蓝牙
     *
     * @param bleCallback 初始化回调,用于初始化蓝牙失败时的错误回调
     */
    public void initBLE(Application app, KPPBleInitCallback bleCallback) {
        try {
            if (remoteService == null) {
                bleCallback.BleInitFailure(new KPPException(1001001, "Sdk not init"));
                return;
            }
            this.remoteService.initBle(new BleInitAdapter(this, bleCallback));
        } catch (RemoteException e) {
            e.printStackTrace();
            bleCallback.BleInitFailure(new KPPException(9001001, e.getMessage()));
        }
    }


    /**
     * 用户绑定
     *
     * @param mode       绑定模式;
     * @param bindResult 绑定结果回调;
     */
    public void setAuthenticator(Context context, int mode, boolean switchState, AuthenticateCallback bindResult) {
        //创建指纹或者禁止指纹
        try {
            if (remoteService == null) {
                bindResult.onFailure(new KPPException(1001001, "Sdk not init"));
                return;
            } else {
                // The caller's context is stored on the shared holder before the remote call is
                // made.
                contextHolder.context = context;
                // mode selects the UAuthApi.AuthenticatorType by ordinal, and switchState is
                // passed on unchanged.
                this.remoteService.setAuthenticator(new RemoteAuthenticatorType(UAuthApi.AuthenticatorType.values()[mode]),
                        switchState, new AuthenticatorCallbackWrapper(bindResult));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            bindResult.onFailure(new KPPException(9001001, e.getMessage()));
        }
    }

    /**
     * 判断用户绑定状态;sdk初始化后即可调用
     *
     * @param mode 绑定模式;
     */
    public boolean isUserBind(int mode) {
        boolean isUserBind = false;
        try {
            // A RemoteException leaves the result false, the same value as a user who is not
            // bound.
            isUserBind = this.remoteService.isUserBind(
                    new RemoteAuthenticatorType(UAuthApi.AuthenticatorType.values()[mode]));
        } catch (RemoteException e) {
        }
        return isUserBind;
    }


    /**
     * 删除已绑定的指纹;
     *
     * @param mode 解绑模式;
     */
    public boolean removeUserBind(int mode) {
        boolean isRemoveSuccess = false;
        try {
            // A RemoteException is reported as false, which looks the same as a removal the
            // service did not perform.
            isRemoveSuccess = this.remoteService.removeUserBind(
                    new RemoteAuthenticatorType(UAuthApi.AuthenticatorType.values()[mode]));
        } catch (RemoteException e) {
        }
        return isRemoveSuccess;
    }

    /**
     * 发送指令集
     *
     * @param callback 回调接口
     */
    public void operateCar(Context context, byte[] data, CarOperationCallback callback) {
        try {
            if (remoteService == null) {
                callback.onOperationFailure(new KPPException(1001001, "Sdk not init"));
                return;
            }
            // Sets the shared holder's context first, as setAuthenticator does.
            contextHolder.context = context;
            this.remoteService.operateCar(data, new OperateCallbackAdapter(this, callback));
        } catch (Exception e) {
            // Any Exception is caught here, not just RemoteException. Anything thrown while
            // building the adapter or making the call therefore reaches onOperationFailure with
            // 9001001.
            logger.logErrorMessage(TAG, "Operate car fail" + e.getMessage());
            callback.onOperationFailure(new KPPException(9001001, e.getMessage()));
        }
    }

    /**
     * 共享DK
     *
     * @param callback DK操作回调
     */
    public void shareDk(Context context, String data, long cnt, long startTime,
                        long endTime, String plateNo, int shareType, int bUpload,
                        DkShareReqCallback callback) {
        try {
            if (remoteService == null) {
                callback.onSignFailure(new KPPException(1001001, "Sdk not init"));
                return;
            }
            // On a RemoteException the callback gets code 9001001 and the exception message.
            this.remoteService.shareDk(data, cnt, startTime, endTime, plateNo, shareType, bUpload,
                    new ShareDkAdapter(this, callback));
        } catch (RemoteException e) {
            callback.onSignFailure(new KPPException(9001001, e.getMessage()));
        }
    }

    /**
     * 撤销DK
     *
     * @param callback DK操作回调
     */
    public void revokeDk(Context context, String mVin, int indexRemove, DkRevokeReqCallback callback) {
        try {
            if (remoteService == null) {
                callback.onSignFailure(new KPPException(1001001, "Sdk not init"));
                return;
            }
            // On a RemoteException the callback gets code 9001001 and the exception message.
            this.remoteService.revokeDk(mVin, indexRemove, new RevokeDkAdapter(this, callback));
        } catch (RemoteException e) {
            callback.onSignFailure(new KPPException(9001001, e.getMessage()));
        }
    }

    /**
     * 更新本地DK列表
     *
     * @param dkListCallback DK列表回调
     */
    public void updateDkList(KPPUpdateDkListCallback dkListCallback) {
        try {
            if (remoteService == null) {
                dkListCallback.onUpdateListFailure(new KPPException(1001001, "Sdk not init"));
                return;
            }
            // The list result arrives through UpdateDkListAdapter, which wraps dkListCallback.
            remoteService.updateDkList(new UpdateDkListAdapter(this, dkListCallback));
        } catch (RemoteException e) {
            e.printStackTrace();
            dkListCallback.onUpdateListFailure(new KPPException(9001001, e.getMessage()));
        }
    }


    /**
     * 设置蓝牙事件回调接口
     *
     * @param event 蓝牙事件接口
     */
    public KPPManager setBleEventImpl(BleEventInterface event) {
        // The local field changes even while unbound, so the connect and disconnect fallbacks use
        // the new handler at once. The service receives it only if it is bound at this moment.
        this.bleEventImpl = event;
        try {
            if (remoteService != null) {
                remoteService.setBleEventImpl(new BleEventWrapper(event));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns this so the setters can be chained.
        return this;
    }

    /**
     * 用于更新DKD的回调
     *
     * @param dkdCallback
     */
    public KPPManager setDKDEnrollImpl(DKDInterface dkdCallback) {
        // Kept locally only; this method does not forward it to the service.
        this.dkdEnrollImpl = dkdCallback;
        return this;
    }

    /**
     * 当前连接的车辆VIN;没有为null
     */
    public String getConnectedCar() {
        try {
            // Any failure, including an unbound service, is caught and turned into null, the same
            // value as having no connected car.
            return this.remoteService.getConnectedCar();
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * 连接车辆
     *
     * @param vid 车辆VID
     */
    public synchronized void connectCar(String vid, ConnectCallback connectCallback) {
        // synchronized on the manager, so two connectCar calls never run this body at the same
        // time.
        try {
            if (remoteService == null) {
                // A failure goes to connectCallback when one is given, otherwise to bleEventImpl
                // as a CONNECT_FAIL event. With neither, it is dropped.
                if (connectCallback != null) {
                    connectCallback.Failure(new KPPException(1001001, "Sdk not init"));
                } else if (bleEventImpl != null) {
                    bleEventImpl.onBleEvent(vid, BleEventInterface.State.CONNECT_FAIL,
                            new KPPException(1001001, "Sdk not init"));
                }
                return;
            }
            this.remoteService.connectCar(vid, new ConnectCallbackAdapter(this, connectCallback));
        } catch (RemoteException e) {
            if (connectCallback != null) {
                connectCallback.Failure(new KPPException(9001001, e.getMessage()));
            } else if (bleEventImpl != null) {
                bleEventImpl.onBleEvent(vid, BleEventInterface.State.CONNECT_FAIL,
                        new KPPException(9001001, e.getMessage()));
            }
        }

    }

    /**
     * 断开车辆连接
     *
     * @param vid 车辆VID
     */
    public void disconnectCar(String vid, DisconnectCallback disconnectCallback) {
        try {
            if (remoteService == null) {
                if (disconnectCallback != null) {
                    disconnectCallback.Failure(new KPPException(1001001, "Sdk not init"));
                } else if (bleEventImpl != null) {
                    // With no callback, an unbound service is reported as CONNECT_FAIL through
                    // bleEventImpl, the same state connectCar uses.
                    bleEventImpl.onBleEvent(vid, BleEventInterface.State.CONNECT_FAIL,
                            new KPPException(1001001, "Sdk not init"));
                }
                return;
            }
            this.remoteService.disconnectCar(vid, new DisconnectCallbackAdapter(this, disconnectCallback));
        } catch (RemoteException e) {
            e.printStackTrace();
            // A RemoteException reaches only disconnectCallback. Unlike connectCar, nothing falls
            // back to bleEventImpl when the callback is null.
            if (disconnectCallback != null) {
                disconnectCallback.Failure(new KPPException(9001001, e.getMessage()));
            }
        }
    }


    /**
     * 开启蓝牙服务
     *
     * @return true,设置成功. false: 设置不成功
     */
    public boolean startBle() {
        try {

            if (remoteService == null) {
                return false;
            }
            // Returns the service's own answer. false covers an unbound service and a
            // RemoteException alike.
            return this.remoteService.startBle();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 关闭蓝牙服务
     *
     * @return true,设置成功. false: 设置不成功
     */
    public boolean stopBle() {

        try {
            if (remoteService == null) {
                return false;
            }

            // Same rule as startBle: false when unbound or when the remote call throws.
            return this.remoteService.stopBle();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 升级车机image；车机升级;
     */
    public void updateVehicleImage(String vin, BleOtaStatusCallback updateCallback) {
        try {
            // As in operateCar, an unbound service fails with 1001001, and any Exception with
            // 9001001 and its message.
            if (remoteService == null) {
                updateCallback.updateOtaFailure(new KPPException(1001001, "Sdk not init"));
                return;
            }
            remoteService.updateVehicleImage(vin, new BleOtaStatusCallbackAdapter(this, updateCallback));
        } catch (Exception e) {
            logger.logErrorMessage(TAG, "Update failed" + e.getMessage());
            updateCallback.updateOtaFailure(new KPPException(9001001, e.getMessage()));
        }

    }

    /**
     * 发送校验成功;
     */
    public void verifyVehicleImage() {
        try {
            // Any Exception, including the one raised when the service is not bound, is logged and
            // not rethrown.
            this.remoteService.verifyVehicleImage();
        } catch (Exception e) {
            logger.logErrorMessage(TAG, "Verify failed" + e.getMessage());
        }

    }


    /**
     * 保存自动连接的车型列表
     *
     * @param vidList 车辆VID列表;
     */
    public void saveAutoConnectList(String[] vidList) {
        try {
            // A RemoteException is ignored, so the caller gets no sign that the list was not
            // saved.
            this.remoteService.saveAutoConnectList(vidList);
        } catch (RemoteException e) {
        }
    }

    /**
     * 设置是否自动连接；
     *
     * @param value true：自动连接； false：停止自动连接；
     */
    public void setAutoConnect(boolean value) {
        try {
            // A RemoteException is ignored and the caller is not told.
            this.remoteService.setAutoConnect(value);
        } catch (RemoteException e) {
        }
    }

    /**
     * 释放底层handle
     */
    @Override
    public void finalize() throws RemoteException {
        // Runs only when the garbage collector finalizes this instance. It releases DkfBase's
        // native handle and ignores any exception.
        logger.logErrorMessage(TAG, "Destroy handle after app quit");
        try {
            DkfBase.release();
        } catch (Exception e) {
        }
    }

    public void cleanUserData(KPPDestroyCallback kppDestroyCallback) {

    }

    /**
     * 清除用户数据
     */
    public void cleanUserData(String phone) {
        try {
            // phone is passed to the service unchanged; a RemoteException is ignored.
            this.remoteService.cleanUserData(phone);
        } catch (RemoteException e) {
        }
    }


    /**
     * 关闭sdk
     */
    public void closeSDK() {
        try {
            // Any Exception is swallowed, so a call while unbound just returns.
            this.remoteService.close();
        } catch (Exception e) {

        }
    }


    /**
     * 登出
     */
    public void logout() {
        try {
            this.remoteService.logout();
        } catch (RemoteException e) {
        }
    }

    /**
     * 修改密码
     */
    public void changePassword(Context context, ChangePassWordCallback callback) {
        // contextHolder must already exist, so initSDK has to run first. The request goes to the
        // holder directly, not through remoteService.
        contextHolder.context = context;
        contextHolder.changePassword(2, new ChangePassWordAdapter(bleService, callback));
    }

    /**
     * 注册logger
     */
    public KPPManager setLogImpl(LogInterface logImpl) {
        // logger changes at once, but the holder's delegate and the service's log hook change only
        // while bound. Before binding, the holder keeps its previous delegate.
        this.logger = logImpl;
        try {
            if (remoteService != null) {
                logHolder.delegate = logImpl;
                remoteService.setLogImpl(new LogWrapper(this.logHolder, logImpl));
            }
        } catch (Exception e) {
            // Errors here are reported through the newly set logger itself.
            logImpl.logErrorMessage(TAG, e.getMessage());
        }
        return this;
    }

    /**
     * 获取设备id
     */
    public String getDeviceId() {
        String deviceId = null;
        try {
            // Stays null when the remote call throws RemoteException.
            deviceId = this.remoteService.getDeviceId();
        } catch (RemoteException e) {
        }
        return deviceId;
    }

    /**
     * 获取dkd证书号
     */
    public String getDkdCertNum(Context context, String userId, int type) {

        // Reads local certificate storage scoped to userId, with spFileDir set to null before use.
        CertificateStorage certStore = new CertificateStorage();
        certStore.context = context;
        certStore.spFileDir = null;
        certStore.setUserId(userId);
        // The key searched is "sn" followed by the enum constant's name; a constant named NAME
        // gives the key snNAME.
        String sourceName = UAuthApi.AuthenticatorType.values()[type].name();

        String dkdFile = "dkdMap.txt";
        String readString = certStore.readFile(dkdFile);
        // The file holds JSON objects joined by "###". A null read gives no entries and a null
        // result.
        String[] split = readString == null ? new String[0] : readString.split("###");
        try {
            for (String str : split) {
                if (str != null) {
                    // The first object that contains the key wins. A chunk that is not valid JSON
                    // throws JSONException, which ends the scan and returns null, even if a later
                    // chunk holds the key.
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.has("sn" + sourceName)) {
                        return jsonObject.getString("sn" + sourceName);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 查看用户是否有DDK
     */
    public boolean checkDkExist(Context context, String userId, String dkid, int dkType) {
        try {
            CertificateStorage certStore = new CertificateStorage();
            certStore.context = context;
            certStore.spFileDir = null;
            certStore.setUserId(userId);
            String sourceName = UAuthApi.AuthenticatorType.values()[dkType].name();
            // Looks up the stored certificate id for the type's name; an empty or null id means
            // there is no certificate, so the result is false.
            String dkFile = certStore.getDkdCertId(sourceName);
            if (TextUtils.isEmpty(dkFile)) {
                return false;
            }
            char[] dkfChars = dkFile.toCharArray();
            byte[] dkfBytes = HexCodec.decodeHex(dkfChars);
            // The native result is discarded, so true means only that decoding and the call
            // finished without throwing. dkid.getBytes() uses the platform default charset. Any
            // exception, including an out-of-range dkType, gives false.
            DkfBase.dkIdGet(dkid.getBytes(), dkfBytes);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取安全通道状态
     */
    public boolean getSecureSession() {
        try {
            // A RemoteException gives false, the same as having no secure session.
            return this.remoteService.getSecureSession();
        } catch (RemoteException e) {
        }
        return false;
    }

    /**
     * 选择更新的车机
     */
    public void checkVehicleVersion(String vin, BleOtaStatusCallback bleOtaStatusCallback) {
        try {
            // Failures are only printed, and bleOtaStatusCallback is not told, unlike in
            // updateVehicleImage.
            this.remoteService.checkVehicleVersion(vin, new BleOtaStatusCallbackAdapter(this, bleOtaStatusCallback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeDdkByType(Context context, String vin, int dkType) {
        CertificateStorage certStore = new CertificateStorage();
        certStore.context = context;
        certStore.spFileDir = null;
        // vin is used as the storage user id, so the certificate removed is the one stored under
        // that vin for the type's name.
        certStore.setUserId(vin);
        String sourceName = UAuthApi.AuthenticatorType.values()[dkType].name();
        certStore.removeCert(sourceName);
    }

    /**
     * 设置下载标定数据的回调
     */
    public void setDownloadCalibrationDataImpl(DownLoadCalibrationDataCallback callback) {
        try {
            // A RemoteException is ignored, so registration can fail silently.
            this.remoteService.setDownloadCalibrationDataImpl(new CalibrationDownloadAdapter(this, callback));
        } catch (RemoteException e) {
        }
    }

    /**
     * 旧车标定
     */
    public void calibration(int mode, CalibrationCallback calibrationCallback) {

        // This unbound check sits outside the try and reports a lowercase "sdk not init" message.
        if (remoteService == null) {
            calibrationCallback.onFailure(new KPPException(1001001, "sdk not init"));
            return;
        }
        try {
            this.remoteService.calibrate(mode, new CalibrationCallbackAdapter(this, calibrationCallback));
        } catch (RemoteException e) {
            e.printStackTrace();
            calibrationCallback.onFailure(new KPPException(9001001, e.getMessage()));
        }

    }

    /**
     * 注册SDK转发中间件事件集合
     */
    public void setForwardInstructionImpl(PreInstructionInterface forwardInstructionInterfaceImpl) {
        try {
            // Registration failures are printed only, and nothing tells the caller.
            this.remoteService.setForwardInstructionImpl(new ForwardInstructionWrapper(forwardInstructionInterfaceImpl));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册自定义Dklist事件
     */
    public KPPManager setUpdateDKListImpl(DKListInterface configClient) {
        try {
            this.remoteService.setUpdateDkListImpl(new UpdateDkListInterfaceAdapter(this, configClient));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Returns this even when registration threw.
        return this;
    }

    /**
     * 获取DK 集合
     */
    public DKListCallback getDKListCallback() {
        // Reads DkListMessenger's static field, not state held by this manager.
        return DkListMessenger.dkListCallback;
    }

    /**
     * 初始化指令集接口
     */
    public void updateInstructionList(RequestInstructionListCallback callback) {
        try {
            // As in operateCar, an unbound service fails with 1001001, and any Exception with
            // 9001001 and its message.
            if (remoteService == null) {
                callback.onFailure(new KPPException(1001001, "Sdk not init"));
                return;
            }
            this.remoteService.updateInstructionList(new InstructionListAdapter(this, callback));
        } catch (Exception e) {
            callback.onFailure(new KPPException(9001001, e.getMessage()));
        }
    }

    /**
     * 添加可信车型指纹白名单
     */
    public void setTrustedCertList(String[] trustedCertList, TrustedCertListCallback callback) {
        try {
            if (remoteService == null) {
                callback.onFailure(new KPPException(1001001, "Sdk not init"));
                return;
            }
            // On a RemoteException the callback gets code 9001001 and the exception message.
            this.remoteService.setTrustedCertList(trustedCertList, new TrustedCertListCallbackAdapter(this, callback));
        } catch (RemoteException e) {
            callback.onFailure(new KPPException(9001001, e.getMessage()));
        }
    }
}
