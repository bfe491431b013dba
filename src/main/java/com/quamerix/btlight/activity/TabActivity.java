/*
 * Hosts four fragments (light, music, timer and about) in one frame and switches among them with a
 * tab bar of four rows, each with an icon and a label. onCreate builds or recovers the fragments,
 * then ontabbarselect shows one fragment and hides the others while restyling the bar. The
 * selected row is marked selected and gets white text and a white-tinted icon; the rest get black
 * text and the plain icon. EventBus delivers two kinds of event: a tab request, which is stored
 * and applied on the next onResume, and a connection broadcast, which starts or stops the app's
 * job and on disconnect opens the scan screen. onDestroy undoes the registrations and drops the
 * device connection.
 */
package com.quamerix.btlight.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.drarelin.blelib.BroadcastEvent;

import com.quamerix.btlight.R;
import com.quamerix.btlight.event.TabEvent;
import com.quamerix.btlight.fragment.AboutFragment;
import com.quamerix.btlight.fragment.LightFragment;
import com.quamerix.btlight.fragment.MusicFragment;
import com.quamerix.btlight.fragment.TimerFragment;

import de.greenrobot.event.EventBus;

public class TabActivity extends BaseActivity {
    @BindView(R.id.frame)
    FrameLayout frame;
    @BindView(R.id.iv_01)
    ImageView mIv01;
    @BindView(R.id.iv_02)
    ImageView mIv02;
    @BindView(R.id.iv_03)
    ImageView mIv03;
    @BindView(R.id.iv_04)
    ImageView mIv04;
    @BindView(R.id.tv_01)
    TextView mTv01;
    @BindView(R.id.tv_02)
    TextView mTv02;
    @BindView(R.id.tv_03)
    TextView mTv03;
    @BindView(R.id.tv_04)
    TextView mTv04;
    @BindView(R.id.layout_01)
    LinearLayout mLayout01;           //灯
    @BindView(R.id.layout_02)
    LinearLayout mLayout02;           //音乐
    @BindView(R.id.layout_03)
    LinearLayout mLayout03;           //闹钟
    @BindView(R.id.layout_04)
    LinearLayout mLayout04;           //关于

    /**
     * Returned by the bind call in onCreate and released in onDestroy.
     */
    private Unbinder unbinder;
    private FragmentManager fragmentManager;
    private LightFragment mLightFragment;
    private MusicFragment mMusicFragment;
    private TimerFragment mTimerFragment;
    private AboutFragment mAboutFragment;

    /**
     * Tab asked for by the last TabEvent; it is used only while unlock is true.
     */
    private int tab_index;
    /**
     * Set by a TabEvent and cleared once onResume has switched to tab_index, so a request made
     * while this screen is in the background is applied when it comes back.
     */
    private boolean unlock;

    private static final String TAG_LIGHT = "light";
    private static final String TAG_MUSIC = "music";
    private static final String TAG_TIMER = "timer";
    private static final String TAG_ABOUT = "about";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        unbinder = ButterKnife.bind(this);
        fragmentManager = getSupportFragmentManager();
        // Stays registered until onDestroy, so both event handlers below also run while the
        // activity is paused or stopped.
        EventBus.getDefault().register(this);

        // Started here and again on each connected broadcast; stopped on disconnect and in
        // onDestroy.
        app.startJob();

        //初始化4个按钮的颜色 从第一个开始
        mLayout01.setSelected(true);
        mLayout02.setSelected(false);
        mLayout03.setSelected(false);
        mLayout04.setSelected(false);

        mTv01.setTextColor(Color.WHITE);
        mTv02.setTextColor(Color.BLACK);
        mTv03.setTextColor(Color.BLACK);
        mTv04.setTextColor(Color.BLACK);

        mIv01.setImageDrawable(tintDrawable(getResources().getDrawable(R.drawable.tab_light).mutate(), ColorStateList.valueOf(Color.WHITE)));
        mIv02.setImageResource(R.drawable.tab_music);
        mIv03.setImageResource(R.drawable.tab_timer);
        mIv04.setImageResource(R.drawable.tab_about);

