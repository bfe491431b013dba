/*
 * Finds the lock screen's four tab layouts, their labels and their icons, and stores each in
 * LockActivity's fields. Only the four layouts get debounced click listeners, each calling the
 * same onClick, so the handler must tell tabs apart by view id. Every lookup is required, so a
 * layout lacking any of these ids fails in the constructor. unbind clears the fields and listeners
 * and can run only once.
 */
package com.quamerix.btlight.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quamerix.btlight.R;

/**
 * Binds the lock screen's tab bar and routes a tap on any tab to LockActivity.onClick.
 */
public class LockActivity_ViewBinding<T extends LockActivity> implements Unbinder {
  /**
   * Becomes null after unbind; a second unbind checks this and throws.
   */
  protected T target;

  /**
   * The four layout views are kept to remove their listeners later; the labels and icons need no
   * such reference.
   */
  private View layout01View;

  private View layout02View;

  private View layout03View;

  private View layout04View;

  @UiThread
  public LockActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each tab layout is looked up once and serves both as the mLayout field and as the click
    // target.
    view = Utils.findRequiredView(source, R.id.layout_01, "field 'mLayout01' and method 'onClick'");
    target.mLayout01 = Utils.castView(view, R.id.layout_01, "field 'mLayout01'", LinearLayout.class);
    layout01View = view;
    // A debounced listener ignores a second tap that arrives before clicks are re-enabled on the
    // main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_02, "field 'mLayout02' and method 'onClick'");
    target.mLayout02 = Utils.castView(view, R.id.layout_02, "field 'mLayout02'", LinearLayout.class);
    layout02View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_03, "field 'mLayout03' and method 'onClick'");
    target.mLayout03 = Utils.castView(view, R.id.layout_03, "field 'mLayout03'", LinearLayout.class);
    layout03View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_04, "field 'mLayout04' and method 'onClick'");
    target.mLayout04 = Utils.castView(view, R.id.layout_04, "field 'mLayout04'", LinearLayout.class);
    layout04View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Labels and icons are bound as plain fields with no listeners, so unbind only has to null
    // them.
    target.mTv01 = Utils.findRequiredViewAsType(source, R.id.tv_01, "field 'mTv01'", TextView.class);
    target.mTv02 = Utils.findRequiredViewAsType(source, R.id.tv_02, "field 'mTv02'", TextView.class);
    target.mTv03 = Utils.findRequiredViewAsType(source, R.id.tv_03, "field 'mTv03'", TextView.class);
    target.mTv04 = Utils.findRequiredViewAsType(source, R.id.tv_04, "field 'mTv04'", TextView.class);
    target.mIv01 = Utils.findRequiredViewAsType(source, R.id.iv_01, "field 'mIv01'", ImageView.class);
    target.mIv02 = Utils.findRequiredViewAsType(source, R.id.iv_02, "field 'mIv02'", ImageView.class);
    target.mIv03 = Utils.findRequiredViewAsType(source, R.id.iv_03, "field 'mIv03'", ImageView.class);
    target.mIv04 = Utils.findRequiredViewAsType(source, R.id.iv_04, "field 'mIv04'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws instead of acting twice on cleared bindings.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the activity's fields keeps it from holding views after unbinding.
    target.mLayout01 = null;
    target.mLayout02 = null;
    target.mLayout03 = null;
    target.mLayout04 = null;
    target.mTv01 = null;
    target.mTv02 = null;
    target.mTv03 = null;
    target.mTv04 = null;
    target.mIv01 = null;
    target.mIv02 = null;
    target.mIv03 = null;
    target.mIv04 = null;

    // Removing each listener drops its reference to the activity.
    layout01View.setOnClickListener(null);
    layout01View = null;
    layout02View.setOnClickListener(null);
    layout02View = null;
    layout03View.setOnClickListener(null);
    layout03View = null;
    layout04View.setOnClickListener(null);
    layout04View = null;

    // Cleared last, so a repeated call is caught by the check above.
    this.target = null;
  }
}
