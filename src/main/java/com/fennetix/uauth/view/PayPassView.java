package com.fennetix.uauth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The six-digit PIN pad of the password dialog. Only what the dialog calls is here; the keys
 * themselves (app.auth.paypass) belong to the password authenticator's issue.
 */
public class PayPassView extends LinearLayout {
    public OnPayClickListener mPayClickListener;
    public String hintText;

    public PayPassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPayClickListener(OnPayClickListener listener) {
        this.mPayClickListener = listener;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public interface OnPayClickListener {
        void onCancel();

        void onPasswordEntered(String password);
    }
}
