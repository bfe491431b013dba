/*
 * Fills MusicLocalFragment's song list and empty-text fields from the inflated layout by id, and
 * nulls them on unbind.
 */
package com.quamerix.btlight.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quamerix.btlight.R;
import com.quamerix.btlight.view.CheckEmptyRecyclerView;

/**
 * ButterKnife binding for MusicLocalFragment: the song list and its empty view.
 */
public class MusicLocalFragment_ViewBinding<T extends MusicLocalFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MusicLocalFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type, so a layout mismatch fails at bind
    // time.
    target.mRvMusic = Utils.findRequiredViewAsType(source, R.id.rv_music, "field 'mRvMusic'", CheckEmptyRecyclerView.class);
    target.mTvNoMusic = Utils.findRequiredViewAsType(source, R.id.tv_no_music, "field 'mTvNoMusic'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRvMusic = null;
    target.mTvNoMusic = null;

    this.target = null;
  }
}
