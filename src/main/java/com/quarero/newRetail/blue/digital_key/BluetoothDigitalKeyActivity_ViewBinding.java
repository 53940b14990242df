/*
 * Assigns the key screen's five view fields from the layout by id and nulls them again in unbind.
 * Each lookup is required, so a missing id or a wrong view type throws during construction. The
 * one-argument constructor searches the activity's decor view, so it must run after the content
 * view is set.
 */
package com.quarero.newRetail.blue.digital_key;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarero.newRetail.R;

/**
 * Binds the key screen's views by id; the screen wires its own listeners. unbind() clears them.
 */
public class BluetoothDigitalKeyActivity_ViewBinding implements Unbinder {
  private BluetoothDigitalKeyActivity target;

  @UiThread
  public BluetoothDigitalKeyActivity_ViewBinding(BluetoothDigitalKeyActivity target) {
    // The decor view is the window's root, so every id in the content layout can be found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BluetoothDigitalKeyActivity_ViewBinding(BluetoothDigitalKeyActivity target, View source) {
    this.target = target;

    target.rvBlueNumKey = Utils.findRequiredViewAsType(source, R.id.rv_blue_num_key, "field 'rvBlueNumKey'", RecyclerView.class);
    target.btnBlueAuth = Utils.findRequiredViewAsType(source, R.id.btn_blue_auth, "field 'btnBlueAuth'", ImageView.class);
    target.btnBlueExist = Utils.findRequiredViewAsType(source, R.id.btn_blue_exist, "field 'btnBlueExist'", ImageView.class);
    target.btnBlueSelectCar = Utils.findRequiredViewAsType(source, R.id.btn_blue_select_car, "field 'btnBlueSelectCar'", ImageView.class);
    target.flMain = Utils.findRequiredViewAsType(source, R.id.fl_main, "field 'flMain'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BluetoothDigitalKeyActivity target = this.target;
    // unbind works once: a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the activity holds no references to its views after unbind.
    target.rvBlueNumKey = null;
    target.btnBlueAuth = null;
    target.btnBlueExist = null;
    target.btnBlueSelectCar = null;
    target.flMain = null;
  }
}
