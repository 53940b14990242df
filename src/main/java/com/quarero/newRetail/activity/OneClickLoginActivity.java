/*
 * Shows the one-click login layout, calls ScreenUtil.setScreenShot with true for this activity
 * after super.onCreate, and reads the stored oneKeyLoginToken preference through SPUtil.
 */
package com.quarero.newRetail.activity;

import android.os.Bundle;

import com.quarero.app.common.utils.ScreenUtil;
import com.quarero.newRetail.R;
import com.quarero.newRetail.utils.SPUtil;

/**
 * 一键登录
 */
public class OneClickLoginActivity extends BaseActivity {


    @Override
    public int getLayout() {
        return R.layout.activity_one_click_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setScreenShot(this, true);
        SPUtil.getString("oneKeyLoginToken", "");

    }

}
