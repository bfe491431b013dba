/*
 * Binds ChooseWeekActivity's views in the ButterKnife style. The constructor looks up every
 * required view in source, casts it into the matching target field, and attaches debouncing click
 * listeners to the close and save buttons that forward to target.onClick. unbind undoes all of it:
 * it nulls the fields, detaches both listeners and drops the target, so a second call throws.
 */
package com.quamerix.btlight.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quamerix.btlight.R;

public class ChooseWeekActivity_ViewBinding<T extends ChooseWeekActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the close button so unbind can detach its listener; the following field does the same
   * for the save button.
   */
  private View view2131624057;

  private View view2131624058;

  @UiThread
  public ChooseWeekActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method for the library's error message when the
    // view is missing from the layout.
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'mBtnClose' and method 'onClick'");
    target.mBtnClose = Utils.castView(view, R.id.btn_close, "field 'mBtnClose'", TextView.class);
    view2131624057 = view;
    // Repeated rapid taps are collapsed before they reach onClick, which then dispatches on the
    // view id.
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
    // The checkboxes only get fields and no listeners, because their state is read when save is
    // pressed.
    target.mCb01 = Utils.findRequiredViewAsType(source, R.id.cb_01, "field 'mCb01'", CheckBox.class);
    target.mCb02 = Utils.findRequiredViewAsType(source, R.id.cb_02, "field 'mCb02'", CheckBox.class);
    target.mCb03 = Utils.findRequiredViewAsType(source, R.id.cb_03, "field 'mCb03'", CheckBox.class);
    target.mCb04 = Utils.findRequiredViewAsType(source, R.id.cb_04, "field 'mCb04'", CheckBox.class);
    target.mCb05 = Utils.findRequiredViewAsType(source, R.id.cb_05, "field 'mCb05'", CheckBox.class);
    target.mCb06 = Utils.findRequiredViewAsType(source, R.id.cb_06, "field 'mCb06'", CheckBox.class);
    target.mCb07 = Utils.findRequiredViewAsType(source, R.id.cb_07, "field 'mCb07'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the "still bound" flag, so a repeated unbind fails here instead of
    // dereferencing cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBtnClose = null;
    target.mBtnSave = null;
    target.mCb01 = null;
    target.mCb02 = null;
    target.mCb03 = null;
    target.mCb04 = null;
    target.mCb05 = null;
    target.mCb06 = null;
    target.mCb07 = null;

    // Clearing the listeners breaks the reference each anonymous listener holds to the target.
    view2131624057.setOnClickListener(null);
    view2131624057 = null;
    view2131624058.setOnClickListener(null);
    view2131624058 = null;

    this.target = null;
  }
}
