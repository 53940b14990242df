/*
 * Last step of the form. It reuses the step layout, hides the input and the Next button, and fills
 * the hint text with the name, ID number and VIN from ConfirmInfo. The text is rebuilt on creation
 * and each time the fragment is shown again, so edits made in earlier steps appear.
 */
package com.quarero.newRetail.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarero.newRetail.R;
import com.quarero.newRetail.activity.ConfirmActivity;
import com.quarero.newRetail.model.ConfirmInfo;

/** Certification step 4 of 4: what was filled in, to check before saving. */
public class ConfirmFragment extends BaseFragment {
    private TextView tvSummary;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_step, container, false);
        tvSummary = view.findViewById(R.id.tv_step_hint);
        view.findViewById(R.id.et_value).setVisibility(View.GONE);
        view.findViewById(R.id.btn_next).setVisibility(View.GONE);
        showSummary();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // onHiddenChanged fires only when the fragment is hidden or shown, so it covers the case
        // where the view was kept rather than recreated.
        if (!hidden) {
            showSummary();
        }
    }

    private void showSummary() {
        ConfirmInfo info = ((ConfirmActivity) getActivity()).getConfirmInfo();
        // A getter that returns null prints as the text null.
        tvSummary.setText("姓名：" + info.getName() + "\n身份证号：" + info.getId_card() + "\n车架号：" + info.getVin());
    }
}
