/*
 * A Handler bound to the main looper, so messages sent from any thread show or dismiss the
 * MProgressDialog on the main thread. setShowMessage stores the key and text used by the next
 * show. The dialog is created on the first show and reused after that. A cancel by the user is
 * passed on to the ProgressCancelListener.
 */
package com.quarero.app.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quarero.app.common.listener.ProgressCancelListener;
import com.quarero.app.common.ui.dialog.MProgressDialog;

/**
 * Shows (message 1) and dismisses (message 2) the loading dialog on the main thread.
 */
public class ProgressDialogHandler extends Handler {
    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    private final Context context;
    private final ProgressCancelListener cancelListener;
    private final boolean cancelable;
    private MProgressDialog dialog;
    /**
     * Passed, together with message, to MProgressDialog.show on each show.
     */
    private int key;
    private String message;

    public ProgressDialogHandler(Context context, ProgressCancelListener cancelListener, boolean cancelable) {
        // Binding to the main looper is what lets background threads post these messages.
        super(Looper.getMainLooper());
        this.context = context;
        this.cancelListener = cancelListener;
        this.cancelable = cancelable;
    }

    public void setShowMessage(int key, String message) {
        this.key = key;
        this.message = message;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == SHOW_PROGRESS_DIALOG) {
            // Created on the first show, so cancelable and the listener are applied once.
            if (dialog == null) {
                dialog = new MProgressDialog(context);
                dialog.setCancelable(cancelable);
                dialog.setOnCancelListener(d -> cancelListener.onCancelProgress());
            }
            dialog.show(key, message);
        } else if (msg.what == DISMISS_PROGRESS_DIALOG && dialog != null) {
            dialog.dismiss();
        }
    }
}
