/*
 * Finds TrackSettingActivity's title text and track switch in a source view and stores them in its
 * fields. Clicks on the switch and on the back row are routed to onViewClick through debouncing
 * listeners. unbind clears those fields and listeners, and it may run only once: a second call
 * throws IllegalStateException.
 */
package com.quarero.newRetail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarero.newRetail.R;

public class TrackSettingActivity_ViewBinding implements Unbinder {
  private TrackSettingActivity target;

  private View swSettingView;

  private View rlBackView;

  @UiThread
  public TrackSettingActivity_ViewBinding(TrackSettingActivity target) {
    // The window's decor view is used as the source, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrackSettingActivity_ViewBinding(final TrackSettingActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // A required lookup throws if the id is missing, and the quoted text names the field or method
    // in the error.
    view = Utils.findRequiredView(source, R.id.sw_setting, "field 'swSetting' and method 'onViewClick'");
    target.swSetting = Utils.castView(view, R.id.sw_setting, "field 'swSetting'", SwitchCompat.class);
    swSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_back, "method 'onViewClick'");
    rlBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.swSetting = null;

    // Clearing the listeners stops the views from calling into the activity after unbinding.
    swSettingView.setOnClickListener(null);
    swSettingView = null;
    rlBackView.setOnClickListener(null);
    rlBackView = null;
  }
}
