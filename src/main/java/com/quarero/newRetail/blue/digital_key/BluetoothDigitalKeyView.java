/*
 * The screen the presenter reports to. Loading, messages and link states arrive as separate calls,
 * and as a BleEventInterface it also receives each raw BLE event after the presenter has handled
 * it.
 */
package com.quarero.newRetail.blue.digital_key;

import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;

/** The digital-key screen; it also hears the SDK's BLE events. */
public interface BluetoothDigitalKeyView extends BleEventInterface {
    void showCarData(String response);

    void setErrorCode(int errorCode);

    void openBluetooth();

    void showDialog();

    void findCarFailure();

    void connecting();

    void showLoading();

    void hideLoading();

    void showPromptDialog(String message);

    void buildSecureSessionSuccess();

    void showCarStatus(Object reply);

    void connectBleSuccess();

    void connectBleFailure();

    void show(String msg);

    void onReceiveData2Api(Object o, boolean b);
}
