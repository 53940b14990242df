/*
 * Supplies the register layout and sets the screen title; nothing else is set up here.
 */
package com.quarero.newRetail.activity;

import android.os.Bundle;

import com.quarero.newRetail.R;

/** The sign-up screen opened from the login screen. */
public class RegisterActivity extends BaseActivity {

    @Override
    public int getLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the base class's setup comes first.
        setTitleName("注册");
    }
}
