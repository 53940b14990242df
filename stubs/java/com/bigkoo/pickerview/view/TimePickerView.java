// Stand-in for com.bigkoo.pickerview.view.TimePickerView of the unserved Android-PickerView
// library: a plain dialog with a NumberPicker for each field the type enables (year, month, day,
// hour, minute, second). It starts at the last submitted time, first the current minute, and
// submit reports the picked time.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};
    private static final int[][] RANGES = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};

    private final Context context;
    private final OnTimeSelectListener listener;
    private final String submitText;
    private final boolean[] type;
    private final Calendar selected = Calendar.getInstance();

    public TimePickerView(Context context, OnTimeSelectListener listener, String submitText,
            boolean[] type) {
        this.context = context;
        this.listener = listener;
        this.submitText = submitText;
        this.type = type;
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
    }

    public void show() {
        LinearLayout row = new LinearLayout(context);
        NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            if (i >= type.length || !type[i]) {
                continue;
            }
            NumberPicker picker = new NumberPicker(context);
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            picker.setMinValue(RANGES[i][0]);
            picker.setMaxValue(RANGES[i][1]);
            String unit = UNITS[i];
            picker.setFormatter(value -> value + unit);
            picker.setValue(valueOf(selected, i));
            pickers[i] = picker;
            row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        NumberPicker.OnValueChangeListener monthLength = (picker, oldValue, newValue) -> limitDay(pickers);
        for (int i = 0; i < 2; i++) {
            if (pickers[i] != null) {
                pickers[i].setOnValueChangedListener(monthLength);
            }
        }
        limitDay(pickers);
        new AlertDialog.Builder(context)
                .setView(row)
                .setPositiveButton(submitText, (d, which) -> {
                    read(pickers, selected);
                    // Here v is the dialog's submit button, unlike the library, which passes the
                    // view last given to show(View), or null when only show() has been called.
                    listener.onTimeSelect(selected.getTime(), ((AlertDialog) d).getButton(which));
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** The day picker ends at the picked month's last day. */
    private void limitDay(NumberPicker[] pickers) {
        if (pickers[2] == null) {
            return;
        }
        Calendar month = (Calendar) selected.clone();
        read(new NumberPicker[]{pickers[0], pickers[1]}, month);
        pickers[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** Sets the picked fields; the day is set last, within the picked month. */
    private static void read(NumberPicker[] pickers, Calendar into) {
        int day = pickers.length > 2 && pickers[2] != null ? pickers[2].getValue()
                : into.get(Calendar.DAY_OF_MONTH);
        into.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < pickers.length; i++) {
            if (pickers[i] != null && i != 2) {
                into.set(FIELDS[i], i == 1 ? pickers[i].getValue() - 1 : pickers[i].getValue());
            }
        }
        into.set(Calendar.DAY_OF_MONTH, Math.min(day, into.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    private static int valueOf(Calendar calendar, int index) {
        int value = calendar.get(FIELDS[index]);
        return FIELDS[index] == Calendar.MONTH ? value + 1 : value;
    }
}
