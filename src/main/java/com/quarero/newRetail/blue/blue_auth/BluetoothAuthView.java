/*
 * The calls BluetoothAuthPresenter makes: loading shown and hidden around the request, then
 * resData or show with the error.
 */
package com.quarero.newRetail.blue.blue_auth;

import com.quarero.newRetail.blue.bean.BlueAuthResponse;

/** The sharing list. */
public interface BluetoothAuthView {
    void onReceiveData2Api(Object apiTag, boolean needLogin);

    void resData(BlueAuthResponse listBeans);

    void show(String message);

    void showLoading();

    void hideLoading();
}
