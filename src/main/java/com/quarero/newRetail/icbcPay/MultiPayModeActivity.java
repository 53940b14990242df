/*
 * A BaseActivity whose layout is only the shared title-bar include, so the screen shows nothing
 * else.
 */
package com.quarero.newRetail.icbcPay;

import com.quarero.newRetail.R;
import com.quarero.newRetail.activity.BaseActivity;

/** The payment-mode screen; the home closes it through AppManager once an order is paid. */
public class MultiPayModeActivity extends BaseActivity {
    @Override
    public int getLayout() {
        return R.layout.include_title;
    }
}
