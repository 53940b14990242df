/*
 * Runs a Bluetooth digital-key screen for one car, identified by vin. onResume leads the setup: it
 * checks location services, requests missing location and Bluetooth permissions, and makes sure
 * the adapter is on. It then either connects at once through the presenter or shows an activation
 * dialog whose step moves forward as BLE events arrive. onBleEvent reposts every SDK event as a
 * BleEvent, which this activity also receives, so mBleState always holds the last link state; that
 * state decides whether onResume restarts the flow and whether button clicks go through. One
 * Handler holds the single pending timeout runnable, which each new arm replaces and which is
 * cancelled by a connect, any BLE event, back press or destroy.
 */
package com.quarero.newRetail.blue.digital_key;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.utils.LogUtils;
import com.quarero.app.common.utils.ToastUtils;
import com.quarero.newRetail.R;
import com.quarero.newRetail.blue.BlueControlHelpUtils;
import com.quarero.newRetail.blue.bean.BluetoothOperation;
import com.quarero.newRetail.blue.digital_key.fragment.BluetoothCarFragment;
import com.quarero.newRetail.blue.digital_key.fragment.BluetoothFindCarFragment;
import com.quarero.newRetail.blue.interfaces.IBleConnectionHandler;
import com.quarero.newRetail.blue.interfaces.PhoneOrder;
import com.quarero.newRetail.blue.tima_dialog.TipDialog;
import com.quarero.newRetail.blue.tima_dialog.TipType;
import com.quarero.newRetail.event.BleEvent;
import com.quarero.newRetail.utils.BlueUtils;
import com.quarero.newRetail.utils.LogUtil;
import com.quarero.newRetail.utils.SPUtil;
import com.quarero.newRetail.utils.dialog.AnyDialog;
import com.quarero.newRetail.utils.dialog.DialogUtil;
import com.quarero.newRetail.utils.dialog.ProgressDialogUtil;
import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * @desc: 蓝牙
 */
@Route(path = "/new_retail/BluetoothDigitalKeyActivity")
public class BluetoothDigitalKeyActivity extends BaseRxActivity<BluetoothDigitalKeyPresent> implements BluetoothDigitalKeyView, BleEventInterface, IBleConnectionHandler {

    /**
     * Request codes handled in onActivityResult. The two opening codes simply rerun openBluetooth,
     * and SELECT_CAR carries the car-list result that switches vin.
     */
    public static final int CODE_OPEN_BLUETOOTH = 0x66;
    public static final int CODE_OPEN_LOCATION = 0x67;
    public static final int SELECT_CAR = 0x113;
    private static final String TAG = "_BleDigitalKeyActivity";
    /**
     * Code for the runtime permission request built in requestPermission. Its result arrives in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_PHONE_PERMISSIONS = 0x106;
    private static final int REQUEST_PERMISSION_SETTINGS = 0x107;
    /**
     * Filled by initTitleData before the adapter is built. Adapter positions index straight into
     * this list, so recyclerViewClick can use the click position as a list index.
     */
    List<BluetoothOperation> bluetoothBtns;
    @BindView(R.id.rv_blue_num_key)
    RecyclerView rvBlueNumKey;
    @BindView(R.id.btn_blue_auth)
    ImageView btnBlueAuth;
    @BindView(R.id.btn_blue_exist)
    ImageView btnBlueExist;
    @BindView(R.id.btn_blue_select_car)
    ImageView btnBlueSelectCar;
    @BindView(R.id.fl_main)
    FrameLayout flMain;
    OptionsPickerView pvOptions;
    List<String> carList;
    /**
     * Cached in onInit and used for every fragment swap between the car view and the find-car
     * view.
     */
    FragmentManager supportFragmentManager;
    /**
     * Added once in onInit and never removed. It is only hidden while the find-car fragment is on
     * screen.
     */
    BluetoothCarFragment bluetoothCarFragment;
    /**
     * Non-null only while the find-car view is shown; it is set back to null whenever that
     * fragment is removed.
     */
    BluetoothFindCarFragment bluetoothFindCarFragment;
    /**
     * The car being controlled. It comes from the "vin" intent extra and is replaced by a
     * SELECT_CAR result. An empty value means no car is selected, and defaultToast and the auth
     * menu branch on that.
     */
    String vin;
    /**
     * At most one timeout is meant to be pending. Every place that arms one calls removeCallbacks
     * on the old runnable before assigning and posting the new one.
     */
    private Runnable timeOutRunn;
    /**
     * The dialog currently tracked by the activity. curToast and onDestroy dismiss it, and
     * onBleEvent updates its activation step only while it is showing.
     */
    TipDialog tipDialog;
    private BaseQuickAdapter adapter;
    /**
     * Activation timeout: 240 * 1000 = 240000 ms, which is four minutes. showActive arms it before
     * each connect attempt.
     */
    private long delayMillis = 240 * 1000;
    private AnyDialog anyDialog;
    /**
     * Created during construction, so posted runnables run on that thread's looper. onDestroy
     * clears every runnable still queued here.
     */
    private Handler mHandler = new Handler();
    /**
     * Stored by setErrorCode, which also reacts to one specific value.
     */
    private int errorCode;
    /**
     * 是否点击了操作按钮
     */
    private boolean isClickItem = false;
    /**
     * Set to true when a CONNECTED event arrives.
     */
    private boolean isConnect = false;
    /**
     * 权限被拒绝，紧接着的onResume不再重新申请
     */
    private boolean isPermissionDenied = false;
    /**
     * Last state reposted through EventBus. It is null before the first event, after a car switch
     * and after destroy; null makes checkBleConnectionState return false and lets onResume run the
     * full connection flow.
     */
    private BleEventInterface.State mBleState = null;

