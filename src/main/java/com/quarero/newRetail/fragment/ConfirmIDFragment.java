/*
 * Shows the identity-number step of the certification form inside ConfirmActivity, reading and
 * writing the ConfirmInfo object that the activity holds for all steps. onCreateView fills the
 * field from that object. The next button stores the entry back, then asks the activity to switch
 * to fragment 2, so the value survives moving between steps.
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

/** Certification step 2 of 4: 身份证号. */
public class ConfirmIDFragment extends BaseFragment {
    private EditText etValue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_step, container, false);
        ((TextView) view.findViewById(R.id.tv_step_hint)).setText("身份证号");
        etValue = view.findViewById(R.id.et_value);
        etValue.setText(((ConfirmActivity) getActivity()).getConfirmInfo().getId_card());
        view.findViewById(R.id.btn_next).setOnClickListener(v -> {
            save(null);
            ((ConfirmActivity) getActivity()).switchFragment(2);
        });
        return view;
    }

    /**
     * Uses etValue, which onCreateView assigns, so this works only after the view exists. Spaces
     * around the entry are dropped before it is stored.
     */
    @Override
    public void save(Object extra) {
        ((ConfirmActivity) getActivity()).getConfirmInfo().setId_card(etValue.getText().toString().trim());
    }
}
