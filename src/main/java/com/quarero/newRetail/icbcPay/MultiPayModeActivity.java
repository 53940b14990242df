package com.quarero.newRetail.icbcPay;

import android.app.Activity;

/** The payment-mode screen; the home closes it once an order is paid. */
public class MultiPayModeActivity extends Activity {
}
