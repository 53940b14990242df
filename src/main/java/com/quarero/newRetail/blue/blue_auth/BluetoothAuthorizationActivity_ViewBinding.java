/*
 * Wires the activity's annotated view fields to views found in its layout and sends clicks on the
 * back and add-authorization buttons to onViewClicked. The constructor must run after the layout
 * is set, since every lookup is required and fails if a view is absent; unbind then clears the
 * fields and listeners, and may run only once.
 */
package com.quarero.newRetail.blue.blue_auth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarero.newRetail.R;

public class BluetoothAuthorizationActivity_ViewBinding implements Unbinder {
  private BluetoothAuthorizationActivity target;

  /**
   * Kept so unbind can detach the click listener after the target field is cleared.
   */
  private View btnBackView;

  private View btnAddAuthorizationView;

  @UiThread
  public BluetoothAuthorizationActivity_ViewBinding(BluetoothAuthorizationActivity target) {
    // Uses the window's decor view as the search root, so the content view has to be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BluetoothAuthorizationActivity_ViewBinding(final BluetoothAuthorizationActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
    btnBackView = view;
    // The debouncing listener drops taps that arrive before the previous click has finished
    // dispatching, so a double tap does not navigate twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rvBlueAuth = Utils.findRequiredViewAsType(source, R.id.rv_blue_auth, "field 'rvBlueAuth'", RecyclerView.class);
    target.ivBlueAuth = Utils.findRequiredViewAsType(source, R.id.iv_blue_auth, "field 'ivBlueAuth'", ImageView.class);
    target.tvBlueAuth = Utils.findRequiredViewAsType(source, R.id.tv_blue_auth, "field 'tvBlueAuth'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_add_authorization, "field 'btnAddAuthorization' and method 'onViewClicked'");
    target.btnAddAuthorization = Utils.castView(view, R.id.btn_add_authorization, "field 'btnAddAuthorization'", ConstraintLayout.class);
    btnAddAuthorizationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Bound as a plain View with no cast, since only its visibility is changed.
    target.emptyLayout = Utils.findRequiredView(source, R.id.layout_blue_auth_empty, "field 'emptyLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BluetoothAuthorizationActivity target = this.target;
    // A second unbind throws instead of silently passing, as target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.rvBlueAuth = null;
    target.ivBlueAuth = null;
    target.tvBlueAuth = null;
    target.btnAddAuthorization = null;
    target.emptyLayout = null;

    // Removing listeners releases the anonymous listeners that hold the activity, so the views no
    // longer reference it.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnAddAuthorizationView.setOnClickListener(null);
    btnAddAuthorizationView = null;
  }
}
