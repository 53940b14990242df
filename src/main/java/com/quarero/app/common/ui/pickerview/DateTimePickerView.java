/*
 * Builds a row of two numeric EditText fields with a colon between them. The setters clamp a
 * Calendar into the optional start and end range, keep it as selected, and write its hour and
 * minute into the fields. getSelectedDate reads the fields back onto the date of selected and
 * clamps again. The fields can be edited freely, so each value is first bounded on its own and the
 * whole result is then bounded to the range.
 */
package com.quarero.app.common.ui.pickerview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.app.common.R;

import java.util.Calendar;

/**
 * Picks a time of day as hour and minute fields, kept between a start and an end. Type 3 picks
 * the day alone and hides the fields.
 */
public class DateTimePickerView extends LinearLayout {
    private final EditText hour;
    private final EditText minute;
    private Calendar start;
    private Calendar end;
    /**
     * Defaults to now, so calling setStartDate or setEndDate before setSelectedDate clamps and
     * shows the current time.
     */
    private Calendar selected = Calendar.getInstance();

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Children are added in the order hour, colon, minute, which is the order they appear in
        // this row.
        hour = field(R.id.picker_hour);
        TextView colon = new TextView(context);
        colon.setText(":");
        addView(colon);
        minute = field(R.id.picker_minute);
    }

    private EditText field(int id) {
        EditText field = new EditText(getContext());
        field.setId(id);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Two ems wide, enough for two digits.
        field.setEms(2);
        addView(field);
        return field;
    }

    public void setStartDate(Calendar start) {
        this.start = start;
        // Showing again clamps the current selection against the new bound at once.
        show(selected);
    }

    public void setEndDate(Calendar end) {
        this.end = end;
        show(selected);
    }

    public void setSelectedDate(Calendar calendar) {
        show(calendar);
    }

    public void setType(int type) {
        // Type 3 hides every child, the colon included; any other type shows them all.
        int visibility = type == 3 ? GONE : VISIBLE;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }

    /** The day of the selection at the hour and minute in the fields, kept within start and end. */
    public Calendar getSelectedDate() {
        Calendar picked = (Calendar) selected.clone();
        // Text above the maximum is cut to it: typing 75 in the minute field gives 59.
        picked.set(Calendar.HOUR_OF_DAY, number(hour, 23));
        picked.set(Calendar.MINUTE, number(minute, 59));
        picked.set(Calendar.SECOND, 0);
        picked.set(Calendar.MILLISECOND, 0);
        // Clamping can replace the whole result with a copy of the bound, including that bound's
        // seconds.
        return clamp(picked);
    }

    private static int number(EditText field, int max) {
        try {
            // Empty or non-numeric text, and numbers beyond int, throw NumberFormatException and
            // read as 0; negative values are raised to 0.
            return Math.max(0, Math.min(max, Integer.parseInt(field.getText().toString().trim())));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Calendar clamp(Calendar calendar) {
        // Works on a copy, so the caller's Calendar is never changed; a null bound sets no limit.
        Calendar c = (Calendar) calendar.clone();
        if (start != null && c.before(start)) {
            c = (Calendar) start.clone();
        }
        if (end != null && c.after(end)) {
            c = (Calendar) end.clone();
        }
        return c;
    }

    private void show(Calendar calendar) {
        // The values are padded to two digits, so 9:05 shows as 09 and 05.
        selected = clamp(calendar);
        hour.setText(String.format("%02d", selected.get(Calendar.HOUR_OF_DAY)));
        minute.setText(String.format("%02d", selected.get(Calendar.MINUTE)));
    }
}
