/*
 * Drives the digital-key SDK for one screen. Every path goes through startBle, which initialises
 * and starts BLE once per presenter and only then runs the pending step, so connectBle may be
 * called before BLE is up. The SDK's BLE events normally go to events, which updates the view from
 * the link state and then forwards the raw event. Another handler can take the events during
 * activation, and setBleEvent hands them back. Commands go through operateCar, whose reply is
 * routed by its status flag.
 */
package com.quarero.newRetail.blue.digital_key;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.base.BaseRxPresenter;
import com.quarero.newRetail.blue.BlueControlHelpUtils;
import com.quarero.newRetail.blue.bean.BluetoothOperation;
import com.quarero.newRetail.blue.interfaces.BlueBackValueListener;
import com.quarero.newRetail.blue.interfaces.BlueSdkListener;
import com.quarero.newRetail.utils.ThreadUtil;

import timber.log.Timber;

/**
 * Drives the SDK for the key screen: BLE start, the connection to one car and its secure session,
 * and the car commands. SDK answers reach the view on the main thread.
 */
public class BluetoothDigitalKeyPresent extends BaseRxPresenter<BluetoothDigitalKeyView> {
    /** True while the car is connected or being reconnected. */
    boolean isConnected;
    private boolean bleStarted;

    public BluetoothDigitalKeyPresent(BluetoothDigitalKeyView view, BaseRxActivity activity) {
        super(view, activity);
    }

    /** Bluetooth is on: BLE starts unless it has (startBle itself reports BLE_ON). */
    public void init() {
        startBle(null, null);
    }

    /** Connects the car; the screen hears the link through this presenter. */
    public void connectBle(String vin, String tag) {
        // Passing events itself selects the branch in the overload that registers it without an
        // extra wrap.
        connectBle(vin, tag, events);
    }

    /** Connects the car, the SDK's BLE events going to the given handler on the main thread. */
    public void connectBle(String vin, String tag, BleEventInterface handler) {
        // A foreign handler is wrapped so that its onBleEvent also runs on the UI thread; events
        // is registered as it is because it already posts to the UI thread itself.
        BlueControlHelpUtils.getInstance().setBleEventImplSdk(handler == events ? events
                : (id, state, e) -> ThreadUtil.runOnUIThread(() -> handler.onBleEvent(id, state, e)));
        // The connect waits in startBle until BLE is up; on the first start a non-null vin also
        // registers instruction forwarding for that car.
        startBle(vin, () -> BlueControlHelpUtils.getInstance().connectCarSdk(vin, quiet));
    }

    /** The activation is done: this presenter hears the link again and the car's status is read. */
    public void setBleEvent() {
        BlueControlHelpUtils.getInstance().setBleEventImplSdk(events);
        // When a secure session is already up, the view gets the same two calls events makes on
        // BUILD_SECURE_SESSION_SUCCESS, without the instruction-list update.
        if (KPPManager.getInstance().getSecureSession()) {
            getView().connectBleSuccess();
            getView().buildSecureSessionSuccess();
        }
    }

    /** Sends a command; a status read goes to the car page, anything else to the result text. */
    public void operateCar(byte[] order, boolean status) {
        // Both callbacks take their success and failure texts from this operation.
        BluetoothOperation operation = BluetoothOperation.getOperation(order);
        getView().showLoading();
        BlueControlHelpUtils.getInstance().operateCarSdk(order, new BlueBackValueListener() {
            @Override
            public void onSuccess(Object reply) {
                ThreadUtil.runOnUIThread(() -> {
                    getView().hideLoading();
                    byte[] answer = (byte[]) reply;
                    // With status true, the whole reply goes to the car page. Otherwise only the
                    // last byte counts: a reply ending in 0 shows the operation's success text,
                    // and any other last byte shows its failure text.
                    if (status) {
                        getView().showCarStatus(reply);
                    } else {
                        // The car's answer ends in its result: 0 done.
                        getView().show(answer[answer.length - 1] == 0 ? operation.getOperationSuccess() : operation.getOperationFailed());
                    }
                });
            }

            @Override
            public void onFailure(KPPException e) {
                ThreadUtil.runOnUIThread(() -> {
                    getView().hideLoading();
                    // The SDK's error code reaches the view first; a failed find-car also calls
                    // findCarFailure before the failure text.
                    getView().setErrorCode(e.getCode());
                    if (operation == BluetoothOperation.FIND_CAR) {
                        getView().findCarFailure();
                    }
                    getView().show(operation.getOperationFailed());
                });
            }
        });
    }

    /** Starts BLE once per screen, registering the pending-instruction forwarding for the car. */
    private void startBle(String vin, Runnable then) {
        // Once BLE has started, the step runs at once and vin is ignored, so forwarding stays
        // registered for the car of the first start.
        if (bleStarted) {
            if (then != null) {
                then.run();
            }
            return;
        }
        BlueControlHelpUtils helper = BlueControlHelpUtils.getInstance();
        helper.initBleSdk(new BlueSdkListener() {
            @Override
            public void onSuccess() {
                // Set only here, so after an init failure the next call runs init again.
                bleStarted = true;
                helper.startBleSdk(quiet);
                if (vin != null) {
                    // Forwarding is registered with the activity and its class name.
                    helper.setForwardInstructionImplSdk(vin, quiet, mActivity.getLocalClassName(), mActivity);
                }
                if (then != null) {
                    then.run();
                }
            }

            @Override
            public void onFailure(KPPException e) {
                // Only init failures reach the user; failures of start, connect and forwarding go
                // to quiet.
                ThreadUtil.runOnUIThread(() -> getView().show(e.getDescription()));
            }
        });
    }

    /**
     * Used where nothing on screen depends on the outcome; failures are only logged.
     */
    private final BlueSdkListener quiet = new BlueSdkListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(KPPException e) {
            Timber.i("digital key: " + e.getDescription());
        }
    };

    /** The link as this presenter hears it; the screen gets every event too. */
    private final BleEventInterface events = (vin, state, e) -> ThreadUtil.runOnUIThread(() -> {
        // Each state first updates the view; then the raw event always goes to onBleEvent,
        // whatever the state.
        switch (state) {
            case CONNECTING:
                getView().connecting();
                break;
            case BUILD_SECURE_SESSION_SUCCESS:
                getView().connectBleSuccess();
                // The instruction list is refreshed each time a secure session is built, between
                // the two success calls.
                BlueControlHelpUtils.getInstance().updateInstructionListSdk(quiet);
                getView().buildSecureSessionSuccess();
                break;
            case NOT_FOUND:
            case CONNECT_FAIL:
            case BUILD_SECURE_SESSION_FAILURE:
                getView().connectBleFailure();
                break;
            default:
                break;
        }
        getView().onBleEvent(vin, state, e);
    });
}
