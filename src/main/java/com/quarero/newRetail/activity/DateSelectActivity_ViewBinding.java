/*
 * Connects DateSelectActivity to its layout. The constructor looks up each annotated view by id,
 * stores it in the activity's field, and sends clicks on five views to the activity's onViewClick
 * through debouncing listeners. The clickable views are also kept here, so unbind can detach their
 * listeners and clear the activity's view fields. Construction needs the layout already in place,
 * because any missing view throws, and unbind may run only once.
 */
package com.quarero.newRetail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarero.newRetail.R;

public class DateSelectActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which sets it to null to mark the binding as
     * cleared.
     */
    private DateSelectActivity target;

    /**
     * Each clickable view is held so unbind can remove the listener it was given.
     */
    private View tvDateClick;
    private View etStartTimeClick;
    private View etEndTimeClick;
    private View btnSubmitClick;
    private View rlBackClick;

    @UiThread
    public DateSelectActivity_ViewBinding(DateSelectActivity target) {
        // Uses the window's decor view as the root, so ids are searched across the whole activity
        // window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DateSelectActivity_ViewBinding(final DateSelectActivity target, View source) {
        this.target = target;

        View view;
        // A missing view, or one of the wrong type, fails at once with an IllegalStateException
        // that names the field, instead of leaving the field null.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_date, "field 'tvDate' and method 'onViewClick'");
        target.tvDate = Utils.castView(view, R.id.tv_date, "field 'tvDate'", TextView.class);
        tvDateClick = view;
        // The debouncing listener drops further clicks that arrive before the current one has been
        // handled, so a double tap does not run onViewClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.et_start_time, "field 'etStartTime' and method 'onViewClick'");
        target.etStartTime = Utils.castView(view, R.id.et_start_time, "field 'etStartTime'", EditText.class);
        etStartTimeClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.et_end_time, "field 'etEndTime' and method 'onViewClick'");
        target.etEndTime = Utils.castView(view, R.id.et_end_time, "field 'etEndTime'", EditText.class);
        etEndTimeClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btn_submit' and method 'onViewClick'");
        target.btn_submit = Utils.castView(view, R.id.btn_submit, "field 'btn_submit'", Button.class);
        btnSubmitClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        // rl_back has no field in the activity; it is looked up only to attach the click handler.
        view = Utils.findRequiredView(source, R.id.rl_back, "method 'onViewClick'");
        rlBackClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DateSelectActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // tvTitle has no click handler, so it is only cleared here and has no listener to remove
        // below.
        target.tvTitle = null;
        target.tvDate = null;
        target.etStartTime = null;
        target.etEndTime = null;
        target.btn_submit = null;

        // Listeners are removed so the views no longer call back into the released activity.
        tvDateClick.setOnClickListener(null);
        tvDateClick = null;
        etStartTimeClick.setOnClickListener(null);
        etStartTimeClick = null;
        etEndTimeClick.setOnClickListener(null);
        etEndTimeClick = null;
        btnSubmitClick.setOnClickListener(null);
        btnSubmitClick = null;
        rlBackClick.setOnClickListener(null);
        rlBackClick = null;
    }
}
