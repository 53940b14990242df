/*
 * Binds a MapCarTrackActivity's views to its fields and sends clicks on three of them to its
 * onViewClick, then undoes all of it in unbind. The constructor looks up each required view by id
 * under a source view, casts it to the field's type and stores it on the target. The three
 * clickable views are also kept here so unbind can detach their listeners. unbind may run only
 * once, because the cleared target is how a second call is caught.
 */
package com.quarero.newRetail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.quarero.newRetail.R;

public class MapCarTrackActivity_ViewBinding implements Unbinder {
  private MapCarTrackActivity target;

  private View view2131493469;

  private View view2131493223;

  private View view2131493289;

  @UiThread
  public MapCarTrackActivity_ViewBinding(MapCarTrackActivity target) {
    // The one-argument form uses the activity's window decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MapCarTrackActivity_ViewBinding(final MapCarTrackActivity target, View source) {
    this.target = target;

    View view;
    // A missing id makes the lookup fail, and the quoted text names the field and method in that
    // failure's message.
    view = Utils.findRequiredView(source, R.id.rl_back, "field 'rlBack' and method 'onViewClick'");
    target.rlBack = Utils.castView(view, R.id.rl_back, "field 'rlBack'", LinearLayout.class);
    // Kept so unbind can remove this view's listener later.
    view2131493469 = view;
    // All three clickable views share onViewClick, which tells them apart by the view it is
    // passed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
    view = Utils.findRequiredView(source, R.id.iv_right, "field 'ivRight' and method 'onViewClick'");
    target.ivRight = Utils.castView(view, R.id.iv_right, "field 'ivRight'", ImageView.class);
    view2131493223 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvTrackTime = Utils.findRequiredViewAsType(source, R.id.tv_location_track_time, "field 'tvTrackTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lly_location_date, "field 'llyLocationDate' and method 'onViewClick'");
    target.llyLocationDate = Utils.castView(view, R.id.lly_location_date, "field 'llyLocationDate'", LinearLayout.class);
    view2131493289 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.llyLocationGuide = Utils.findRequiredViewAsType(source, R.id.lly_location_guide, "field 'llyLocationGuide'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MapCarTrackActivity target = this.target;
    // A second unbind finds target already null and throws instead of touching the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlBack = null;
    target.tvTitle = null;
    target.mapView = null;
    target.ivRight = null;
    target.tvTrackTime = null;
    target.llyLocationDate = null;
    target.llyLocationGuide = null;

    // The anonymous listeners hold the target, so they are removed to stop the views from keeping
    // the activity reachable.
    view2131493469.setOnClickListener(null);
    view2131493469 = null;
    view2131493223.setOnClickListener(null);
    view2131493223 = null;
    view2131493289.setOnClickListener(null);
    view2131493289 = null;
  }
}
