/*
 * Shares and revokes keys in two hops: the SDK helper first signs the operation, then Signed posts
 * the signed value with the operation's fields to the key server. Each public method only shows
 * loading and builds a Signed from a body builder, a server path and an outcome text. Signed owns
 * every later step, and it hides loading on all three ends: SDK failure, HTTP failure and HTTP
 * success.
 */
package com.quarero.newRetail.blue.blue_auth_detail;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.base.BaseRxPresenter;
import com.quarero.newRetail.blue.Api;
import com.quarero.newRetail.blue.BlueControlHelpUtils;
import com.quarero.newRetail.blue.BlueToothOkHttpUtils;
import com.quarero.newRetail.blue.interfaces.BlueBackValueListener;
import com.quarero.newRetail.blue.interfaces.BlueCallBackListener;
import com.quarero.newRetail.utils.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares a key and revokes one: the SDK signs the request with the user's credential, then the
 * signed request goes to the key server.
 */
public class BluetoothAuthDetailPresenter extends BaseRxPresenter<BluetoothAuthDetailView> {

    public BluetoothAuthDetailPresenter(BluetoothAuthDetailView view, BaseRxActivity activity) {
        super(view, activity);
    }

    /**
     * start and end go into the body unchanged as startTime and endTime, in the unit the SDK call
     * received.
     */
    public void shareData(String vin, long start, long end, String phone, String tag) {
        getView().showLoading();
        // The lambda runs only after signing succeeds, so the body carries the signed value with
        // the same vin, phone and times the SDK signed.
        BlueControlHelpUtils.getInstance().shareDkSdk(vin, start, end, phone, new Signed(tag, signed -> {
            Map<String, Object> body = new HashMap<>();
            body.put("vin", vin);
            body.put("phone", phone);
            body.put("startTime", start);
            body.put("endTime", end);
            body.put("shareData", signed);
            return body;
        }, "public/digitalKey/share", "授权成功"));
    }

    public void revokeData(String uuid, String tag) {
        getView().showLoading();
        // The null text is what makes Signed call revokeSuccess instead of showing a text and
        // closing the screen.
        BlueControlHelpUtils.getInstance().revokeDKSdk(uuid, new Signed(tag, signed -> {
            Map<String, Object> body = new HashMap<>();
            body.put("uuid", uuid);
            body.put("revokeData", signed);
            return body;
        }, "public/digitalKey/revoke", null));
    }

    /**
     * Builds the request body from the SDK's signed value; each operation supplies its own.
     */
    private interface Body {
        Map<String, Object> of(Object signed);
    }

    /** Uploads what the SDK signed; a share then closes the screen, a revoke reports success. */
    private class Signed implements BlueBackValueListener {
        private final String tag;
        private final Body body;
        private final String path;
        /**
         * The text shown after a successful share; null marks a revoke.
         */
        private final String sharedText;

        Signed(String tag, Body body, String path, String sharedText) {
            this.tag = tag;
            this.body = body;
            this.path = path;
            this.sharedText = sharedText;
        }

        @Override
        public void onSuccess(Object signed) {
            BlueToothOkHttpUtils.postRequest(Api.API_BLUE_HEAD_URL + path, body.of(signed), new BlueCallBackListener() {
                @Override
                public void onFailure(String error) {
                    getView().hideLoading();
                    getView().show(error);
                }

                @Override
                public void onSuccess(String response) {
                    getView().hideLoading();
                    if (sharedText == null) {
                        getView().revokeSuccess("已收回授权");
                    } else {
                        getView().show(sharedText);
                        // Only the screen close is posted to the UI thread; the other view calls
                        // run on whichever thread delivers the HTTP callback.
                        ThreadUtil.runOnUIThread(() -> getView().onFinish());
                    }
                }
            }, tag);
        }

        @Override
        public void onFailure(KPPException e) {
            getView().hideLoading();
            // When signing fails, no request is sent and the SDK's description is shown.
            getView().show(e.getDescription());
        }
    }
}