    @Override
    public void onBackPressed() {
        // The timeout runnable itself calls onBackPressed, so it is removed first. It cannot then
        // fire again after the page starts finishing. The activity finishes directly rather than
        // calling super.
        mHandler.removeCallbacks(timeOutRunn);
        finish();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_blue_num_key;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar
                .statusBarDarkFont(true, 0.2f)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .init();
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        // vin is read here, before the auth menu is wired. Its listeners read the field at click
        // time, not a copy.
        btnBlueExist.setOnClickListener(v -> onBackPressed());
        vin = this.getIntent().getStringExtra("vin");
        // The auth button opens a small popup menu. maybeLogin runs first and finishes the
        // activity when the user is not logged in, so the menu never opens in that case.
        btnBlueAuth.setOnClickListener(v -> {
            if (!maybeLogin())
                return;

            // These three flags are recomputed on every tap. The dialog is built once, but its
            // item visibility must follow the current link state, account flag and selected car.
            boolean isBleConnect = checkBleConnectionState();
            boolean isHasCars = SPUtil.getBoolean("VEHICLE_COUNT");
            boolean isHasLocalCar = !TextUtils.isEmpty(vin);

            // The popup and its four click listeners are created lazily on the first tap and then
            // reused for the rest of the activity's life.
            if (anyDialog == null) {
                anyDialog = AnyDialog.getInstance(mContext);
                View contentView = anyDialog.createView(mContext, R.layout.pop_layout);
                View tvShare = contentView.findViewById(R.id.tv_share);
                View tvDisConnect = contentView.findViewById(R.id.tv_disconnect);
                View tvSelectCar = contentView.findViewById(R.id.tv_selectCar);
                View tvClean = contentView.findViewById(R.id.tv_clean);

                tvShare.setOnClickListener(v1 -> {
                    ARouter.getInstance().build("/new_retail/BluetoothAuthorizationActivity")
                            .withString("vin", vin)
                            .navigation();
                    anyDialog.dismiss();
                });

                tvDisConnect.setOnClickListener(v1 -> {
                    // Disconnect targets the car the SDK reports as connected, not this.vin. When
                    // the SDK reports none, it only closes the menu.
                    String sdkVin = BlueControlHelpUtils.getInstance().getConnectedCarSdk();
                    if (!TextUtils.isEmpty(sdkVin)) {
                        BlueControlHelpUtils.getInstance().disconnectCar(sdkVin);
                    }
                    anyDialog.dismiss();
                });

                tvSelectCar.setOnClickListener(v1 -> {
                    // The chosen car comes back through onActivityResult under SELECT_CAR.
                    ARouter.getInstance().build("/new_retail/BluetoothCarListActivity").navigation(BluetoothDigitalKeyActivity.this, SELECT_CAR);
                    anyDialog.dismiss();
                });

                tvClean.setOnClickListener(v1 -> anyDialog.dismiss());
            }
            // Disconnect is shown only when checkBleConnectionState reports a live link.
            anyDialog.getContentView().findViewById(R.id.tv_disconnect).setVisibility(isBleConnect ? View.VISIBLE : View.GONE);
            // Select-car shows when the stored VEHICLE_COUNT flag is true or no vin is set. For
            // example, an empty vin with the flag false still shows it, while a set vin with the
            // flag false hides it.
            anyDialog.getContentView().findViewById(R.id.tv_selectCar).setVisibility(isHasCars || !isHasLocalCar ? View.VISIBLE : View.GONE);
            // Sharing needs a car, so this item is hidden whenever vin is empty.
            anyDialog.getContentView().findViewById(R.id.tv_share).setVisibility(isHasLocalCar ? View.VISIBLE : View.GONE);
            anyDialog.show();

        });

        // Persists the incoming vin under CONTROL_APP_VIN. An empty or missing extra leaves the
        // stored value untouched.
        if (!TextUtils.isEmpty(vin)) {
            SPUtil.putString("CONTROL_APP_VIN", vin);
        }
        supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        // The fragment comes from an ARouter path and is cast. That path must resolve to a
        // BluetoothCarFragment, or the cast throws before anything is added.
        bluetoothCarFragment = (BluetoothCarFragment) ARouter.getInstance().build("/new_retail/BluetoothDigitalKeyFragment").navigation();
        beginTransaction.add(R.id.fl_main, bluetoothCarFragment, "BluetoothCarFragment");
        beginTransaction.commit();
        // Must run before the adapter is constructed, because the adapter receives the
        // bluetoothBtns reference as its data.
        initTitleData();
        // Three fixed columns with vertical scrolling turned off. The height is then set
        // explicitly below so that every row fits without scrolling.
        rvBlueNumKey.setLayoutManager(new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        adapter = new BaseQuickAdapter<BluetoothOperation, BaseViewHolder>(R.layout.item_blue_num_key_btn, bluetoothBtns) {

            @Override
            protected void convert(BaseViewHolder helper, BluetoothOperation item) {
                helper.setBackgroundRes(R.id.btn_image, item.getImageId());
                helper.setText(R.id.tv_title, item.getName());
                helper.addOnClickListener(R.id.btn_image);
            }
        };
        rvBlueNumKey.setAdapter(adapter);
        adapter.bindToRecyclerView(rvBlueNumKey);
        // Waits 10 ms so the first item has been laid out, then sizes the list to exactly two
        // rows. For example, a 120 px row with 10 px top and bottom padding gives 120 * 2 + 10 +
        // 10 = 260 px.
        rvBlueNumKey.postDelayed(() -> {
            View firstRow = adapter.getViewByPosition(0, R.id.item_blue_num_key_layout);
            int rowHeight = firstRow.getHeight();
            ViewGroup.LayoutParams params = rvBlueNumKey.getLayoutParams();
            params.height = rowHeight * 2
                    + rvBlueNumKey.getPaddingBottom()
                    + rvBlueNumKey.getPaddingTop();
            rvBlueNumKey.setLayoutParams(params);
        }, 10);

        // Only btn_image clicks arrive here, because convert registers that child id with
        // addOnClickListener for each item.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                recyclerViewClick(position);
            }
        });


        btnBlueSelectCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }


    @Override
    public void showCarData(String response) {
        // Takes a response whose "data" value holds an array. getString returns that array's JSON
        // text, which is parsed again into a JSONArray. Each car becomes the label "brandName
        // plateLicenseNo". A missing key throws JSONException, which is only printed, and the
        // picker is not updated.
        List<String> list = new ArrayList<>();
        try {
            JSONArray cars = new JSONArray(new JSONObject(response).getString("data"));
            if (cars.length() > 0) {
                for (int index = 0; index < cars.length(); index++) {
                    JSONObject jsonObject = cars.getJSONObject(index);
                    list.add(jsonObject.getString("brandName") + " " + (jsonObject.getString("plateLicenseNo") != null ? jsonObject.getString("plateLicenseNo") : ""));
                }
            }
            // The picker is filled only if it has already been built; otherwise the parsed list is
            // dropped.
            if (pvOptions != null) {
                pvOptions.setPicker(list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void selectCar() {
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

            }
        }).setCancelColor(Color.parseColor("#999999")).setSubmitColor(Color.parseColor("#49BBFF"))
                .setOutSideCancelable(false).build();
        pvOptions.show();
    }

    @Override
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        // Reacts only when the user has confirmed an operation (isClickItem) and the code matches
        // this exact value. Any pending timeout is replaced by a one-second delayed showDialog
        // reconnect prompt.
        if (isClickItem && this.errorCode == 7015001) {
            ToastUtils.showShort("蓝牙连接失效，正在重新连接！");
            mHandler.removeCallbacks(timeOutRunn);
            timeOutRunn = () -> {
                showDialog();
            };
            mHandler.postDelayed(timeOutRunn, 1000);
        }
    }

    /**
     * 设置点击列表页数据
     *
     * @param position
     */
    private void recyclerViewClick(int position) {
        BluetoothOperation operation;
        // With no live link, this starts tryBleConnectionProcess and drops the click. The user has
        // to tap again once the connection is up.
        if (!checkBleConnectionStateAndTryConnect()) {
            return;
        }
        operation = bluetoothBtns.get(position);
        // Operations without confirmation text send the order at once and leave the fragments as
        // they are. Confirmed ones also set isClickItem and may switch to or from the find-car
        // view.
        if (TextUtils.isEmpty(operation.getOperationConfirm())) {
            mPresenter.operateCar(operation.getOrder(), false);
        } else {
            new TipDialog.Builder(this)
                    .setMessage(operation.getOperationConfirm())
                    .setMultiple(false)
                    .setType(TipType.TIP_TYPE6)
                    .setCanceledOnTouchOutside(true)
                    .setOnPositiveListener(new TipDialog.OnConfirmListener() {
                        @Override

                        public void confirm(TipDialog dialog) {
                            isClickItem = true;
                            mPresenter.operateCar(operation.getOrder(), false);
                            updateCarInfoPage(operation);
                            dialog.dismiss();
                        }
                    })
                    .build().show();
        }
    }

    /**
     * 设置点击列表页数据
     *
     * @param position
     */
    private void recyclerViewClickByName(int position) {
        if (!checkBleConnectionStateAndTryConnect()) {
            return;
        }
        BluetoothOperation bluetoothOperation = bluetoothBtns.get(position);
        String name = bluetoothOperation.getName();
        isClickItem = true;
        switch (name) {
            case "关窗":
                mPresenter.operateCar(PhoneOrder.MP_APP_RemCtrlWinCmd_WINDOW_UP, false);
                break;
            case "开窗":
                mPresenter.operateCar(PhoneOrder.MP_APP_RemCtrlWinCmd_WINDOW_DOWN, false);
                break;
            case "尾门开":
                mPresenter.operateCar(PhoneOrder.MP_APP_RemLockCmd_TAILGATE_UNLOCK, false);
                break;
            case "开锁":
                mPresenter.operateCar(PhoneOrder.MP_APP_RemLockCmd_DOOR_UNLOCK, false);
                break;
            case "闭锁":
                mPresenter.operateCar(PhoneOrder.MP_APP_RemLockCmd_DOOR_LOCK, false);
                break;
            case "寻车":
                mPresenter.operateCar(PhoneOrder.MP_APP_RemLockCmd_FIND_CAR, false);
                break;
            default:
                break;
        }
        updateCarInfoPage(bluetoothOperation);

    }

    /**
     * 切换UI
     *
     * @param bluetoothOperation 指令
     */
    private void updateCarInfoPage(BluetoothOperation bluetoothOperation) {
        // The comparison is by enum identity against FIND_CAR. Each branch first checks whether
        // the car fragment is hidden, so repeated calls never add a second find-car fragment or
        // remove one that is absent.
        if (bluetoothOperation == BluetoothOperation.FIND_CAR) {
            if (bluetoothCarFragment.isHidden()) {
                return;
            }
            FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
            bluetoothFindCarFragment = (BluetoothFindCarFragment) ARouter.getInstance().build("/new_retail/BluetoothFindCarFragment").navigation();
            beginTransaction.add(R.id.fl_main, bluetoothFindCarFragment, "BluetoothFindCarFragment");
            beginTransaction.hide(bluetoothCarFragment);
            beginTransaction.commit();
        } else {
            if (!bluetoothCarFragment.isHidden()) {
                return;
            }
            FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
            beginTransaction.show(bluetoothCarFragment);
            // Reached only while the car fragment is hidden, which is exactly when the find-car
            // fragment was added, so the remove has a target.
            beginTransaction.remove(bluetoothFindCarFragment);
            beginTransaction.commit();
            bluetoothFindCarFragment = null;
        }

    }

    private void initBluetooth() {
        LogUtil.d(TAG, "initBluetooth()");
        // Decides between connecting silently and asking the user to activate. It asks whether the
        // SDK holds a digital key for vin and which car it is connected to.
        boolean checkDkExistSdk = BlueControlHelpUtils.getInstance().checkDkExistSdk(vin);
        LogUtils.i(checkDkExistSdk ? "vin = " + vin + " ; 存在DK" : "vin = " + vin + " ; 不存在DK");
        String connectedVin = BlueControlHelpUtils.getInstance().getConnectedCarSdk();
        // Connects at once when a key exists, a secure session is up and the SDK is connected to
        // this same vin. isConnected is set before connectBle and the pending timeout is
        // cancelled.
        if (checkDkExistSdk && KPPManager.getInstance().getSecureSession() && vin.equals(connectedVin)) {
            Timber.i("DK存在或通道已建立" + vin + " ====  " + connectedVin);
            mHandler.removeCallbacks(timeOutRunn);
            mPresenter.isConnected = true;
            mPresenter.connectBle(vin, getLocalClassName());
        } else {

            try {
                // Without a key, the same two conditions (same vin, secure session up) still lead
                // to a direct connect and an early return. In practice, then, the key check only
                // changes the log line.
                if (vin.equals(connectedVin) && KPPManager.getInstance().getSecureSession()) {//DK不存在 则直接连接（没弹窗提示）
                    LogUtil.d(TAG, "DK不存在，直接建立连接(没弹窗提示)");
                    mHandler.removeCallbacks(timeOutRunn);
                    mPresenter.isConnected = true;
                    mPresenter.connectBle(vin, getLocalClassName());
                    return;
                }
                Timber.i("DK不存在。弹出是否激活窗口" + vin + " ====  " + connectedVin + "通道是否建立：" + KPPManager.getInstance().getSecureSession() + "checkDkExistSdk：" + checkDkExistSdk);
            } catch (Exception e) {
                // A thrown exception is logged only; control still falls through to defaultToast,
                // just as when the conditions simply fail.
                LogUtil.e(TAG , "DK不存在，建立连接异常： " + e.getMessage());
            }
            defaultToast();
        }

    }

    private void defaultToast() {
        LogUtil.d(TAG, "defaultToast()");
        // A logged-in user with no car gets only a toast. The dialog path below is taken when a
        // vin exists or the user is logged out.
        if (TextUtils.isEmpty(vin) && isLogin()) {
            Toast.makeText(getApplication(), R.string.select_car_tip, Toast.LENGTH_LONG).show();
        } else {

            // The dialog shows the stored default APP_VIN, not this.vin. Its multi-car mode
            // follows the VEHICLE_COUNT flag.
            String defaltVin = SPUtil.getString("APP_VIN", "");

            curToast(defaltVin, SPUtil.getBoolean("VEHICLE_COUNT"), true, "", "", "", "", TipType.TIP_TYPE_DEFAULT, new TipDialog.OnResultListener() {
                @Override
                public void confirm(TipDialog dialog) {
                    dialog.dismiss();
                    // An empty vin here means the user was logged out when the dialog opened, so
                    // maybeLogin redirects to login. With a vin, the activation dialog opens next.
                    if (TextUtils.isEmpty(vin)) {
                        if (!maybeLogin()) {
                            return;
                        }
                        Toast.makeText(getApplication(), R.string.select_car_tip, Toast.LENGTH_LONG).show();

                    } else {
                        showActive();
                    }
                }

                @Override
                public void cancel(TipDialog dialog) {
                    dialog.dismiss();
                    onBackPressed();
                }
            }, new TipDialog.OnSelectCar() {
                @Override
                public void toSelect(TipDialog dialog) {
                    // Hands car selection to the car list screen; the result arrives as
                    // SELECT_CAR.
                    ARouter.getInstance().build("/new_retail/BluetoothCarListActivity").navigation(BluetoothDigitalKeyActivity.this, SELECT_CAR);
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 是否登录，没登录时跳转登录界面并关闭当前页
     *
     * @return true : 已登录  false : 没登录
     */
    private boolean maybeLogin() {
        boolean isLogin = isLogin();
        if (!isLogin) {
            //没登录跳转登录界面
            ARouter.getInstance().build("/new_retail/LoginActivity").navigation();
            Toast.makeText(getApplication(), R.string.login_tip, Toast.LENGTH_LONG).show();
            // Finishing is a side effect. Every caller returns at once on false, so no further UI
            // is built on a closing activity.
            finish();
        }
        return isLogin;
    }

    private boolean isLogin() {
        // Reads the stored login flag, defaulting to false. The stored object is cast to Boolean.
        return (Boolean) SPUtil.getObject("APP_LOGIN", false);
    }

    /**
     * 打开蓝牙
     */
    @Override
    public void openBluetooth() {
        LogUtil.d(TAG, "openBluetooth()");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter means no Bluetooth hardware; that dialog's only action leaves the
        // page. A disabled adapter gets a prompt; an enabled one goes straight to initBluetooth.
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                tipDialog = new TipDialog.Builder(BluetoothDigitalKeyActivity.this)
                        .setTitle("提示")
                        .setMessage("蓝牙功能尚未打开，是否打开蓝牙")
                        .setOnPositiveListener(dialog -> {
                            // The dialog stays open when enabling fails, so initBluetooth runs
                            // only after turnOnBluetooth returns true.
                            if (turnOnBluetooth()) {
                                dialog.dismiss();
                                initBluetooth();
                            }
                        })
                        .setOnNegativeListener(dialog -> {
                            dialog.dismiss();
                            onBackPressed();
                        })
                        .setPositiveTitle("确定")
                        .setNegativeTitle("取消")
                        .build();
                tipDialog.show();
            } else {
                initBluetooth();
            }
        } else {
            // 设备不支持蓝牙
            tipDialog = new TipDialog.Builder(BluetoothDigitalKeyActivity.this)
                    .setTitle("该设备不支持蓝牙或没有蓝牙模块")
                    .setType(TipType.TIP_TYPE1)
                    .setOnNegativeListener(dialog -> {
                        dialog.dismiss();
                        onBackPressed();
                    })
                    .build();
            tipDialog.show();
        }
    }

    public boolean isLocationEnabled() {
        // From KitKat on, the LOCATION_MODE setting decides, and a missing setting counts as off.
        // Older systems count location as on when the allowed-providers string is non-empty.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * 定位权限判断
     */
    private void locationDialog() {
        tipDialog = new TipDialog.Builder(BluetoothDigitalKeyActivity.this)
                .setTitle("提示")
                .setMessage("请打开GPS定位")
                .setOnPositiveListener(dialog -> {
                    // Opens the system location settings. The user comes back through onResume,
                    // which re-checks location.
                    changeLocationCheck();
                    dialog.dismiss();
                })
                .setOnNegativeListener(dialog -> dialog.dismiss())
                .setPositiveTitle("确定")
                .setNegativeTitle("取消")
                .build();
        tipDialog.show();
        // After three seconds the tipDialog field is read again and dismissed. Whichever dialog
        // the field refers to at that moment is the one closed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
            }
        }, 3000);
    }

    @Override
    public void showDialog() {
        tipDialog = new TipDialog.Builder(BluetoothDigitalKeyActivity.this)
                .setTitle("提示")
                .setMessage("蓝牙功能尚未连接,请尝试从新连接")
                .setOnPositiveListener(dialog -> {
                    // Reconnects only if turning the adapter on succeeds. Otherwise the prompt
                    // stays open so the user can retry or cancel.
                    if (turnOnBluetooth()) {
                        mPresenter.connectBle(vin, getLocalClassName());
                        dialog.dismiss();
                    }
                })
                .setOnNegativeListener(dialog -> dialog.dismiss())
                .setPositiveTitle("确定")
                .setNegativeTitle("取消")
                .build();
        tipDialog.show();
    }

    /**
     * 打开蓝牙
     */
    public static boolean turnOnBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // Returns the adapter's enable() result. When the device has no adapter, it returns
            // false without trying.
            return bluetoothAdapter.enable();
        } else {
            return false;
        }
    }

    /**
     * 激活窗口的初始步骤，选车后重置为 0
     */
    private int initActiveCode = 0;

    /**
     * 显示激活窗口
     */
    private void showActive() {
        LogUtil.d(TAG, "showActive()");
        tipDialog = new TipDialog.Builder(BluetoothDigitalKeyActivity.this)
                .setType(TipType.TIP_TYPE2)
                .setActiveCode(initActiveCode)
                .setOnActiveListener((dialog, status) -> {
                    // Status 4 hands event handling to the presenter and closes the dialog. Every
                    // other status arms the four-minute page timeout and starts a connect, with
                    // this activity's onBleEvent as the callback.
                    if (status == 4)  // 激活到第四步
                    {
                        mPresenter.setBleEvent();
                        dialog.dismiss();
                    } else {
                        // 超时后退出页面，同时发起连接
                        mHandler.removeCallbacks(timeOutRunn);
                        timeOutRunn = () -> {
                            ToastUtils.showShort("蓝牙链接超时，请重新链接");
                            Timber.i("蓝牙链接超时，请重新链接");
                            onBackPressed();
                        };
                        mHandler.postDelayed(timeOutRunn, delayMillis);
                        // A BLE event reaching onBleEvent cancels the timeout armed just above.
                        // Silence for 240 s leaves the page with a toast.
                        mPresenter.connectBle(vin, getLocalClassName(), this::onBleEvent);
                        // Advances the step only once. For example, the first callback moves
                        // initActiveCode from 0 to 1 and shows status 1, and later callbacks skip
                        // this block.
                        if (initActiveCode == 0 && tipDialog != null && tipDialog.isShowing()) {
                            initActiveCode = initActiveCode + 1;
                            tipDialog.setActiveStatus(1);
                        }
                    }
                })
                .setOnNegativeListener(dialog -> {
                    dialog.dismiss();
                    onBackPressed();
                })
                .build();
        tipDialog.show();
    }

    @Override
    public void findCarFailure() {
        // Returns to the car view after a failed find-car command. It does nothing when the car
        // fragment is already visible, that is, when no find-car fragment exists.
        if (!bluetoothCarFragment.isHidden()) {
            return;
        }
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        beginTransaction.show(bluetoothCarFragment);
        beginTransaction.remove(bluetoothFindCarFragment);
        beginTransaction.commit();
        bluetoothFindCarFragment = null;
    }

    @Override
    public void connecting() {
        ProgressDialogUtil.showProgressDialog(this, "蓝牙连接中。。。", false);
    }

    @Override
    public void showLoading() {
        // Both loading calls are posted through runOnUiThread, so the presenter may call them from
        // any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                showOperationProgressDialog();
            }
        });

    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes both the operation spinner and the progress dialog from the base class,
                // because either one may be showing.
                dismissOperationProgressDialog();
                dismissProgressDialog();
            }
        });

    }

    @Override
    public void showPromptDialog(String message) {
        // Both buttons of this prompt leave the page.
        curToast("", message, "", "", TipType.TIP_TYPE1, new TipDialog.OnResultListener() {
            @Override
            public void confirm(TipDialog dialog) {
                dialog.dismiss();
                onBackPressed();
            }

            @Override
            public void cancel(TipDialog dialog) {
                dialog.dismiss();
                onBackPressed();
            }
        });
    }

    @Override
    public void buildSecureSessionSuccess() {
        // Asks for car status as soon as the secure session is built. The reply comes back through
        // showCarStatus and is forwarded to the car fragment.
        mPresenter.operateCar(PhoneOrder.MP_APP_RemCtrl_CAR_STATUE, true);
    }

    @Override
    public void showCarStatus(Object reply) {
        if (bluetoothCarFragment != null) {
            bluetoothCarFragment.showCarStatus(reply);
        }
    }

    @Override
    public void connectBleSuccess() {
        // Cancels the activation timeout so a connected page is not closed four minutes later. The
        // message contains neither keyword that show checks, so it appears as a plain toast.
        mHandler.removeCallbacks(timeOutRunn);
        show("蓝牙已连接");
        Timber.i("蓝牙已连接");
        hideLoading();
    }

    private void curToast(String vin, boolean hasCar, String content, String title, String negative, String positive, TipType type, TipDialog.OnResultListener listener, TipDialog.OnSelectCar selectCar) {
        // Same as the full overload, but the dialog does not close on an outside touch.
        curToast(vin, hasCar, false, content, title, negative, positive, type, listener, selectCar);
    }

    private void curToast(String vin, boolean hasCar, boolean canceledOnTouchOutside, String content, String title, String negative, String positive, TipType type, TipDialog.OnResultListener listener, TipDialog.OnSelectCar selectCar) {
        // Dismisses and drops any tracked dialog first, so through this path only one tipDialog is
        // on screen. listener must not be null, because both buttons forward to it.
        if (tipDialog != null) {
            if (tipDialog.isShowing())
                tipDialog.dismiss();
            tipDialog = null;
        }
        tipDialog = new TipDialog.Builder(BluetoothDigitalKeyActivity.this)
                .setTitle(title)
                .setMessage(content)
                .setSeriesName(vin)
                .setMultiple(hasCar)
                .setNegativeTitle(negative)
                .setPositiveTitle(positive)
                .setType(type)
                .setOnSelectCar(selectCar)
                .setCanceledOnTouchOutside(canceledOnTouchOutside)
                .setOnPositiveListener(new TipDialog.OnConfirmListener() {
                    @Override
                    public void confirm(TipDialog dialog) {
                        listener.confirm(dialog);
                    }
                })
                .setOnNegativeListener(new TipDialog.OnCancelListener() {
                    @Override
                    public void cancel(TipDialog dialog) {
                        listener.cancel(dialog);
                    }
                })
                .build();
        tipDialog.show();

    }

    private void curToast(String content, String title, String negative, String positive, TipType type, TipDialog.OnResultListener listener) {
        // The same replace-then-show rule applies here, without the series name or the select-car
        // hook.
        if (tipDialog != null) {
            if (tipDialog.isShowing())
                tipDialog.dismiss();
            tipDialog = null;
        }
        tipDialog = new TipDialog.Builder(BluetoothDigitalKeyActivity.this)
                .setTitle(title)
                .setMessage(content)
                .setNegativeTitle(negative)
                .setPositiveTitle(positive)
                .setType(type)
                .setOnPositiveListener(new TipDialog.OnConfirmListener() {
                    @Override
                    public void confirm(TipDialog dialog) {
                        listener.confirm(dialog);
                    }
                })
                .setOnNegativeListener(new TipDialog.OnCancelListener() {
                    @Override
                    public void cancel(TipDialog dialog) {
                        listener.cancel(dialog);
                    }
                })
                .build();
        tipDialog.show();
    }

    /**
     * 权限缺失提示，引导去手机设置
     *
     * @param content
     * @param listener
     */
    private void perToast(String content, TipDialog.OnResultListener listener) {
        // Fixed title and button labels; the positive button is meant to lead to the system
        // settings.
        curToast(content, "提醒", "取消", "去手机设置", TipType.TIP_TYPE_DEFAULT, listener);

    }

    @Override
    protected void onDestroy() {

        // The dialog is dismissed before the window goes away. The EventBus registration from
        // onCreate is then undone, and every handler runnable is removed, including the timeout
        // and the three-second dismiss.
        if (tipDialog != null) {
            if (tipDialog.isShowing())
                tipDialog.dismiss();
            tipDialog = null;
        }
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        mBleState = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first onResume, so BLE events posted during the initial flow
        // already update mBleState.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveBleEvent(BleEvent event) {
        LogUtil.d(TAG, event.toString());
        // Runs on the main thread, so mBleState is only written there. That includes the events
        // onBleEvent posts itself.
        mBleState = event.getState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        LogUtil.d(TAG, "onRequestPermissionsResult()");
        switch (requestCode) {
            case REQUEST_PHONE_PERMISSIONS:
                // Each denied entry sets isPermissionDenied, shows a toast and opens a settings
                // prompt. Each prompt goes through curToast, which replaces the last one; if fine
                // and coarse location are both denied, only the second prompt stays. Only location
                // and BLUETOOTH denials get a prompt, and nothing runs here when every entry is
                // granted.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            isPermissionDenied = true;
                            ToastUtils.showShort("使用数字钥匙服务，需要在设置中手动打开定位服务和蓝牙服务!");
                            String permission = permissions[i];
                            TipDialog.OnResultListener resultListener = new TipDialog.OnResultListener() {
                                @Override
                                public void confirm(TipDialog dialog) {
                                    dialog.dismiss();
                                    // This request code matches no case in onActivityResult; the
                                    // flow resumes from onResume when the user returns from
                                    // settings.
                                    startActivityForResult(BlueUtils.openPermissionSetting(), REQUEST_PERMISSION_SETTINGS);
                                }

                                @Override
                                public void cancel(TipDialog dialog) {
                                    dialog.dismiss();
                                    onBackPressed();
                                }
                            };
                            if ("android.permission.ACCESS_FINE_LOCATION".equals(permission) || "android.permission.ACCESS_COARSE_LOCATION".equals(permission)) {
                                perToast("缺少定位权限，请打开设置更改应用权限后以继续", resultListener);
                            } else if ("android.permission.BLUETOOTH".equals(permission)) {
                                perToast("缺少蓝牙权限，请打开设置更改应用权限后以继续", resultListener);
                            }
                        }
                    }
                } else {
                    // An empty result array, as from an interrupted request, goes straight to
                    // openBluetooth, as does any other request code.
                    openBluetooth();
                }
                break;
            default:
                openBluetooth();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The resume right after a denial in the system dialog leaves the settings prompt up and
        // asks nothing again, or a "don't ask again" denial would come back at once, over and over.
        if (isPermissionDenied) {
            isPermissionDenied = false;
            return;
        }
        // 蓝牙处于可用状态且已打开时不再重新走连接流程
        if (mBleState != null && isLocationEnabled()) {
            switch (mBleState) {
                case NOT_FOUND:
                case CONNECT_FAIL:
                case DISCONNECTED:
                case TIMEOUT_DISCONNECT:
                case SECURE_SESSION_DISCONNECTED:
                case BUILD_SECURE_SESSION_FAILURE:
                case BLE_NOT_OPEN:
                    break;
                default:
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        return;
                    }
                    break;
            }
        }
        LogUtil.d(TAG, "onResume()");
        tryBleConnectionProcess();
    }


    @Override
    public void tryBleConnectionProcess() {
        LogUtil.d(TAG, "tryBleConnectionProcess()");
        // Location services must be on before permissions are requested. When they are off, the
        // settings prompt is shown instead.
        if (isLocationEnabled()) {
            requestPermission();
        } else {
            locationDialog();
        }

    }

    @Override
    public boolean checkBleConnectionState() {

        LogUtil.d(TAG, "checkBleConnectionState()");
        // True only when the last state is CONNECTED or BUILD_SECURE_SESSION_SUCCESS, location is
        // on and the adapter is enabled. For example, BUILD_SECURE_SESSION_SUCCESS with Bluetooth
        // switched off returns false.
        if (mBleState == null || !isLocationEnabled()) {
            return false;
        }

        switch (mBleState) {
            case CONNECTED:
            case BUILD_SECURE_SESSION_SUCCESS:
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public boolean checkBleConnectionStateAndTryConnect() {
        LogUtil.d(TAG, "checkBleConnectionStateAndTryConnect()");
        // Returns the state from before any reconnect. The connection flow runs on its own, so
        // callers drop the current action whenever this returns false.
        boolean isConnected = checkBleConnectionState();
        if (!isConnected) {
            tryBleConnectionProcess();
        }
        return isConnected;
    }

    /**
     * 申请权限
     */
    @Override
    public void requestPermission() {
        LogUtil.d(TAG, "requestPermission()");
        if (isLocationEnabled()) {
            // Collects only the permissions not yet granted and asks for them in one request. When
            // none are missing, the flow moves straight on to openBluetooth.
            List<String> permissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.ACCESS_FINE_LOCATION");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.ACCESS_COARSE_LOCATION");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH")
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.BLUETOOTH");
            }

            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUEST_PHONE_PERMISSIONS);
            } else {
                openBluetooth();
            }
        } else {
            ToastUtils.showShort("请开启定位功能!");
            //是否跳转定位页面
            locationDialog();
        }
    }

    //跳转定位设置页面
    private void changeLocationCheck() {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK starts the settings screen outside this activity's result flow, so nothing
        // comes back here; onResume picks up the change.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void initTitleData() {
        // Must run before the adapter is created in onInit, which passes this list to it.
        bluetoothBtns = BluetoothOperation.getOperationsOnBoard();
    }

    @Override
    protected BluetoothDigitalKeyPresent bindPresenter() {
        return new BluetoothDigitalKeyPresent(this, this);
    }


    @Override
    public void connectBleFailure() {
        // The spinner is hidden before the failure prompt opens; both of its buttons leave the
        // page.
        hideLoading();
        curToast("蓝牙连接失败，请稍后重试\n或者重启手机后再次尝试", "提醒", "取消", "确定", TipType.TIP_TYPE_DEFAULT, new TipDialog.OnResultListener() {
            @Override
            public void confirm(TipDialog dialog) {
                dialog.dismiss();
                onBackPressed();
            }

            @Override
            public void cancel(TipDialog dialog) {
                dialog.dismiss();
                onBackPressed();
            }
        });
    }

    @Override
    public void show(String msg) {
        // Empty messages are ignored. Otherwise the text decides the display: a success keyword
        // gives a success dialog, a failure keyword a failure dialog, and anything else a toast.
        // Success is checked first, so a message with both keywords counts as a success.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Boolean isSuccess = null;
                if (msg.contains("成功")) {
                    isSuccess = true;
                } else if (msg.contains("失败")) {
                    isSuccess = false;
                }
                if (isSuccess == null) {
                    ToastUtils.showShort(msg);
                } else {
                    showOperationResult(isSuccess, msg);
                }

            }
        });

    }

    private void showOperationResult(boolean isSuccess, String msg) {
        DialogUtil.showOperationResult(this, isSuccess, msg);
    }

    private void showOperationProgressDialog() {
        ProgressDialogUtil.showProgressDialog(this);
    }

    private void dismissOperationProgressDialog() {
        ProgressDialogUtil.dismissProgressDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PHONE_PERMISSIONS:
                // Returning from a permission screen re-checks and requests whatever is still
                // missing.
                requestPermission();
                break;
            case CODE_OPEN_BLUETOOTH:
                openBluetooth();
                break;
            case CODE_OPEN_LOCATION:
                openBluetooth();
                break;
            case SELECT_CAR:
                if (data == null) {
                    break;
                }
                // This local vin shadows the field. The "vin" extra is preferred, and
                // CONTROL_APP_VIN is used only when "vin" is empty.
                String vin = data.getStringExtra("vin");
                String appVin = data.getStringExtra("CONTROL_APP_VIN");
                if (TextUtils.isEmpty(vin)) {
                    vin = appVin;
                }

                String connectedCarSdk = BlueControlHelpUtils.getInstance().getConnectedCarSdk();
                // With no vin, or the same car the SDK is already connected to, nothing changes:
                // vin, step and state stay as they were.
                if (TextUtils.isEmpty(vin)) {
                    return;
                }
                if (TextUtils.equals(vin, connectedCarSdk)) {
                    return;
                }


                // For example, selecting car A while the SDK is connected to car B disconnects B
                // first, then switches the field to A.
                if (!TextUtils.isEmpty(connectedCarSdk)) {
                    BlueControlHelpUtils.getInstance().disconnectCar(connectedCarSdk);
                    LogUtil.d(TAG, "onActivityResult#SELECT_CAR, disconnectCar");
                }

                // A new car restarts the activation dialog at step 0. No connect starts here;
                // onResume, which runs after this result, starts the flow for the new vin, as the
                // old car's link state is dropped.
                initActiveCode = 0;
                mBleState = null;
                this.vin = vin;
                if (!TextUtils.isEmpty(this.vin)) {
                    SPUtil.putString("CONTROL_APP_VIN", this.vin);
                    // APP_VIN is written only while it is empty, so the first car ever selected
                    // becomes the default that defaultToast displays.
                    if (TextUtils.isEmpty(SPUtil.getString("APP_VIN", ""))) {
                        SPUtil.putString("APP_VIN", this.vin);
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiveData2Api(Object o, boolean b) {

    }

    @Override
    public void onBleEvent(String id, State state, KPPException e) {
        // Any BLE event counts as progress and cancels the pending activation timeout, whatever
        // the state.
        mHandler.removeCallbacks(timeOutRunn);
        String msg = "BLE_EVENT=--->" + "vin::" + id + "--->state::" + state.name();
        Timber.i(msg);
        LogUtils.i(msg);
        if (e != null) {
            String errorMsg = "BLE_EVENT=--->" + "error::" + e.getDescription();
            Timber.i(errorMsg);
            LogUtils.i(errorMsg);
        }
        // Dialog steps change only while the tracked dialog is showing. NOT_FOUND maps to 7,
        // CONNECT_FAIL to 6 and BUILD_SECURE_SESSION_FAILURE to 2, and each of these also
        // disconnects the reported id. CONNECTED maps to 3, BUILD_SECURE_SESSION_SUCCESS to 4,
        // BLE_NOT_OPEN to 5, and CONNECTING and BUILDING_SECURE_SESSION to 1.
        switch (state) {
            case NOT_FOUND:
                Timber.i("setBleEventImpl——未发现可用蓝牙连接");
                LogUtils.i("setBleEventImpl——未发现可用蓝牙连接");
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.setActiveStatus(7);
                    BlueControlHelpUtils.getInstance().disconnectCar(id);
                }
                break;
            case CONNECT_FAIL:  // 链接失败
                Timber.i("setBleEventImpl——蓝牙连接 失败");
                LogUtils.i("setBleEventImpl——蓝牙连接 失败");
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.setActiveStatus(6);
                    BlueControlHelpUtils.getInstance().disconnectCar(id);
                }
                break;
            case CONNECTED:    // kpp连接完成
                // CONNECTED sets isConnected to true and DISCONNECTED sets it to false; the
                // direct connect paths in initBluetooth set it the same way before connecting.
                mPresenter.isConnected = true;
                Timber.i("setBleEventImpl——蓝牙连接 成功");
                LogUtils.i("setBleEventImpl——蓝牙连接 成功");
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.setActiveStatus(3);
                }
                isConnect = true;
                break;
            case BUILD_SECURE_SESSION_SUCCESS:    // 激活到第四步
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.setActiveStatus(4);
                }
                break;
            case BUILD_SECURE_SESSION_FAILURE:
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.setActiveStatus(2);
                    BlueControlHelpUtils.getInstance().disconnectCar(id);
                }
                break;
            case DISCONNECTED:   // kpp中断链接
                mPresenter.isConnected = false;
                ToastUtils.showShort("蓝牙已断开！");
                Timber.i("蓝牙已断开");
                break;
            case CONNECTING:
                Timber.i("setBleEventImpl——蓝牙连接中");
                LogUtils.i("setBleEventImpl——蓝牙连接中");
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.setActiveStatus(1);
                }
                break;
            case BLE_ON:   //  蓝牙已打开 开始初始化
                // The adapter has just come on, so the presenter's setup starts now.
                mPresenter.init();
                break;
            case BLE_NOT_OPEN:
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.setActiveStatus(5);
                }

                break;
            case BUILDING_SECURE_SESSION:
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.setActiveStatus(1);
                }
                break;
            default:
                break;
        }
        // Reposted last, after the dialog update, for every state including those without a case.
        // With ThreadMode.MAIN, EventBus delivers at once when this already runs on the main
        // thread and queues the event otherwise.
        EventBus.getDefault().post(BleEvent.newEvent(state));
    }
}
