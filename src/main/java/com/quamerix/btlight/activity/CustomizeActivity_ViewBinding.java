/*
 * Binds CustomizeActivity's views in the ButterKnife style. The constructor finds the close and
 * save buttons and the two wheels in source, stores them in the target's fields, and attaches
 * debouncing listeners to both buttons that forward to target.onClick. unbind nulls those fields,
 * detaches the listeners and clears the target, so calling it twice throws.
 */
package com.quamerix.btlight.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quamerix.btlight.R;
import com.quamerix.btlight.view.widget.views.WheelView;

public class CustomizeActivity_ViewBinding<T extends CustomizeActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the close button so unbind can remove its listener; the next field does the same for the
   * save button.
   */
  private View view2131624057;

  private View view2131624058;

  @UiThread
  public CustomizeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'mBtnClose' and method 'onClick'");
    target.mBtnClose = Utils.castView(view, R.id.btn_close, "field 'mBtnClose'", TextView.class);
    view2131624057 = view;
    // Rapid repeated taps are collapsed here, and onClick tells the two buttons apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'mBtnSave' and method 'onClick'");
    target.mBtnSave = Utils.castView(view, R.id.btn_save, "field 'mBtnSave'", TextView.class);
    view2131624058 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The wheels are looked up and cast in one step and get no listeners here; the activity
    // attaches its own after binding.
    target.mWvH = Utils.findRequiredViewAsType(source, R.id.wv_h, "field 'mWvH'", WheelView.class);
    target.mWvM = Utils.findRequiredViewAsType(source, R.id.wv_m, "field 'mWvM'", WheelView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means bindings were already cleared, so a second unbind is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBtnClose = null;
    target.mBtnSave = null;
    target.mWvH = null;
    target.mWvM = null;

    // Detaching the listeners removes the views' references back to the target.
    view2131624057.setOnClickListener(null);
    view2131624057 = null;
    view2131624058.setOnClickListener(null);
    view2131624058 = null;

    this.target = null;
  }
}
