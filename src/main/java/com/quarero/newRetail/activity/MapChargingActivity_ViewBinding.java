/*
 * Binds MapChargingActivity's views with ButterKnife. Required lookups by id fill the activity's
 * fields, and four of the views get a debouncing click listener that forwards to onViewClick. The
 * views holding listeners are kept in fields so unbind can detach them; the remaining lookups fill
 * fields only and add no click handling. unbind nulls every bound field and may run only once.
 */
package com.quarero.newRetail.activity;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.amap.api.maps.MapView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarero.newRetail.R;
public class MapChargingActivity_ViewBinding implements Unbinder {
  private MapChargingActivity target;

  /**
   * Kept only for unbind, which removes this view's listener; the other three view fields below
   * serve the same purpose.
   */
  private View viewlly_location_guide;

  private View viewlly_location_trajectory;

  private View viewiv_location_send;

  private View viewrl_back;

  /**
   * Looks up from the window's decor view, so setContentView must already have run; otherwise the
   * first required view is missing and an exception is thrown.
   */
  @UiThread
  public MapChargingActivity_ViewBinding(MapChargingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MapChargingActivity_ViewBinding(final MapChargingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and castView throws if the view is not a
    // LinearLayout, with the quoted field name in the message.
    view = Utils.findRequiredView(source, R.id.lly_location_guide, "field 'llyLocationGuide' and method 'onViewClick'");
    target.llyLocationGuide = Utils.castView(view, R.id.lly_location_guide, "field 'llyLocationGuide'", LinearLayout.class);
    viewlly_location_guide = view;
    // The listener captures target, so this view refers to the activity until unbind clears it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lly_location_trajectory, "field 'llyLocationTrajectory' and method 'onViewClick'");
    target.llyLocationTrajectory = Utils.castView(view, R.id.lly_location_trajectory, "field 'llyLocationTrajectory'", LinearLayout.class);
    viewlly_location_trajectory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
    view = Utils.findRequiredView(source, R.id.iv_location_send, "field 'ivLocationSend' and method 'onViewClick'");
    target.ivLocationSend = Utils.castView(view, R.id.iv_location_send, "field 'ivLocationSend'", ImageView.class);
    viewiv_location_send = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_back, "field 'rlBack' and method 'onViewClick'");
    target.rlBack = Utils.castView(view, R.id.rl_back, "field 'rlBack'", LinearLayout.class);
    viewrl_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Plain field bindings from here on need no stored view, since they install no listener.
    target.rlyLocationSearch = Utils.findRequiredViewAsType(source, R.id.rl_location_search, "field 'rlyLocationSearch'", RelativeLayout.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.input_query, "field 'mSearchView'", SearchView.class);
    target.mInputListView = Utils.findRequiredViewAsType(source, R.id.tips_list, "field 'mInputListView'", ListView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rllLocationSend = Utils.findRequiredViewAsType(source, R.id.rl_location_send, "field 'rllLocationSend'", RelativeLayout.class);
    target.tvLocationAddressDistrict = Utils.findRequiredViewAsType(source, R.id.tv_location_address_district, "field 'tvLocationAddressDistrict'", TextView.class);
    target.tvLocationAddress = Utils.findRequiredViewAsType(source, R.id.tv_location_address, "field 'tvLocationAddress'", TextView.class);
  }

  /**
   * Clears the activity's fields, then detaches the four listeners so the views stop referring to
   * the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    MapChargingActivity target = this.target;
    // target is nulled next, so a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llyLocationGuide = null;
    target.llyLocationTrajectory = null;
    target.mapView = null;
    target.ivLocationSend = null;
    target.rlBack = null;
    target.rlyLocationSearch = null;
    target.mSearchView = null;
    target.mInputListView = null;
    target.tvTitle = null;
    target.rllLocationSend = null;
    target.tvLocationAddressDistrict = null;
    target.tvLocationAddress = null;

    viewlly_location_guide.setOnClickListener(null);
    viewlly_location_guide = null;
    viewlly_location_trajectory.setOnClickListener(null);
    viewlly_location_trajectory = null;
    viewiv_location_send.setOnClickListener(null);
    viewiv_location_send = null;
    viewrl_back.setOnClickListener(null);
    viewrl_back = null;
  }
}
