/*
 * Connects MapElectronicFenceActivity's @BindView fields to views in its layout and routes clicks
 * on seven views to onViewClick, then undoes all of it in unbind. The constructor looks up each id
 * under the given root, casts the view to the field's type and stores it. Views with a click
 * binding are also kept in private fields so that unbind can detach their listeners. It must be
 * built after the layout is set, and unbind may run only once.
 */
package com.quarero.newRetail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.quarero.newRetail.R;

public class MapElectronicFenceActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private MapElectronicFenceActivity target;

  private View rlBackView;
  private View rlyENewView;
  private View btnDeleteView;
  private View mapLocationLessView;
  private View mapLocationPlusView;
  private View mapLocationCarView;
  private View mapLocationMeView;

  @UiThread
  public MapElectronicFenceActivity_ViewBinding(MapElectronicFenceActivity target) {
    // The window's decor view is used as the root, so ids anywhere in the activity's layout are
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MapElectronicFenceActivity_ViewBinding(final MapElectronicFenceActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, naming this field and method, when the id is
    // missing, so a field is never left null.
    view = Utils.findRequiredView(source, R.id.rl_back, "field 'rlBack' and method 'onViewClick'");
    // castView throws if the view is not a LinearLayout; the same view is kept in rlBackView so
    // unbind can reach it.
    target.rlBack = Utils.castView(view, R.id.rl_back, "field 'rlBack'", LinearLayout.class);
    rlBackView = view;
    // The debouncing listener ignores further clicks until the main thread has run its posted
    // re-enable, so a quick double tap reaches onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Fields without a click binding are only looked up and cast.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
    target.tvEFenceNew = Utils.findRequiredViewAsType(source, R.id.tv_e_new, "field 'tvEFenceNew'", TextView.class);
    target.llyFenceNew = Utils.findRequiredViewAsType(source, R.id.lly_fence_new, "field 'llyFenceNew'", LinearLayout.class);
    target.rllNoData = Utils.findRequiredViewAsType(source, R.id.rll_no_data, "field 'rllNoData'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rll_e_new, "field 'rlyENew' and method 'onViewClick'");
    target.rlyENew = Utils.castView(view, R.id.rll_e_new, "field 'rlyENew'", RelativeLayout.class);
    rlyENewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'onViewClick'");
    target.btnDelete = Utils.castView(view, R.id.btn_delete, "field 'btnDelete'", TextView.class);
    btnDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.mapOpLayout = Utils.findRequiredViewAsType(source, R.id.map_op_layout, "field 'mapOpLayout'", ViewGroup.class);
    // The four map-control views have no field in the activity and are kept here only so unbind
    // can detach their listeners.
    view = Utils.findRequiredView(source, R.id.map_location_less, "method 'onViewClick'");
    mapLocationLessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.map_location_plus, "method 'onViewClick'");
    mapLocationPlusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.map_location_car, "method 'onViewClick'");
    mapLocationCarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.map_location_me, "method 'onViewClick'");
    mapLocationMeView = view;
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
    MapElectronicFenceActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields and listeners drops the references between the activity and its views.
    target.rlBack = null;
    target.tvTitle = null;
    target.mapView = null;
    target.tvEFenceNew = null;
    target.llyFenceNew = null;
    target.rllNoData = null;
    target.rlyENew = null;
    target.btnDelete = null;
    target.mapOpLayout = null;

    rlBackView.setOnClickListener(null);
    rlBackView = null;
    rlyENewView.setOnClickListener(null);
    rlyENewView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
    mapLocationLessView.setOnClickListener(null);
    mapLocationLessView = null;
    mapLocationPlusView.setOnClickListener(null);
    mapLocationPlusView = null;
    mapLocationCarView.setOnClickListener(null);
    mapLocationCarView = null;
    mapLocationMeView.setOnClickListener(null);
    mapLocationMeView = null;
  }
}
