/*
 * The entry screen for face registration. The button requests the audio, storage, internet and
 * camera permissions through PermissionsUtils. When all are granted, it starts FaceIdActivity with
 * the userId from this screen's own intent and finishes. A refusal only shows a toast and leaves
 * the screen open for another try.
 */
package com.quarero.newRetail.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quarero.newRetail.R;
import com.quarero.newRetail.utils.PermissionsUtils;

public class PreFaceIdActivity extends AppCompatActivity {
    Button faceIdreg;
    String userId;
    /**
     * userId is read when the callback runs, after a button tap, by which time init has already
     * set it from the launching intent.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            Intent intent =new Intent(PreFaceIdActivity.this, FaceIdActivity.class);
            intent.putExtra("userId",userId);
            startActivity(intent);
            finish();
        }

        @Override
        public void forbitPermissons() {
            Toast.makeText(PreFaceIdActivity.this, "您必须通过权限进行人脸识别", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_face_id);
        init();
        faceIdreg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 9 only the unsupported-version toast appears; otherwise the permission
                // check runs.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
                    String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.INTERNET,Manifest.permission.CAMERA};
                    PermissionsUtils.getInstance().chekPermissions(PreFaceIdActivity.this, permissions, permissionsResult);

                }else {
                    Toast.makeText(PreFaceIdActivity.this, "您的手机版本不支持人脸识别", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void init(){
        faceIdreg = (Button)findViewById(R.id.faceIdreg);
        // Null if the launching intent has no "userId" extra, and in that case it is passed on to
        // FaceIdActivity as null.
        userId = getIntent().getStringExtra("userId");

    }

}
