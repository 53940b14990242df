/*
 * Shows an AdsBean's image as the background of a layout, then leaves for MainActivity in one of
 * three ways. These are the skip button, a tap on the image, or the end of a five-second
 * countdown. Only the image tap also passes the AdsBean on to MainActivity. Each way out finishes
 * this activity, and onDestroy cancels the countdown.
 */
package com.quarero.newRetail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quarero.newRetail.R;
import com.quarero.newRetail.jsinteraction.Android2Js;
import com.quarero.newRetail.model.AdsBean;

public class TurnOnAdsActivity extends BaseActivity {


    private AdsBean adsBean;
    private LinearLayout ll_ads_img;
    private android.widget.Button btn_ads_close;
    private Android2Js mAndroid2Js;
    private CountDownTimer countDownTimer;

    /**
     * 打开页面,传递广告内容
     *
     * @param context
     * @param adsBean
     */
    public static void actionStart(Context context, AdsBean adsBean) {
        Intent intent = new Intent(context, TurnOnAdsActivity.class);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {//在Service Receiver中context为Application
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("adsBean", adsBean);
        context.startActivity(intent);
    }

    @Override
    public int getLayout() {
        return R.layout.turn_on_ads_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The AdsBean is read back as a Serializable extra under the same key that actionStart
        // wrote.
        adsBean = (AdsBean) getIntent().getSerializableExtra("adsBean");

        ll_ads_img = findViewById(R.id.ll_ads_img);
        btn_ads_close = findViewById(R.id.btn_ads_close);

        // 加载背景图片
        Glide.with(this).load(adsBean.getImgUrl()).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                ll_ads_img.setBackground(resource);

            }
        });

        //设置关闭按钮事件
        btn_ads_close.setOnClickListener(view -> {
            Intent intent = new Intent(TurnOnAdsActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        });

        // 倒计时
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_ads_close.setText("跳过  " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent(TurnOnAdsActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The image click listener is set in onStart, so it is attached again on every restart. It
        // is the only way out that forwards the AdsBean.
        ll_ads_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TurnOnAdsActivity.this, MainActivity.class);
                intent.putExtra("adsBean", adsBean);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closing or tapping already opened the home: the countdown must not open it again.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
