/*
 * Connects AboutFragment's two text fields to the views with matching ids in the inflated layout,
 * and clears those fields again on unbind.
 */
package com.quamerix.btlight.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quamerix.btlight.R;

/**
 * Binds the about screen's name and version texts.
 */
public class AboutFragment_ViewBinding<T extends AboutFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AboutFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not a TextView, so a
    // layout mismatch fails here, at bind time.
    target.mTvAppName = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'mTvAppName'", TextView.class);
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvAppName = null;
    target.mTvVersion = null;

    this.target = null;
  }
}
