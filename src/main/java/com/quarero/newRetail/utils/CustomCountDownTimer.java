/*
 * Shows the remaining whole seconds on the given TextView at each tick and restores the get-code
 * text at the end.
 */
package com.quarero.newRetail.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/** Counts down on the get-code button, which stays disabled until the end. */
public class CustomCountDownTimer extends CountDownTimer {
    private final TextView view;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval, TextView view, Context context) {
        super(millisInFuture, countDownInterval);
        this.view = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        // Seconds are floored, so 59,900 ms left shows 59.
        view.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        view.setText("获取验证码");
    }
}
