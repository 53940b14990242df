/*
 * An ad screen started through actionStart. Tapping tv_2main calls nav2Home and then finishes, so
 * going back does not return to the ad.
 */
package com.quarero.newRetail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quarero.newRetail.R;

/** The advertisement screen before the home; skipping enters the home. */
public class AdvertisingActivity extends BaseActivity {

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, AdvertisingActivity.class));
    }

    @Override
    public int getLayout() {
        return R.layout.activity_advertising;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_2main).setOnClickListener(v -> {
            nav2Home();
            // Finishing after nav2Home takes this screen out of the back stack.
            finish();
        });
    }
}
