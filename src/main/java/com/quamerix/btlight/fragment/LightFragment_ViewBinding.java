/*
 * Wires LightFragment to its layout. It looks up each view by id and stores it in the fragment's
 * field. The power switch and the eight mode views also get click listeners that call back into
 * the fragment. Each clickable view is kept in a private field here so that unbind can detach its
 * listener. Unbind then nulls every fragment field and can run only once.
 */
package com.quamerix.btlight.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quamerix.btlight.R;
import com.skydoves.colorpickerview.ColorPickerView;

/**
 * Binds the light screen's views, the power switch to onpw and the mode images and labels to
 * LightFragment.onClick.
 */
public class LightFragment_ViewBinding<T extends LightFragment> implements Unbinder {
  /**
   * Null after unbind; this is also the flag that stops a second unbind.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the listener set on this view.
   */
  private View pwSwView;

  private View tv01View;

  private View tv02View;

  private View tv03View;

  private View tv04View;

  private View iv01View;

  private View iv02View;

  private View iv03View;

  private View iv04View;

  @UiThread
  public LightFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The view is looked up once as a plain View and then cast. The uncast reference is kept for
    // the listener, and the cast one goes into the fragment field.
    view = Utils.findRequiredView(source, R.id.pw_sw, "field 'pwSw' and method 'onpw'");
    target.pwSw = Utils.castView(view, R.id.pw_sw, "field 'pwSw'", ImageView.class);
    pwSwView = view;
    // ButterKnife's debouncing listener ignores a repeat click that arrives before the previous
    // one has been cleared on the main thread. A quick double tap therefore calls onpw once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onpw();
      }
    });
    // Bound as a field only; no listener is attached to the colour picker here.
    target.colorPickerView = Utils.findRequiredViewAsType(source, R.id.colorPickerView, "field 'colorPickerView'", ColorPickerView.class);
    // Each of the eight mode labels and images forwards the tapped view as p0. That view is all
    // onClick receives to tell them apart.
    view = Utils.findRequiredView(source, R.id.tv_01, "field 'tv01' and method 'onClick'");
    target.tv01 = Utils.castView(view, R.id.tv_01, "field 'tv01'", TextView.class);
    tv01View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_02, "field 'tv02' and method 'onClick'");
    target.tv02 = Utils.castView(view, R.id.tv_02, "field 'tv02'", TextView.class);
    tv02View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_03, "field 'tv03' and method 'onClick'");
    target.tv03 = Utils.castView(view, R.id.tv_03, "field 'tv03'", TextView.class);
    tv03View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_04, "field 'tv04' and method 'onClick'");
    target.tv04 = Utils.castView(view, R.id.tv_04, "field 'tv04'", TextView.class);
    tv04View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_01, "field 'iv01' and method 'onClick'");
    target.iv01 = Utils.castView(view, R.id.iv_01, "field 'iv01'", ImageView.class);
    iv01View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_02, "field 'iv02' and method 'onClick'");
    target.iv02 = Utils.castView(view, R.id.iv_02, "field 'iv02'", ImageView.class);
    iv02View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_03, "field 'iv03' and method 'onClick'");
    target.iv03 = Utils.castView(view, R.id.iv_03, "field 'iv03'", ImageView.class);
    iv03View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_04, "field 'iv04' and method 'onClick'");
    target.iv04 = Utils.castView(view, R.id.iv_04, "field 'iv04'", ImageView.class);
    iv04View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The two seek bars, the seek view and the speed image are bound without listeners, so their
    // handlers must be set up outside this binding.
    target.brightness = Utils.findRequiredViewAsType(source, R.id.brightness, "field 'brightness'", SeekBar.class);
    target.mSeekSpeed = Utils.findRequiredViewAsType(source, R.id.seek_speed, "field 'mSeekSpeed'", SeekBar.class);
    target.mSeekView = Utils.findRequiredViewAsType(source, R.id.seek_view, "field 'mSeekView'", View.class);
    target.mIvSpeed = Utils.findRequiredViewAsType(source, R.id.iv_speed, "field 'mIvSpeed'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Dropping the fragment's view references lets the destroyed view tree be collected even while
    // the fragment object lives on.
    target.pwSw = null;
    target.colorPickerView = null;
    target.tv01 = null;
    target.tv02 = null;
    target.tv03 = null;
    target.tv04 = null;
    target.iv01 = null;
    target.iv02 = null;
    target.iv03 = null;
    target.iv04 = null;
    target.brightness = null;
    target.mSeekSpeed = null;
    target.mSeekView = null;
    target.mIvSpeed = null;

    // Only the nine views that were given listeners are detached here. After this they no longer
    // call into the fragment. The colour picker and seek bars got no listener, so they are not in
    // this list.
    pwSwView.setOnClickListener(null);
    pwSwView = null;
    tv01View.setOnClickListener(null);
    tv01View = null;
    tv02View.setOnClickListener(null);
    tv02View = null;
    tv03View.setOnClickListener(null);
    tv03View = null;
    tv04View.setOnClickListener(null);
    tv04View = null;
    iv01View.setOnClickListener(null);
    iv01View = null;
    iv02View.setOnClickListener(null);
    iv02View = null;
    iv03View.setOnClickListener(null);
    iv03View = null;
    iv04View.setOnClickListener(null);
    iv04View = null;

    // Marks the binding as cleared.
    this.target = null;
  }
}
