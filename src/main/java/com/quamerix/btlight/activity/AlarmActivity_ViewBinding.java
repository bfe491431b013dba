/*
 * Finds each bound view of AlarmActivity in the given root and stores it in the activity's fields.
 * It attaches a debounced click listener to each view that has a handler. Butter Knife's
 * required-view lookups throw when an id is missing, so the layout must be set before this
 * constructor runs. unbind reverses all of it once.
 */
package com.quamerix.btlight.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quamerix.btlight.R;
import com.quamerix.btlight.view.widget.views.WheelView;

/**
 * Binds the wheels, the AM and PM views and the sound bar of AlarmActivity, and routes every
 * tappable view to AlarmActivity.onClick.
 */
public class AlarmActivity_ViewBinding<T extends AlarmActivity> implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Each view with a listener is kept here so unbind can detach that listener.
   */
  private View tvAmView;

  private View tvPmView;

  private View btnCloseView;

  private View btnSaveView;

  private View tvRepeatView;

  @UiThread
  public AlarmActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mWvH = Utils.findRequiredViewAsType(source, R.id.wv_h, "field 'mWvH'", WheelView.class);
    target.mWvM = Utils.findRequiredViewAsType(source, R.id.wv_m, "field 'mWvM'", WheelView.class);
    // tv_am is both a field and a click target, so one lookup feeds both the cast and the
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_am, "field 'mTvAm' and method 'onClick'");
    target.mTvAm = Utils.castView(view, R.id.tv_am, "field 'mTvAm'", TextView.class);
    tvAmView = view;
    // The debouncing listener drops a tap that comes before the main thread re-enables clicks, so
    // a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_pm, "field 'mTvPm' and method 'onClick'");
    target.mTvPm = Utils.castView(view, R.id.tv_pm, "field 'mTvPm'", TextView.class);
    tvPmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSbSound = Utils.findRequiredViewAsType(source, R.id.sb_sound, "field 'mSbSound'", SeekBar.class);
    // btn_close has no field; it is found only to take the click listener.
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
    view = Utils.findRequiredView(source, R.id.tv_repeat, "method 'onClick'");
    tvRepeatView = view;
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
    // Unbinding twice fails here instead of touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWvH = null;
    target.mWvM = null;
    target.mTvAm = null;
    target.mTvPm = null;
    target.mSbSound = null;

    // Clearing the listener releases the anonymous listener, which holds the activity as target.
    tvAmView.setOnClickListener(null);
    tvAmView = null;
    tvPmView.setOnClickListener(null);
    tvPmView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
    tvRepeatView.setOnClickListener(null);
    tvRepeatView = null;

    this.target = null;
  }
}
