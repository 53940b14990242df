/*
 * Lists the last thirty days, newest first, and returns the tapped one to the caller. The dates
 * and their display strings are built together in onInit, and the list position picks from both.
 */
package com.quarero.newRetail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.base.BaseRxPresenter;
import com.quarero.newRetail.R;
import com.quarero.newRetail.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Picks the day of a track, today or one of the 29 before; answers request 1080 with "date". */
public class TrackDateChangeActivity extends BaseRxActivity {
    private static final int REQUEST_CODE = 1080;
    /**
     * Thirty entries at offsets 0 to 29, so position 0 is today and position 29 is the oldest day.
     */
    private static final int DAYS = 30;

    public static void actionStart(Activity activity, Date date) {
        activity.startActivityForResult(new Intent(activity, TrackDateChangeActivity.class).putExtra("date", date), REQUEST_CODE);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_track_date_change;
    }

    @Override
    protected BaseRxPresenter bindPresenter() {
        // No presenter; the list is built locally.
        return null;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_title)).setText("选择日期");
        findViewById(R.id.rl_back).setOnClickListener(v -> finish());
        // Parallel lists: names[i] is what the user sees for days[i], so both must be filled in
        // the same order.
        List<Date> days = new ArrayList<>(DAYS);
        List<String> names = new ArrayList<>(DAYS);
        for (int i = 0; i < DAYS; i++) {
            Date day = TimeUtil.getCalendarCurrentByDate(-i, 0, 0).getTime();
            days.add(day);
            names.add(TimeUtil.date2String(day));
        }
        ListView list = findViewById(R.id.lv_dates);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The returned Date is the one built for that row, not parsed back from its text.
            setResult(RESULT_OK, new Intent().putExtra("date", days.get(position)));
            finish();
        });
    }
}
