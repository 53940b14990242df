/*
 * Shows a dialog telling the user their login has expired, with touch-outside and back both
 * disabled, and reports the confirm button through a ClickCallback. destroy dismisses and forgets
 * the current dialog, leaving the object ready for another show.
 */
package com.quarero.app.common.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quarero.app.common.ui.widget.BaseDialog;
import com.quarero.app.common.ui.widget.CustomDialog;

public class ReLoginDialog {
    private CustomDialog logoutDialog;
    private Context mContext;
    private ClickCallback callback;

    public ReLoginDialog(Context context){
        this.mContext = context;
    }

    /**
     * Each call builds a new dialog, and a previous one is not dismissed first. Called from an
     * HTTP callback's thread, it builds and shows the dialog on the main thread.
     */
    public void show(ClickCallback clickCallback){
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> show(clickCallback));
            return;
        }
        // The positive-button lambda reads this field at click time, not when built, so a later
        // setCallback changes what confirm runs.
        this.callback = clickCallback;
        logoutDialog = new CustomDialog(getBuilder());
        logoutDialog.setDialogSizeRatio(0,0.25);
        logoutDialog.show();
    }

    public void destroy(){
        // A second call finds null and does nothing.
        if(logoutDialog != null){
            logoutDialog.dismiss();
            logoutDialog = null;
        }
    }

    public CustomDialog.Builder getBuilder(){
        return new CustomDialog.Builder(mContext)
                .setCanCeledOnTouchOutSide(false)
                .setShowTitle(false)
                .setCanBack(false)
                .setHasCancel(false)
                .setMessage("您的登录信息已过期\n或账号在其他手机上被登录，请重新登录！")
                .setNegativeButton("取消")
                .setPositiveButton("确定", (dialogInterface, which) -> callback.clickPositiveBtn());
    }


    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }
}
