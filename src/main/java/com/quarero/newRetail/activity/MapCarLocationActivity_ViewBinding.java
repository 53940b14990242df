/*
 * Connects MapCarLocationActivity's fields and click handling to its inflated layout with
 * ButterKnife. The constructor looks up each required view by id and casts it into the activity's
 * field. Each clickable view gets a debouncing listener that forwards every tap to the single
 * onViewClick method, which must tell the views apart by id. Each clickable view is also kept in a
 * field here so unbind can later clear its listener. unbind then nulls the activity's fields, and
 * it may be called only once.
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
public class MapCarLocationActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which clears it first so that a second unbind call is caught by the null
   * check.
   */
  private MapCarLocationActivity target;

  /**
   * Each view field below holds one clickable view only so that unbind can remove its listener;
   * the five buttons with no activity field are reachable only through these.
   */
  private View view2131493312;

  private View view2131493211;

  private View view2131493166;

  private View view2131493290;

  private View view2131493291;

  private View view2131493469;

  private View view2131493308;

  private View view2131493309;

  private View view2131493311;

  private View view2131493307;

  private View view2131493310;

  /**
   * Searches the whole window from its decor view, so the activity's content must already be set,
   * or the first required lookup fails.
   */
  @UiThread
  public MapCarLocationActivity_ViewBinding(MapCarLocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MapCarLocationActivity_ViewBinding(final MapCarLocationActivity target, View source) {
    this.target = target;

    // Reused for every clickable view, in this order: looked up once, cast into the activity
    // field, stored for unbind, then given its listener.
    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    target.mInputListView = Utils.findRequiredViewAsType(source, R.id.listView_input, "field 'mInputListView'", ListView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'mSearchView'", SearchView.class);
    // The description names both the field and the handler, so a missing view reports which
    // binding failed.
    view = Utils.findRequiredView(source, R.id.map_location_search, "field 'mSearchButton' and method 'onViewClick'");
    target.mSearchButton = Utils.castView(view, R.id.map_location_search, "field 'mSearchButton'", ImageView.class);
    view2131493312 = view;
    // The anonymous listener captures target, so the activity stays reachable from this view until
    // unbind clears the listener; quick repeated taps are debounced before onViewClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.rlyLocationSearch = Utils.findRequiredViewAsType(source, R.id.lly_title, "field 'rlyLocationSearch'", RelativeLayout.class);
    target.tvLocationAddressName = Utils.findRequiredViewAsType(source, R.id.tv_location_address_name, "field 'tvLocationAddressName'", TextView.class);
    target.tvLocationAddressDistrict = Utils.findRequiredViewAsType(source, R.id.tv_location_address_district, "field 'tvLocationAddressDistrict'", TextView.class);
    target.tvLocationAddress = Utils.findRequiredViewAsType(source, R.id.tv_location_address, "field 'tvLocationAddress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_location_send, "field 'ivLocationSend' and method 'onViewClick'");
    target.ivLocationSend = Utils.castView(view, R.id.iv_location_send, "field 'ivLocationSend'", ImageView.class);
    view2131493211 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Bound as a plain View, so any layout type under this id is accepted.
    target.llLocationSend = Utils.findRequiredViewAsType(source, R.id.ll_send, "field 'llLocationSend'", View.class);
    view = Utils.findRequiredView(source, R.id.img_location_guide, "field 'btnLocationGuide' and method 'onViewClick'");
    target.btnLocationGuide = Utils.castView(view, R.id.img_location_guide, "field 'btnLocationGuide'", ImageView.class);
    view2131493166 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lly_location_guide, "field 'llyLocationGuide' and method 'onViewClick'");
    target.llyLocationGuide = Utils.castView(view, R.id.lly_location_guide, "field 'llyLocationGuide'", LinearLayout.class);
    view2131493290 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.rllLocationSend = Utils.findRequiredViewAsType(source, R.id.rll_map_location_option, "field 'rllLocationSend'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.lly_location_trajectory, "field 'llyLocationTrajectory' and method 'onViewClick'");
    target.llyLocationTrajectory = Utils.castView(view, R.id.lly_location_trajectory, "field 'llyLocationTrajectory'", LinearLayout.class);
    view2131493291 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_back, "field 'rlBack' and method 'onViewClick'");
    target.rlBack = Utils.castView(view, R.id.rl_back, "field 'rlBack'", LinearLayout.class);
    view2131493469 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // These five views have no field in the activity; only their clicks are bound, and all of them
    // still land in onViewClick.
    view = Utils.findRequiredView(source, R.id.map_location_history, "method 'onViewClick'");
    view2131493308 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.map_location_less, "method 'onViewClick'");
    view2131493309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.map_location_plus, "method 'onViewClick'");
    view2131493311 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.map_location_car, "method 'onViewClick'");
    view2131493307 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.map_location_me, "method 'onViewClick'");
    view2131493310 = view;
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
    MapCarLocationActivity target = this.target;
    // A second call throws here rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.mInputListView = null;
    target.tvTitle = null;
    target.mSearchView = null;
    target.mSearchButton = null;
    target.rlyLocationSearch = null;
    target.tvLocationAddressName = null;
    target.tvLocationAddressDistrict = null;
    target.tvLocationAddress = null;
    target.ivLocationSend = null;
    target.llLocationSend = null;
    target.btnLocationGuide = null;
    target.llyLocationGuide = null;
    target.rllLocationSend = null;
    target.llyLocationTrajectory = null;
    target.rlBack = null;

    // Clearing the listener matters more than nulling the field: the view may outlive this object,
    // and its listener refers to the activity.
    view2131493312.setOnClickListener(null);
    view2131493312 = null;
    view2131493211.setOnClickListener(null);
    view2131493211 = null;
    view2131493166.setOnClickListener(null);
    view2131493166 = null;
    view2131493290.setOnClickListener(null);
    view2131493290 = null;
    view2131493291.setOnClickListener(null);
    view2131493291 = null;
    view2131493469.setOnClickListener(null);
    view2131493469 = null;
    view2131493308.setOnClickListener(null);
    view2131493308 = null;
    view2131493309.setOnClickListener(null);
    view2131493309 = null;
    view2131493311.setOnClickListener(null);
    view2131493311 = null;
    view2131493307.setOnClickListener(null);
    view2131493307 = null;
    view2131493310.setOnClickListener(null);
    view2131493310 = null;
  }
}
