/*
 * Routes taps on three app icons to MusicCloudFragment.onClick. No fragment fields are filled. The
 * icon views are kept here only so unbind can remove their listeners.
 */
package com.quamerix.btlight.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quamerix.btlight.R;

/**
 * ButterKnife binding for MusicCloudFragment: the three app buttons, all routed to target.onClick.
 */
public class MusicCloudFragment_ViewBinding<T extends MusicCloudFragment> implements Unbinder {
  protected T target;

  private View spotifyView;

  private View youtubeView;

  private View pandoraView;

  @UiThread
  public MusicCloudFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description names only a method, so the view is not assigned to any fragment field.
    view = Utils.findRequiredView(source, R.id.iv_spotify, "method 'onClick'");
    spotifyView = view;
    // The tapped icon is forwarded as p0, so onClick must tell the three apps apart by that view.
    // The debouncing listener drops a repeat tap that lands before the first one is cleared.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_youtube, "method 'onClick'");
    youtubeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_pandora, "method 'onClick'");
    pandoraView = view;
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
    // There are no fragment fields to clear, so target is only checked here and then nulled at the
    // end; a second call throws.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

    spotifyView.setOnClickListener(null);
    spotifyView = null;
    youtubeView.setOnClickListener(null);
    youtubeView = null;
    pandoraView.setOnClickListener(null);
    pandoraView = null;

    // Clearing target is what makes any later unbind throw.
    this.target = null;
  }
}
