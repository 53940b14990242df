/*
 * The calls of BluetoothAuthDetailPresenter: loading around each operation, show for messages,
 * revokeSuccess, then onFinish.
 */
package com.quarero.newRetail.blue.blue_auth_detail;

/** One shared key: share, view or revoke. */
public interface BluetoothAuthDetailView {
    void onReceiveData2Api(Object data, boolean isSuccess);

    void revokeSuccess(String msg);

    void show(String msg);

    void onFinish();

    void showLoading();

    void hideLoading();
}
