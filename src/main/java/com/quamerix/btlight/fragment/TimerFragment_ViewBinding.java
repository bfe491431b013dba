/*
 * Connects TimerFragment's view fields to the views in its layout and routes taps on the two
 * setting icons to the fragment's onClick. The constructor looks up each view by id and casts it
 * to the field's type. unbind clears the same fields and click listeners, and it can run only once
 * per binding.
 */
package com.quamerix.btlight.fragment;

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
import com.kyleduo.switchbutton.SwitchButton;

public class TimerFragment_ViewBinding<T extends TimerFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View alarmSettingView;

  private View sleepSettingView;

  @UiThread
  public TimerFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_setting_alarm, "field 'mIvSettingAlarm' and method 'onClick'");
    target.mIvSettingAlarm = Utils.castView(view, R.id.iv_setting_alarm, "field 'mIvSettingAlarm'", ImageView.class);
    alarmSettingView = view;
    // The debouncing listener ignores a tap that arrives before the previous one has finished
    // being handled, so a quick double tap does not start the settings screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting_sleep, "field 'mIvSettingSleep' and method 'onClick'");
    target.mIvSettingSleep = Utils.castView(view, R.id.iv_setting_sleep, "field 'mIvSettingSleep'", ImageView.class);
    sleepSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Fields without click handlers need only the type-checked lookup.
    target.mLayoutCb = Utils.findRequiredViewAsType(source, R.id.layout_cb, "field 'mLayoutCb'", LinearLayout.class);
    target.mTvAlarmTime = Utils.findRequiredViewAsType(source, R.id.tv_alarm_time, "field 'mTvAlarmTime'", TextView.class);
    target.mSwitchButtonAlarm = Utils.findRequiredViewAsType(source, R.id.switch_button_alarm, "field 'mSwitchButtonAlarm'", SwitchButton.class);
    target.mTvSleepTime = Utils.findRequiredViewAsType(source, R.id.tv_sleep_time, "field 'mTvSleepTime'", TextView.class);
    target.mTvSleepH = Utils.findRequiredViewAsType(source, R.id.tv_sleep_h, "field 'mTvSleepH'", TextView.class);
    target.mTvSleepM = Utils.findRequiredViewAsType(source, R.id.tv_sleep_m, "field 'mTvSleepM'", TextView.class);
    target.mTvSleepS = Utils.findRequiredViewAsType(source, R.id.tv_sleep_s, "field 'mTvSleepS'", TextView.class);
    target.mSwitchButtonSleep = Utils.findRequiredViewAsType(source, R.id.switch_button_sleep, "field 'mSwitchButtonSleep'", SwitchButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvSettingAlarm = null;
    target.mIvSettingSleep = null;
    target.mLayoutCb = null;
    target.mTvAlarmTime = null;
    target.mSwitchButtonAlarm = null;
    target.mTvSleepTime = null;
    target.mTvSleepH = null;
    target.mTvSleepM = null;
    target.mTvSleepS = null;
    target.mSwitchButtonSleep = null;

    // Removing the listeners drops their references to target, whose fields were just cleared.
    alarmSettingView.setOnClickListener(null);
    alarmSettingView = null;
    sleepSettingView.setOnClickListener(null);
    sleepSettingView = null;

    this.target = null;
  }
}
