/*
 * Shows a centered, undimmed loading dialog with either a spinner or a given image plus an
 * optional message. Both show overloads skip showing when the dialog is already up or the owning
 * Activity is finishing, and show(String) also requires AppManager to report that Activity in the
 * foreground. The context is cast to Activity, so it must be one.
 */
package com.quarero.app.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarero.app.common.R;
import com.quarero.app.common.utils.AppManager;

public class MProgressDialog extends Dialog {

    private Context mContext;

    public MProgressDialog(@NonNull Context context) {
        this(context, 0);
    }

    /**
     * The int argument is ignored; every instance uses ProgressDialogStyle.
     */
    private MProgressDialog(Context context, int i) {
        super(context, R.style.ProgressDialogStyle);
        mContext = context;
        init();
    }

    private void init() {
        setTitle("");
        setContentView(R.layout.dialog_progress);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            attributes = window.getAttributes();
            // FLAG_DIM_BEHIND is set but with a dim amount of zero, so the screen behind stays
            // unchanged.
            attributes.dimAmount = 0.0f;
            window.setAttributes(attributes);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void show(String msg) {
        if (!AppManager.isForeground(mContext,((Activity)mContext).getClass().getName()))return;
        if (!isShowing() && !((Activity) mContext).isFinishing()) {
            // Passing 0 as the image resource selects the ProgressBar spinner.
            show(0, msg);
            super.show();
        }
    }

    public void show(int loadingRes, String msg) {
        if (!isShowing()
                && !((Activity) mContext).isFinishing()) {
            setShowMessage(msg);
            setShowLoading(loadingRes);
            super.show();
        }
    }

    private void setShowMessage(String message) {
        TextView tvMessage = (TextView) findViewById(R.id.tv_message);
        // A null or empty message hides the text view.
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        }else {
            tvMessage.setVisibility(View.GONE);
        }
    }

    private void setShowLoading(int resId) {
        ImageView ivLoading = (ImageView) findViewById(R.id.iv_loading);
        ProgressBar pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
        // resId 0 shows the ProgressBar and hides the image; any other id shows the image with
        // that drawable.
        ivLoading.setVisibility(resId != 0 ? View.VISIBLE : View.GONE);
        pbLoading.setVisibility(resId == 0 ? View.VISIBLE : View.GONE);
        if (resId != 0) ivLoading.setImageResource(resId);
        else ivLoading.setImageResource(R.mipmap.ic_loading_normal);
    }

}
