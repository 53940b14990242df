// Stand-in for com.bigkoo.pickerview.view.OptionsPickerView of the unserved Android-PickerView
// library: a plain dialog with one NumberPicker over the options' texts. Submit reports the
// chosen index; with no options there is nothing to submit.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final int cancelColor;
    private final int submitColor;
    private final boolean outSideCancelable;
    private final List<String> options = new ArrayList<>();
    private NumberPicker picker;
    private AlertDialog dialog;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int cancelColor,
            int submitColor, boolean outSideCancelable) {
        this.context = context;
        this.listener = listener;
        this.cancelColor = cancelColor;
        this.submitColor = submitColor;
        this.outSideCancelable = outSideCancelable;
    }

    /** The options, shown by their toString; the dialog follows if it is showing. */
    public void setPicker(List<?> items) {
        // Each item shows by String.valueOf, whereas the library shows getPickerViewText for items
        // that implement IPickerViewData.
        options.clear();
        for (Object item : items) {
            options.add(String.valueOf(item));
        }
        if (picker != null) {
            fill();
        }
    }

    public void show() {
        picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // With a single column, options2 and options3 are always reported as 0, unlike the
        // library's linked second and third columns.
        dialog = new AlertDialog.Builder(context)
                .setView(picker)
                .setPositiveButton("确定", (d, which) -> listener.onOptionsSelect(picker.getValue(), 0, 0,
                        ((AlertDialog) d).getButton(which)))
                .setNegativeButton("取消", null)
                .create();
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelColor);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(submitColor);
        fill();
    }

    private void fill() {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(options.size() - 1, 0));
        picker.setDisplayedValues(options.isEmpty() ? new String[]{"—"} : options.toArray(new String[0]));
        if (dialog != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!options.isEmpty());
        }
    }
}
