/*
 * A first-run guide started through actionStart. btn_enter calls nav2Home and finishes this
 * screen, so going back does not return to the guide.
 */
package com.quarero.newRetail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quarero.newRetail.R;

/** The first-run guide; its button enters the home. */
public class GuideActivity extends BaseActivity {

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));
    }

    @Override
    public int getLayout() {
        return R.layout.activity_guide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_enter).setOnClickListener(v -> {
            nav2Home();
            // Finishing keeps the guide out of the back stack.
            finish();
        });
    }
}
