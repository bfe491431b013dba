/*
 * Wires a SleepActivity's layout into it. The constructor looks up each view by id and stores it
 * in the matching target field. Clickable views get a debounced listener that forwards to
 * target.onClick, so every click on the four interval rows, the customize text, the two-hours
 * view, close and save reaches one handler that tells them apart by view id. The clickable views
 * are also kept in the private fields here so unbind can detach their listeners later.
 * Construction needs the layout already set, and unbind may run only once per instance.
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

public class SleepActivity_ViewBinding<T extends SleepActivity> implements Unbinder {
  /**
   * Target whose fields are filled. Unbind sets it to null, and that null is how a second unbind
   * is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the listener; the same holds for the other seven View fields
   * below.
   */
  private View layout15mView;

  private View layout30mView;

  private View layout45mView;

  private View layout60mView;

  private View tvCustomizeView;

  private View ivTwohoursView;

  private View btnCloseView;

  private View btnSaveView;

  @UiThread
  public SleepActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view: it is found once as a plain View, cast for the field,
    // remembered for unbind, then given its listener.
    View view;
    // Each required lookup fails with an exception naming the quoted field if the id is absent or
    // has the wrong type, so a layout change shows up at bind time rather than as a null later.
    target.mTv15m = Utils.findRequiredViewAsType(source, R.id.tv_15m, "field 'mTv15m'", TextView.class);
    target.mIv15m = Utils.findRequiredViewAsType(source, R.id.iv_15m, "field 'mIv15m'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_15m, "field 'mLayout15m' and method 'onClick'");
    target.mLayout15m = Utils.castView(view, R.id.layout_15m, "field 'mLayout15m'", LinearLayout.class);
    layout15mView = view;
    // The listener passes the clicked view itself, so target.onClick can tell the rows apart by
    // its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTv30m = Utils.findRequiredViewAsType(source, R.id.tv_30m, "field 'mTv30m'", TextView.class);
    target.mIv30m = Utils.findRequiredViewAsType(source, R.id.iv_30m, "field 'mIv30m'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_30m, "field 'mLayout30m' and method 'onClick'");
    target.mLayout30m = Utils.castView(view, R.id.layout_30m, "field 'mLayout30m'", LinearLayout.class);
    layout30mView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTv45m = Utils.findRequiredViewAsType(source, R.id.tv_45m, "field 'mTv45m'", TextView.class);
    target.mIv45m = Utils.findRequiredViewAsType(source, R.id.iv_45m, "field 'mIv45m'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_45m, "field 'mLayout45m' and method 'onClick'");
    target.mLayout45m = Utils.castView(view, R.id.layout_45m, "field 'mLayout45m'", LinearLayout.class);
    layout45mView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTv60m = Utils.findRequiredViewAsType(source, R.id.tv_60m, "field 'mTv60m'", TextView.class);
    target.mIv60m = Utils.findRequiredViewAsType(source, R.id.iv_60m, "field 'mIv60m'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_60m, "field 'mLayout60m' and method 'onClick'");
    target.mLayout60m = Utils.castView(view, R.id.layout_60m, "field 'mLayout60m'", LinearLayout.class);
    layout60mView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_customize, "field 'mTvCustomize' and method 'onClick'");
    target.mTvCustomize = Utils.castView(view, R.id.tv_customize, "field 'mTvCustomize'", TextView.class);
    tvCustomizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_twohours, "field 'mIvTwohours' and method 'onClick'");
    // The field is filled through a TextView cast, so the view with this id must be a TextView in
    // the layout.
    target.mIvTwohours = Utils.castView(view, R.id.iv_twohours, "field 'mIvTwohours'", TextView.class);
    ivTwohoursView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvCounter = Utils.findRequiredViewAsType(source, R.id.tv_counter, "field 'mTvCounter'", TextView.class);
    target.mIvCus = Utils.findRequiredViewAsType(source, R.id.iv_cus, "field 'mIvCus'", ImageView.class);
    // Close and save have no field on the target; they are bound only for their click handler.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'onClick'");
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of touching the released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the target's fields drops its references to the layout's views once unbound.
    target.mTv15m = null;
    target.mIv15m = null;
    target.mLayout15m = null;
    target.mTv30m = null;
    target.mIv30m = null;
    target.mLayout30m = null;
    target.mTv45m = null;
    target.mIv45m = null;
    target.mLayout45m = null;
    target.mTv60m = null;
    target.mIv60m = null;
    target.mLayout60m = null;
    target.mTvCustomize = null;
    target.mIvTwohours = null;
    target.mTvCounter = null;
    target.mIvCus = null;

    // Removing each listener before dropping the reference breaks the link from the view back to
    // this binding and the target.
    layout15mView.setOnClickListener(null);
    layout15mView = null;
    layout30mView.setOnClickListener(null);
    layout30mView = null;
    layout45mView.setOnClickListener(null);
    layout45mView = null;
    layout60mView.setOnClickListener(null);
    layout60mView = null;
    tvCustomizeView.setOnClickListener(null);
    tvCustomizeView = null;
    ivTwohoursView.setOnClickListener(null);
    ivTwohoursView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
    // Cleared last, this marks the binding as released for the check above.
    this.target = null;
  }
}
