/*
 * Supplies the splash layout to BaseActivity and starts queryAds as soon as the screen is created;
 * nothing here itself decides which screen comes next.
 */
package com.quarero.newRetail.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quarero.newRetail.R;

/**
 * The launcher screen: it shows while the start-up advertisement is asked for, then hands on to
 * the advertisement or the home (queryAds).
 */
@Route(name = "启动页", path = "/app/SplashActivity")
public class SplashActivity extends BaseActivity {

    @Override
    public int getLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the base screen's setup is done before the query starts.
        queryAds();
    }
}
