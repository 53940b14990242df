/*
 * Wraps a CustomDialog preset for the post-registration notice: a fixed title and message, a
 * single positive button, no cancel button, and neither the back key nor outside touches can close
 * it. show stores the callback and then builds and shows a fresh dialog. Pressing the button
 * forwards to the callback's clickPositiveBtn. destroy dismisses the dialog and drops the
 * reference.
 */
package com.quarero.newRetail.dialog;

import android.content.Context;

import com.quarero.app.common.ui.dialog.ClickCallback;
import com.quarero.app.common.ui.widget.BaseDialog;
import com.quarero.app.common.ui.widget.CustomDialog;
import com.quarero.newRetail.R;

/**
 * 注册成功后，提示弹窗
 */
public class RegisterSuccessDialog {
    private Context mContext;
    private CustomDialog registerDialog;
    private ClickCallback callback;

    public RegisterSuccessDialog(Context context) {
        this.mContext = context;
    }

    /**
     * The callback is stored before the dialog is built, so the button's handler can reach it.
     */
    public void show(ClickCallback clickCallback) {
        this.callback = clickCallback;
        registerDialog = new CustomDialog(getBuilder());
        registerDialog.show();
    }

    /**
     * Clearing the reference makes a second call do nothing.
     */
    public void destroy() {
        if (registerDialog != null) {
            registerDialog.dismiss();
            registerDialog = null;
        }
    }

    public CustomDialog.Builder getBuilder() {
        return new CustomDialog.Builder(mContext)
                .setCanCeledOnTouchOutSide(false)
                .setTitle("提示")
                .setCanBack(false)
                .setHasCancel(false)
                .setMessage("注册成功，即将跳转至登录页！")
                .setRightBtnColor(R.color.blue)
                .setPositiveButton("我知道了", new CustomDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, int which) {
                        // The callback field is read at click time, so a setCallback after show
                        // redirects the click. If no callback was ever set, it is null here.
                        callback.clickPositiveBtn();
                    }
                });
    }

    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }
}
