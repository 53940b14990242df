// Stand-in for com.bigkoo.pickerview.listener.OnOptionsSelectListener of the unserved
// Android-PickerView library: the chosen option's index in each column, and the clicked view.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
