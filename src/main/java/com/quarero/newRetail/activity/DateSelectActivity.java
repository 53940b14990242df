/*
 * Lets the user pick a day plus a start and an end time, and hands them back to the caller as an
 * activity result. actionStart launches it for a result with REQUEST_CODE and passes the current
 * day in the "Date" extra. Tapping the day opens TrackDateChangeActivity, whose reply arrives
 * through onActivityResult under request code 1080. Confirming a start time at once opens the
 * end-time dialog and passes it that start. Submit checks that all three fields show text, joins
 * the day text with each time to build full start and end Date values, and finishes with
 * RESULT_OK.
 */
package com.quarero.newRetail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.base.BaseRxPresenter;
import com.quarero.app.common.ui.dialog.TimeDialog;
import com.quarero.app.common.utils.ToastUtils;
import com.quarero.newRetail.R;
import com.quarero.newRetail.utils.TimeUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * 日期筛选
 */
public class DateSelectActivity extends BaseRxActivity {


    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.et_start_time)
    EditText etStartTime;
    @BindView(R.id.et_end_time)
    EditText etEndTime;
    /**
     * 初始化Dialog
     */
    private TimeDialog timeDateDialog;
    private TimeDialog timeStartDialog;
    private TimeDialog timeEndDialog;
    @BindView(R.id.btn_submit)
    Button btn_submit;

    /**
     * The chosen day. It comes from the launch intent, from the TrackDateChangeActivity reply or
     * from timeDateDialog, and is returned as it stands in the date extra.
     */
    private Date mDate;

    /**
     * Null until the matching time dialog is confirmed. The start and end fields only get text
     * together with these values, so passing the submit checks also means both are set before
     * onResult reads them.
     */
    private Calendar startDate;
    private Calendar endDate;
    /**
     * Callers launched through actionStart receive the result under this code in their own
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 1;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_date_select;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // ADJUST_PAN makes the window pan rather than resize when the soft keyboard opens.
        mImmersionBar
                .titleBar(R.id.tbar)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                )
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    protected BaseRxPresenter bindPresenter() {
        // No presenter is used, so all logic lives in this activity.
        return null;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        tvTitle.setText("筛选日期");
        // requireNonNull throws NullPointerException if the activity is started without extras.
        // actionStart always puts the Date extra, but its value may be null; in that case the day
        // stays blank and submit refuses.
        mDate = (Date) Objects.requireNonNull(getIntent().getExtras()).getSerializable("Date");
        if (mDate != null){
            tvDate.setText(""+TimeUtil.date2String(mDate));
        }
        initData();
        initListen();
    }


    public static void actionStart(Activity activity, Date date) {
        Intent intent = new Intent(activity, DateSelectActivity.class);
        intent.putExtra("Date",date);
        activity.startActivityForResult(intent,REQUEST_CODE);
    }

    private void initData() {
        // The start and end dialogs get the same two bounds, while the day dialog's first bound is
        // the current moment.
        timeDateDialog = new TimeDialog(mContext, Calendar.getInstance(), TimeUtil.getCalendarCurrentByDate(0, 23, 59), null);
        timeStartDialog = new TimeDialog(mContext, TimeUtil.getCalendarCurrentByDate(0, 0,0),TimeUtil.getCalendarCurrentByDate(0, 23, 59), null);
        timeEndDialog = new TimeDialog(mContext, TimeUtil.getCalendarCurrentByDate(0, 0,0),TimeUtil.getCalendarCurrentByDate(0, 23, 59), null);
    }


    private void initListen() {
        // Removing the key listener stops typing into the time fields, so their text only ever
        // comes from the dialog callbacks.
        etStartTime.setKeyListener(null);
        etEndTime.setKeyListener(null);

        /** 开始时间选择监听 */
        timeStartDialog.setOnAffirmClickListener(new TimeDialog.OnAffirmClickListener() {
            @Override
            public void onClickAffirm(Calendar calendar) {
                startDate = calendar;

                etStartTime.setText(TimeUtil.getDateString(startDate));
                //第二个日期的选择需要设置第一个日期的时间
                timeEndDialog.show();
                timeEndDialog.setContent("选择结束时间");
                timeEndDialog.setStartTime(startDate);
            }
        });

        /** 结束时间选择监听 */
        timeEndDialog.setOnAffirmClickListener(new TimeDialog.OnAffirmClickListener() {
            @Override
            public void onClickAffirm(Calendar calendar) {
                // endDate is kept exactly as confirmed; no comparison with startDate happens
                // anywhere in this activity.
                endDate = calendar;
                etEndTime.setText(TimeUtil.getDateString(endDate));
            }
        });

        /** 日期选择监听 */
        timeDateDialog.setOnAffirmClickListener(calendar -> {
            mDate = calendar.getTime();
            if (mDate != null){
                tvDate.setText(TimeUtil.date2String(mDate));
            }
        });


        // Each time the day dialog appears, its content and picker type are changed 100 ms later
        // by a post on tvTitle, not inside the show callback itself.
        timeDateDialog.setOnShowListener(dialog -> {
            tvTitle.postDelayed(() -> {
                timeDateDialog.setContent("");
                timeDateDialog.setTimePickerType(3);
            }, 100L);

        });
    }

    @OnClick({R.id.rl_back, R.id.tv_date, R.id.et_start_time, R.id.et_end_time, R.id.btn_submit})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_date:
                // The day is chosen in another screen. Its reply is read in onActivityResult,
                // which only reacts to request code 1080.
                TrackDateChangeActivity.actionStart(this,mDate);
                break;
            case R.id.et_start_time:
                timeStartDialog.show();
                timeStartDialog.setContent("选择开始时间");
                break;
            case R.id.et_end_time:
                timeEndDialog.show();
                timeEndDialog.setContent("选择结束时间");
                // When the end dialog is opened directly, it only receives a start time if one was
                // picked before.
                if (startDate != null){
                    timeEndDialog.setStartTime(startDate);
                }
                break;
            case R.id.btn_submit:
                //校验日期和时间是否选择完成
                if (TextUtils.isEmpty(tvDate.getText().toString().trim())){
                    ToastUtils.showShort("请选择日期!");
                    return;
                }
                if (TextUtils.isEmpty(etStartTime.getText().toString().trim())){
                    ToastUtils.showShort("请选择开始时间!");
                    return;
                }
                if (TextUtils.isEmpty(etEndTime.getText().toString().trim())){
                    ToastUtils.showShort("请选择结束时间!");
                    return;
                }
                // A parse failure is only printed, so the activity stays open and no result is
                // set.
                try {
                    onResult();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void onResult() throws ParseException {
        // The label is the day text and a space, followed by the start and end time strings joined
        // by " - ".
        String showDate  = tvDate.getText().toString().trim() + " " +TimeUtil.getDateString(startDate) + " - " + TimeUtil.getDateString(endDate);
        // Parsing with this pattern works only when the day text holds the yyyy年MM月dd日 part and
        // getDateString gives the HH:mm part. Otherwise a ParseException goes up to onViewClick.
        Date startTimeDate = TimeUtil.getDateWithTimeString(("yyyy年MM月dd日 HH:mm"), tvDate.getText().toString().trim() + " " + TimeUtil.getDateString(startDate));
        Date endTimeDate = TimeUtil.getDateWithTimeString(("yyyy年MM月dd日 HH:mm"), tvDate.getText().toString().trim() + " " + TimeUtil.getDateString(endDate));
        Intent intent = new Intent();
        intent.putExtra("date",mDate);
        intent.putExtra("startDate",startTimeDate);
        intent.putExtra("endDate",endTimeDate);
        intent.putExtra("showDate",showDate);
        // The outcome travels in the date, startDate, endDate and showDate extras.
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reply without data is ignored, and the day text is only replaced when the returned
        // date is non-null.
        if (requestCode == 1080){
            if (data != null){
                mDate = (Date) data.getSerializableExtra("date");
                if (mDate != null){
                    tvDate.setText(""+TimeUtil.date2String(mDate));
                }
            }
        }
    }
}
