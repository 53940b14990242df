/*
 * Full-screen dialog using the AdvertDialog style. createView inflates the given layout without a
 * parent, sets it as the content and stretches the window to match the parent in both directions.
 * onStart then switches the window to immersive mode.
 */
package com.quarero.newRetail.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarero.newRetail.R;

/**
 * 广告dialog
 */

public class AdvertisingDialog extends Dialog {
    public AdvertisingDialog(@NonNull Context context) {
        super(context, R.style.AdvertDialog);
    }

    public View createView(Context context, int layout) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layout, null);
        setContentView(view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The immersive flags are applied in onStart, so the status and navigation bars are hidden
        // again each time the dialog starts, not only on first creation.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
}
