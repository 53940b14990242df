// Stand-in for com.bigkoo.pickerview.listener.OnTimeSelectListener of the unserved
// Android-PickerView library: the chosen time, and the clicked view.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
