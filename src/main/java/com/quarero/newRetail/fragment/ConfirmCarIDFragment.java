/*
 * Third step of the form. It shows the saved VIN, and Next writes the trimmed text back to
 * ConfirmInfo and switches the activity to step index 3. It reads and writes only through the
 * hosting ConfirmActivity.
 */
package com.quarero.newRetail.fragment;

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

/** Certification step 3 of 4: 车架号(VIN). */
public class ConfirmCarIDFragment extends BaseFragment {
    private EditText etValue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_step, container, false);
        ((TextView) view.findViewById(R.id.tv_step_hint)).setText("车架号(VIN)");
        etValue = view.findViewById(R.id.et_value);
        etValue.setText(((ConfirmActivity) getActivity()).getConfirmInfo().getVin());
        view.findViewById(R.id.btn_next).setOnClickListener(v -> {
            // Saving before switching lets the next step read the VIN just typed.
            save(null);
            ((ConfirmActivity) getActivity()).switchFragment(3);
        });
        return view;
    }

    @Override
    public void save(Object extra) {
        ((ConfirmActivity) getActivity()).getConfirmInfo().setVin(etValue.getText().toString().trim());
    }
}
