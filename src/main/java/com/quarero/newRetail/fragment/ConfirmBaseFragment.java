/*
 * First step of a four-step form held by ConfirmActivity. It shows the saved name, and Next saves
 * it and switches the activity to step index 1. ConfirmInfo is read through the activity on each
 * use, so the fragment must be attached to a ConfirmActivity.
 */
package com.quarero.newRetail.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quarero.newRetail.R;
import com.quarero.newRetail.activity.ConfirmActivity;
import com.quarero.newRetail.model.ConfirmInfo;

/** Certification step 1 of 4: 姓名. */
public class ConfirmBaseFragment extends BaseFragment {
    private EditText etValue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_step, container, false);
        ((TextView) view.findViewById(R.id.tv_step_hint)).setText("姓名");
        etValue = view.findViewById(R.id.et_value);
        // Prefilled from the record, so coming back to this step shows what was saved.
        etValue.setText(((ConfirmActivity) getActivity()).getConfirmInfo().getName());
        view.findViewById(R.id.btn_next).setOnClickListener(v -> {
            save(null);
            ((ConfirmActivity) getActivity()).switchFragment(1);
        });
        return view;
    }

    /** Every save of the form saves this step; it sets the form's result (the record's user) for the page that opened it. */
    @Override
    public void save(Object extra) {
        ConfirmInfo info = ((ConfirmActivity) getActivity()).getConfirmInfo();
        // Trimmed before storing, so " abc " is saved as "abc".
        info.setName(etValue.getText().toString().trim());
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("user_id", info.getUser_id()));
    }
}
