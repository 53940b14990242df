/*
 * Connects the activity's views to its fields and routes taps on seven views to onViewClicked, and
 * unbind undoes both. The constructor must run after the layout is set, because findRequiredView
 * throws when an id is missing and its message names the field or method that needed it. unbind
 * clears every field and listener and may run only once.
 */
package com.quarero.newRetail.blue.blue_auth_detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarero.newRetail.R;

public class BluetoothAuthDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind sets it to null and uses that to detect a second call.
   */
  private BluetoothAuthDetailActivity target;

  /**
   * The clickable views are kept so that unbind can detach their listeners.
   */
  private View backClickView;

  private View selectCarClickView;

  private View selectTimeStartClickView;

  private View selectTimeEndClickView;

  private View sureAuthClickView;

  private View startTimeClickView;

  private View endTimeClickView;

  @UiThread
  public BluetoothAuthDetailActivity_ViewBinding(BluetoothAuthDetailActivity target) {
    // Using the decor view lets the lookups reach the whole window content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BluetoothAuthDetailActivity_ViewBinding(final BluetoothAuthDetailActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
    backClickView = view;
    // DebouncingOnClickListener drops repeat taps that arrive before the current one finishes, so
    // a quick double tap does not, for example, start the car-selection screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Display-only views are found with a typed lookup and get no listener.
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'tvPhone'", EditText.class);
    target.tvCarNum = Utils.findRequiredViewAsType(source, R.id.tv_car_num, "field 'tvCarNum'", TextView.class);
    target.tvCarDetail = Utils.findRequiredViewAsType(source, R.id.tv_car_detail, "field 'tvCarDetail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_select_car, "field 'btnSelectCar' and method 'onViewClicked'");
    target.btnSelectCar = view;
    selectCarClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_select_time_start, "field 'btnSelectTimeStart' and method 'onViewClicked'");
    target.btnSelectTimeStart = Utils.castView(view, R.id.btn_select_time_start, "field 'btnSelectTimeStart'", TextView.class);
    selectTimeStartClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_select_time_end, "field 'btnSelectTimeEnd' and method 'onViewClicked'");
    target.btnSelectTimeEnd = Utils.castView(view, R.id.btn_select_time_end, "field 'btnSelectTimeEnd'", TextView.class);
    selectTimeEndClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sure_auth, "field 'btnSureAuth' and method 'onViewClicked'");
    target.btnSureAuth = Utils.castView(view, R.id.btn_sure_auth, "field 'btnSureAuth'", TextView.class);
    sureAuthClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.vAll = Utils.findRequiredView(source, R.id.v_all, "field 'vAll'");
    target.tvVin = Utils.findRequiredViewAsType(source, R.id.tv_car_detail_vin, "field 'tvVin'", TextView.class);
    target.layoutVin = Utils.findRequiredView(source, R.id.layout_car_vin, "field 'layoutVin'");
    // btn_start_time and btn_end_time have no field in the activity. They are looked up only to
    // attach a listener, so the only references to them are these ClickView members.
    view = Utils.findRequiredView(source, R.id.btn_start_time, "method 'onViewClicked'");
    startTimeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_end_time, "method 'onViewClicked'");
    endTimeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BluetoothAuthDetailActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any code in the activity that touches these views sees null.
    target.btnBack = null;
    target.tvPhone = null;
    target.tvCarNum = null;
    target.tvCarDetail = null;
    target.btnSelectCar = null;
    target.btnSelectTimeStart = null;
    target.btnSelectTimeEnd = null;
    target.btnSureAuth = null;
    target.vAll = null;
    target.tvVin = null;
    target.layoutVin = null;

    // Each listener holds target, so detaching it removes the views' reference back to the
    // activity.
    backClickView.setOnClickListener(null);
    backClickView = null;
    selectCarClickView.setOnClickListener(null);
    selectCarClickView = null;
    selectTimeStartClickView.setOnClickListener(null);
    selectTimeStartClickView = null;
    selectTimeEndClickView.setOnClickListener(null);
    selectTimeEndClickView = null;
    sureAuthClickView.setOnClickListener(null);
    sureAuthClickView = null;
    startTimeClickView.setOnClickListener(null);
    startTimeClickView = null;
    endTimeClickView.setOnClickListener(null);
    endTimeClickView = null;
  }
}
