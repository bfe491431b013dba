/*
 * Connects MusicFragment's four view fields to views found by id in a source view, and forwards
 * clicks on the two tab layouts to target.onClick. unbind undoes all of it.
 */
package com.quamerix.btlight.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quamerix.btlight.R;

public class MusicFragment_ViewBinding<T extends MusicFragment> implements Unbinder {
  protected T target;

  /**
   * Held only so that unbind can remove the click listener from the local tab.
   */
  private View view2131624149;

  /**
   * Held for the same reason, for the cloud tab.
   */
  private View view2131624150;

  @UiThread
  public MusicFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ivArt = Utils.findRequiredViewAsType(source, R.id.iv_art, "field 'ivArt'", ImageView.class);
    target.layoutArt = Utils.findRequiredViewAsType(source, R.id.layout_art, "field 'layoutArt'", FrameLayout.class);
    // The required lookups throw if an id is absent or the view has the wrong type, so the layout
    // must contain all four views.
    view = Utils.findRequiredView(source, R.id.layout_local, "field 'mLayoutLocal' and method 'onClick'");
    target.mLayoutLocal = Utils.castView(view, R.id.layout_local, "field 'mLayoutLocal'", RelativeLayout.class);
    view2131624149 = view;
    // DebouncingOnClickListener filters rapid repeated clicks before forwarding them to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layput_cloud, "field 'mLayputCloud' and method 'onClick'");
    target.mLayputCloud = Utils.castView(view, R.id.layput_cloud, "field 'mLayputCloud'", RelativeLayout.class);
    view2131624150 = view;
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
    // A second unbind finds target null and throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivArt = null;
    target.layoutArt = null;
    target.mLayoutLocal = null;
    target.mLayputCloud = null;

    // Removing the listeners drops their references to target; the fields are then set to null.
    view2131624149.setOnClickListener(null);
    view2131624149 = null;
    view2131624150.setOnClickListener(null);
    view2131624150 = null;

    this.target = null;
  }
}
