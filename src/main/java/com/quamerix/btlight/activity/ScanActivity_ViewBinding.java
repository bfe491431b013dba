/*
 * Finds ScanActivity's device list, its pull-to-refresh layout and the empty-state view in the
 * given root, and stores them in the activity's fields. There are no click handlers, so unbind
 * only nulls these three fields.
 */
package com.quamerix.btlight.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.support.v4.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quamerix.btlight.R;
import com.quamerix.btlight.view.CheckEmptyRecyclerView;

/**
 * Binds the device list, its pull-to-refresh layout and the view shown while no device is found.
 */
public class ScanActivity_ViewBinding<T extends ScanActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ScanActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup is required and throws when the id is absent from the layout.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", CheckEmptyRecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.noDevices = Utils.findRequiredViewAsType(source, R.id.noDevices, "field 'noDevices'", View.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.noDevices = null;

    this.target = null;
  }
}
