/*
 * Presents a DateTimePickerView in a full-width dialog pinned to the screen bottom, bounded by
 * start and end calendars. The constructor only stores those calendars; onCreate inflates the
 * layout, finds the views, wires the buttons and then hands bounds and initial selection to the
 * picker. setContent, setStartTime, setEndDate and setTimePickerType use views found in onCreate,
 * so they only work once the dialog has been created. Confirm passes the picker's selected date to
 * the listener and dismisses; cancel only dismisses.
 */
package com.quarero.app.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quarero.app.common.R;
import com.quarero.app.common.ui.pickerview.DateTimePickerView;

import java.util.Calendar;

/**
 * 时间选择器。
 */
public class TimeDialog extends Dialog {

    private TextView mTvCancel;
    private TextView mTvTitle;
    private TextView mTvNestStep;

    private DateTimePickerView mDatePickerView;
    private Calendar dateStart;
    private Calendar dateEnd;
    private OnAffirmClickListener onAffirmClickListener;
    private Calendar currentCalendar;

    public TimeDialog(@NonNull Context context, Calendar start, Calendar end,Calendar calendar) {
        super(context, R.style.TimeDialog);
        this.dateStart = start;
        this.dateEnd = end;
        this.currentCalendar = calendar;
    }

    public void setContent(String str) {
        mTvTitle.setText(str);
    }

    public void setStartTime(Calendar calendar) {
        mDatePickerView.setStartDate(calendar);
    }

    public void setEndDate(Calendar calendar) {
        mDatePickerView.setEndDate(calendar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the decor padding lets the MATCH_PARENT width set below reach the window edges.
        getWindow().getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
        setContentView(R.layout.dialog_time);

        // Views must be found before listeners and data use them.
        initView();
        initListen();
        initData();
    }

    private void initView() {
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvNestStep = (TextView) findViewById(R.id.tv_nest_step);
        mDatePickerView = (DateTimePickerView) findViewById(R.id.datePickerView);
    }

    private void initListen() {
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mTvNestStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, confirm does nothing and the dialog stays open.
                if (onAffirmClickListener == null) return;
                onAffirmClickListener.onClickAffirm(mDatePickerView.getSelectedDate());
                dismiss();
            }
        });
    }

    private void initData() {
        mDatePickerView.setStartDate(dateStart);
        // With no current calendar the picker starts on the present moment.
        if (currentCalendar == null){
            mDatePickerView.setSelectedDate(Calendar.getInstance());
        }else {
            mDatePickerView.setSelectedDate(currentCalendar);
        }
        mDatePickerView.setEndDate(dateEnd);

    }

    public void setOnAffirmClickListener(OnAffirmClickListener listener) {
        onAffirmClickListener = listener;
    }

    public interface OnAffirmClickListener {
        void onClickAffirm(Calendar calendar);
    }

    private boolean isToday(Calendar calendar) {
        Calendar now = Calendar.getInstance();
        // Compares year and day of year, so any time on the current date counts.
        return now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     *  将日历的分钟对齐到 5 分钟间隔
     */
    private Calendar adjustMinutesToInterval(Calendar calendar,boolean next) {
        // next true rounds down and false rounds up: minute 23 has remainder 3, giving 20 or 25.
        // Minute 57 rounded up sets 60, which a lenient Calendar rolls into the next hour. The
        // passed calendar is changed and returned.
        int minute = calendar.get(Calendar.MINUTE);
        if (minute % 5 != 0) {
            calendar.set(Calendar.MINUTE, minute - minute % 5 + (next ? 0 : 5));
        }
        return calendar;
    }

    public void setTimePickerType(int type){
        // Only types 0 to 3 reach the picker; any other value is ignored.
        switch (type){
            case 0 :
            case 1 :
            case 2 :
            case 3:
                mDatePickerView.setType(type);
                break;
            default:
                break;
        }
    }


}
