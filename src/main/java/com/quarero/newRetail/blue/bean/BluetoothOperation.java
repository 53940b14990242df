/*
 * Defines the fixed set of remote vehicle commands sent over Bluetooth, pairing each command's
 * byte order from PhoneOrder with its label, button icon and the confirm, success and failure
 * messages shown to the user. Callers can list every command, list only those shown as buttons, or
 * map an order array back to its command.
 */
package com.quarero.newRetail.blue.bean;

import android.text.TextUtils;

import com.quarero.newRetail.R;
import com.quarero.newRetail.blue.interfaces.PhoneOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum BluetoothOperation {

    DOOR_UNLOCK(PhoneOrder.MP_APP_RemLockCmd_DOOR_UNLOCK, "开锁", R.drawable.blue_num_key_open_car, "是否要打开车门？", "车门开锁执行成功，30S内车辆无操作将自动闭锁", "车门开锁失败，请稍后重试……"),
    FIND_CAR(PhoneOrder.MP_APP_RemLockCmd_FIND_CAR, "寻车", R.drawable.blue_num_key_find_car, "是否要搜寻车辆？", "搜寻车辆执行成功", "搜寻车辆执行失败，请稍后重试……"),
    WINDOW_DOWN(PhoneOrder.MP_APP_RemCtrlWinCmd_WINDOW_DOWN, "开窗", R.drawable.blue_num_key_window_on, "是否要打开车窗？", "车窗打开执行成功", "车窗打开失败，请稍后重试……"),
    DOOR_LOCK(PhoneOrder.MP_APP_RemLockCmd_DOOR_LOCK, "闭锁", R.drawable.blue_num_key_lock_car, "是否要关闭车门？", "车门闭锁执行成功", "车门闭锁失败，请确保车门及尾门均处关闭状，请确认后重试，或请联系管理员"),
    TAILGATE_UNLOCK(PhoneOrder.MP_APP_RemLockCmd_TAILGATE_UNLOCK, "尾门开", R.drawable.blue_num_key_trunk_open, "是否要开后后备箱门？", "尾门开起执行成功", "尾门开启失败，请稍后重试……"),
    WINDOW_UP(PhoneOrder.MP_APP_RemCtrlWinCmd_WINDOW_UP, "关窗", R.drawable.blue_num_key_window_off, "是否要关闭车窗？", "车窗关闭执行成功", "车窗关闭失败，请稍后重试……"),
    CAR_STATUE(PhoneOrder.MP_APP_RemCtrl_CAR_STATUE, "刷新，车辆状态", 0, "", "获取车辆状态执行成功", "获取车辆状态失败，请稍后重试……");

    private String         name;
    private int            imageId;
    private byte[]         order;
    private String         operationConfirm;
    private String         operationSuccess;
    private String         operationFailed;

    BluetoothOperation(byte[] order, String name, int imageId, String operationConfirm, String operationSuccess, String operationFailed) {
        this.name = name;
        this.imageId = imageId;
        this.order = order;
        this.operationConfirm = operationConfirm;
        this.operationSuccess = operationSuccess;
        this.operationFailed = operationFailed;
    }

    /**
     * The list follows declaration order and is fixed-size, so adding or removing entries throws.
     */
    public static List<BluetoothOperation> getOperations() {
        return Arrays.asList(BluetoothOperation.values());
    }

    /**
     * Keeps only commands that have both an icon and a confirmation prompt, so CAR_STATUE (icon 0,
     * empty prompt) is left out and the six door, window, search and tailgate commands remain, in
     * declaration order.
     */
    public static List<BluetoothOperation> getOperationsOnBoard() {
        List<BluetoothOperation> list = new ArrayList<>();
        for (BluetoothOperation bluetoothOperation : BluetoothOperation.values()) {
            if (bluetoothOperation.getImageId() != 0 && !TextUtils.isEmpty(bluetoothOperation.getOperationConfirm())) {
                list.add(bluetoothOperation);
            }
        }
        return list;
    }

    /**
     * Uses identity comparison, so it matches only when the caller passes the very array object
     * held by a constant (the PhoneOrder constant itself); an equal-content copy, or null, falls
     * through to return null.
     */
    public static BluetoothOperation getOperation(byte[] orders) {
        for (BluetoothOperation bluetoothOperation : BluetoothOperation.values()) {
            if (orders == bluetoothOperation.getOrder()) {
                return bluetoothOperation;
            }
        }
        return null;
    }


    public byte[] getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }

    public int getImageId() {
        return imageId;
    }

    public String getOperationConfirm() {
        return operationConfirm;
    }

    public String getOperationSuccess() {
        return operationSuccess;
    }

    public String getOperationFailed() {
        return operationFailed;
    }
}
