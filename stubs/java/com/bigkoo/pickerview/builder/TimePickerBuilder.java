// Stand-in for com.bigkoo.pickerview.builder.TimePickerBuilder of the unserved Android-PickerView
// library: the settings of a TimePickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    private String submitText = "确定";
    private boolean[] type = {true, true, true, false, false, false};

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setSubmitText(String text) {
        submitText = text;
        return this;
    }

    /** Which of year, month, day, hour, minute and second can be picked. */
    public TimePickerBuilder setType(boolean[] fields) {
        type = fields.clone();
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, submitText, type);
    }
}
