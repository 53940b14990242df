/*
 * Fetches the share list with a GET to the key server and hands the parsed reply to the view.
 * Loading is shown before the request and hidden in both callbacks, so it never stays up after an
 * answer.
 */
package com.quarero.newRetail.blue.blue_auth;

import com.fennetix.common.utils.JsonUtils;
import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.base.BaseRxPresenter;
import com.quarero.newRetail.blue.Api;
import com.quarero.newRetail.blue.BlueToothOkHttpUtils;
import com.quarero.newRetail.blue.bean.BlueAuthResponse;
import com.quarero.newRetail.blue.interfaces.BlueCallBackListener;

/** Loads the keys the user shared and the keys shared to the user from the key server. */
public class BluetoothAuthPresenter extends BaseRxPresenter<BluetoothAuthView> {

    public BluetoothAuthPresenter(BluetoothAuthView view, BaseRxActivity activity) {
        super(view, activity);
    }

    /**
     * The tag goes to BlueToothOkHttpUtils with the request. Both callbacks call getView(), so the
     * view must still be attached when the answer comes.
     */
    public void requestRvData(String tag) {
        getView().showLoading();
        BlueToothOkHttpUtils.getRequest(Api.API_BLUE_HEAD_URL + "public/digitalKey/shareList", new BlueCallBackListener() {
            @Override
            public void onFailure(String error) {
                getView().hideLoading();
                getView().show(error);
            }

            @Override
            public void onSuccess(String response) {
                getView().hideLoading();
                // The body is parsed into BlueAuthResponse on the callback's thread before it
                // reaches the view.
                getView().resData(JsonUtils.fromJson(response, BlueAuthResponse.class));
            }
        }, tag);
    }
}
