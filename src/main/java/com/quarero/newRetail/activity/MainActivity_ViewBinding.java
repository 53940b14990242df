/*
 * Binds MainActivity's views and checked-change handlers from a source view and releases them in
 * unbind. The one-argument constructor uses the window's decor view as the source. Each view is
 * found by id, throws if absent, is cast to its field's type and assigned to the target. Five
 * radio buttons also get a listener that forwards the button to target.onCheckedChanged. Those
 * buttons are kept in the view7f0c fields so unbind can detach the listeners; unbind then nulls
 * target, so a second call throws.
 */
package com.quarero.newRetail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarero.app.common.ui.widget.EmptyLayout;
import com.quarero.newRetail.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; null after unbind, which marks the bindings as cleared.
   */
  private MainActivity target;

  /**
   * Keeps rb_surprise so unbind can remove its listener.
   */
  private View view7f0c0250;

  /**
   * Keeps rb_favorite_car so unbind can remove its listener.
   */
  private View view7f0c024c;

  /**
   * Keeps rb_discover so unbind can remove its listener.
   */
  private View view7f0c024a;

  /**
   * Keeps rb_my so unbind can remove its listener.
   */
  private View view7f0c024e;

  /**
   * Keeps rb_friend so unbind can remove its listener.
   */
  private View view7f0c024d;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view covers the whole window, so this must run after the content view is set;
    // otherwise the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.flBrowser = Utils.findRequiredViewAsType(source, R.id.fl_browser, "field 'flBrowser'", FrameLayout.class);
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", EmptyLayout.class);
    target.llyNavi = Utils.findRequiredViewAsType(source, R.id.lly_navi, "field 'llyNavi'", LinearLayout.class);
    target.rgNavi = Utils.findRequiredViewAsType(source, R.id.rg_navi, "field 'rgNavi'", RadioGroup.class);
    // The description string appears only in the exception thrown when the id is missing or the
    // view has the wrong type.
    view = Utils.findRequiredView(source, R.id.rb_favorite_car, "field 'rbFavoriteCar' and method 'onCheckedChanged'");
    target.rbFavoriteCar = Utils.castView(view, R.id.rb_favorite_car, "field 'rbFavoriteCar'", RadioButton.class);
    view7f0c024c = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // The new checked state p1 is dropped, so the handler runs both when a button is checked
        // and when it is unchecked. Switching tabs in the group therefore calls it twice, once for
        // each button.
        target.onCheckedChanged(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_discover, "field 'rbDiscover' and method 'onCheckedChanged'");
    target.rbDiscover = Utils.castView(view, R.id.rb_discover, "field 'rbDiscover'", RadioButton.class);
    view7f0c024a = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_my, "field 'rbMy' and method 'onCheckedChanged'");
    target.rbMy = Utils.castView(view, R.id.rb_my, "field 'rbMy'", RadioButton.class);
    view7f0c024e = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0);
      }
    });
    target.mActionbar = Utils.findRequiredView(source, R.id.top_view, "field 'mActionbar'");
    target.relContent = Utils.findRequiredViewAsType(source, R.id.rel_content, "field 'relContent'", RelativeLayout.class);
    // rb_friend and rb_surprise have no target field; they are looked up only to attach the
    // listener.
    view = Utils.findRequiredView(source, R.id.rb_friend, "method 'onCheckedChanged'");
    view7f0c024d = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_surprise, "method 'onCheckedChanged'");
    view7f0c0250 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Guards against a second unbind, since target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the target's view fields so the activity stops referencing the views.
    target.flBrowser = null;
    target.flContainer = null;
    target.emptyLayout = null;
    target.llyNavi = null;
    target.rgNavi = null;
    target.rbFavoriteCar = null;
    target.rbDiscover = null;
    target.rbMy = null;
    target.mActionbar = null;
    target.relContent = null;

    ((CompoundButton) view7f0c024c).setOnCheckedChangeListener(null);
    view7f0c024c = null;
    ((CompoundButton) view7f0c024a).setOnCheckedChangeListener(null);
    view7f0c024a = null;
    ((CompoundButton) view7f0c024e).setOnCheckedChangeListener(null);
    view7f0c024e = null;
    ((CompoundButton) view7f0c024d).setOnCheckedChangeListener(null);
    view7f0c024d = null;
    ((CompoundButton) view7f0c0250).setOnCheckedChangeListener(null);
    view7f0c0250 = null;
  }
}