        // Must come before ontabbarselect, whose transactions need all four fragment fields set.
        initFragment(savedInstanceState);
        // All four fragments were added to the frame, so this hides every one except light.
        ontabbarselect(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (unlock) {
            // Example: a TabEvent with index 2 arrives while another activity is in front. On
            // return this shows the timer fragment and restyles the third tab, then the flag is
            // reset so later resumes keep whatever tab the user picked.
            ontabbarselect(tab_index);
            unlock = false;
        }
    }

    // Instance state is deliberately not saved.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops further events from reaching an activity whose views are about
        // to be unbound.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        app.stopJob();
        // Disconnects only if a device is held, then clears the shared reference so it is not used
        // after this screen is gone.
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.disconnectedDevice();
            app.manager.cubicBLEDevice = null;
        }
    }

    /**
     * Positions 0 to 3 map to light, music, timer and about; any other value changes nothing. Each
     * case commits one transaction that shows the chosen fragment and hides the other three, so
     * repeating the current tab leaves the same state. It then marks one row selected and the
     * other three not.
     */
    private void ontabbarselect(int position) {
        switch (position) {
            case 0:
                fragmentManager.beginTransaction()
                        .show(mLightFragment)
                        .hide(mMusicFragment)
                        .hide(mTimerFragment)
                        .hide(mAboutFragment)
                        .commit();

                mLayout01.setSelected(true);
                mLayout02.setSelected(false);
                mLayout03.setSelected(false);
                mLayout04.setSelected(false);

                mTv01.setTextColor(Color.WHITE);
                mTv02.setTextColor(Color.BLACK);
                mTv03.setTextColor(Color.BLACK);
                mTv04.setTextColor(Color.BLACK);

                // mutate gives this drawable its own state, so the white tint does not carry over
                // to other drawables loaded from the same resource, such as the plain icons set on
                // the other tabs.
                mIv01.setImageDrawable(tintDrawable(getResources().getDrawable(R.drawable.tab_light).mutate(), ColorStateList.valueOf(Color.WHITE)));
                mIv02.setImageResource(R.drawable.tab_music);
                mIv03.setImageResource(R.drawable.tab_timer);
                mIv04.setImageResource(R.drawable.tab_about);

                break;
            case 1:
                fragmentManager.beginTransaction()
                        .hide(mLightFragment)
                        .show(mMusicFragment)
                        .hide(mTimerFragment)
                        .hide(mAboutFragment)
                        .commit();

                mLayout01.setSelected(false);
                mLayout02.setSelected(true);
                mLayout03.setSelected(false);
                mLayout04.setSelected(false);

                mTv01.setTextColor(Color.BLACK);
                mTv02.setTextColor(Color.WHITE);
                mTv03.setTextColor(Color.BLACK);
                mTv04.setTextColor(Color.BLACK);

                // Reloading the resource replaces any tinted copy left from an earlier selection
                // and brings back the plain icon.
                mIv01.setImageResource(R.drawable.tab_light);
                mIv02.setImageDrawable(tintDrawable(getResources().getDrawable(R.drawable.tab_music).mutate(), ColorStateList.valueOf(Color.WHITE)));
                mIv03.setImageResource(R.drawable.tab_timer);
                mIv04.setImageResource(R.drawable.tab_about);
                break;
            case 2:
                fragmentManager.beginTransaction()
                        .hide(mLightFragment)
                        .hide(mMusicFragment)
                        .show(mTimerFragment)
                        .hide(mAboutFragment)
                        .commit();

                mLayout01.setSelected(false);
                mLayout02.setSelected(false);
                mLayout03.setSelected(true);
                mLayout04.setSelected(false);

                mTv01.setTextColor(Color.BLACK);
                mTv02.setTextColor(Color.BLACK);
                mTv03.setTextColor(Color.WHITE);
                mTv04.setTextColor(Color.BLACK);

                mIv01.setImageResource(R.drawable.tab_light);
                mIv02.setImageResource(R.drawable.tab_music);
                mIv03.setImageDrawable(tintDrawable(getResources().getDrawable(R.drawable.tab_timer).mutate(), ColorStateList.valueOf(Color.WHITE)));
                mIv04.setImageResource(R.drawable.tab_about);

                break;
            case 3:
                fragmentManager.beginTransaction()
                        .hide(mLightFragment)
                        .hide(mMusicFragment)
                        .hide(mTimerFragment)
                        .show(mAboutFragment)
                        .commit();

                mLayout01.setSelected(false);
                mLayout02.setSelected(false);
                mLayout03.setSelected(false);
                mLayout04.setSelected(true);


                mTv01.setTextColor(Color.BLACK);
                mTv02.setTextColor(Color.BLACK);
                mTv03.setTextColor(Color.BLACK);
                mTv04.setTextColor(Color.WHITE);

                mIv01.setImageResource(R.drawable.tab_light);
                mIv02.setImageResource(R.drawable.tab_music);
                mIv03.setImageResource(R.drawable.tab_timer);
                mIv04.setImageDrawable(tintDrawable(getResources().getDrawable(R.drawable.tab_about).mutate(), ColorStateList.valueOf(Color.WHITE)));

                break;
        }
    }

    @OnClick({R.id.layout_01, R.id.layout_02, R.id.layout_03, R.id.layout_04})
    public void onClick(View view) {
        // The four bound ids map one to one onto tab positions 0 to 3.
        switch (view.getId()){
            case R.id.layout_01:
                ontabbarselect(0);
                break;
            case R.id.layout_02:
                ontabbarselect(1);
                break;
            case R.id.layout_03:
                ontabbarselect(2);
                break;
            case R.id.layout_04:
                ontabbarselect(3);
                break;
        }
    }

    /**
     * Wrapping lets DrawableCompat apply the tint on platform versions without native tint
     * support; callers must use the returned drawable, not the one passed in.
     */
    private Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    //收到广播事件 连接还是断开
    public void onEventMainThread(BroadcastEvent event) {
        // Only the action string matters: three action names are compared, and the
        // services-discovered case does nothing.
        Intent intent = event.getIntent();
        final String action = intent.getAction();
        if ("com.rfstar.kevin.service.ACTION_GATT_CONNECTED".equals(action)) {
            app.startJob();
        } else if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) {
            // On disconnect the job stops, any open dialog is dismissed and the scan screen is
            // opened; this activity is not finished here.
            app.stopJob();
            dismissDialog();
            startActivity(new Intent(mContext, ScanActivity.class));
        } else if ("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
        }
    }

    //Fragment切换的监听
    public void onEventMainThread(TabEvent event) {
        // Only records the request; the switch itself happens in onResume.
        unlock = true;
        tab_index = event.getTabIndex();
    }

    private void initFragment(Bundle savedInstanceState) {
        // With saved state the fragments may already exist in the manager, so each is looked up by
        // its tag to avoid adding a duplicate. A lookup that finds nothing leaves the field null,
        // and the checks below handle it.
        if (savedInstanceState != null) {
            mLightFragment = (LightFragment) fragmentManager.findFragmentByTag(TAG_LIGHT);
            mMusicFragment = (MusicFragment) fragmentManager.findFragmentByTag(TAG_MUSIC);
            mTimerFragment = (TimerFragment) fragmentManager.findFragmentByTag(TAG_TIMER);
            mAboutFragment = (AboutFragment) fragmentManager.findFragmentByTag(TAG_ABOUT);
        }
        // Each missing fragment is created and added to the frame under its tag in its own
        // transaction, so all four stay attached and a tab change only toggles visibility.
        if (mLightFragment == null) {
            mLightFragment = new LightFragment();
            fragmentManager
                    .beginTransaction()
                    .add(R.id.frame, mLightFragment, TAG_LIGHT)
                    .commit();
        }
        if (mMusicFragment == null) {
            mMusicFragment = new MusicFragment();
            fragmentManager
                    .beginTransaction()
                    .add(R.id.frame, mMusicFragment, TAG_MUSIC)
                    .commit();
        }
        if (mTimerFragment == null) {
            mTimerFragment = new TimerFragment();
            fragmentManager
                    .beginTransaction()
                    .add(R.id.frame, mTimerFragment, TAG_TIMER)
                    .commit();
        }
        if (mAboutFragment == null) {
            mAboutFragment = new AboutFragment();
            fragmentManager
                    .beginTransaction()
                    .add(R.id.frame, mAboutFragment, TAG_ABOUT)
                    .commit();
        }
    }
}
