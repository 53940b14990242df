/*
 * Sets a fixed face-recognition title and shows the user id passed in the userId extra.
 */
package com.quarero.newRetail.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.quarero.newRetail.R;

/** Face recognition for the user in the "userId" extra; no face SDK is part of the app. */
public class FaceIdActivity extends BaseActivity {

    @Override
    public int getLayout() {
        return R.layout.activity_face_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the userId extra is missing, the label below is followed by the text null.
        tv_title.setText("人脸识别");
        ((TextView) findViewById(R.id.tv_face_user)).setText("用户：" + getIntent().getStringExtra("userId"));
    }
}
