/*
 * Full-screen copy of a four-tab bar, with the first tab shown as selected when it opens. Tapping
 * tab two, three or four posts a TabEvent with index 1, 2 or 3 on the default EventBus, highlights
 * that tab and closes the screen. Tapping the first tab only re-highlights it and keeps the screen
 * open. The back key is swallowed, so the screen closes only through one of those three tabs or
 * when a SleepEvent arrives. The activity registers on the bus in onCreate and unregisters in
 * onDestroy.
 */
package com.quamerix.btlight.activity;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quamerix.btlight.R;
import com.quamerix.btlight.event.SleepEvent;
import com.quamerix.btlight.event.TabEvent;

import de.greenrobot.event.EventBus;

public class LockActivity extends Activity {

    @BindView(R.id.layout_01)
    LinearLayout mLayout01;
    @BindView(R.id.layout_02)
    LinearLayout mLayout02;
    @BindView(R.id.layout_03)
    LinearLayout mLayout03;
    @BindView(R.id.layout_04)
    LinearLayout mLayout04;
    @BindView(R.id.tv_01)
    TextView mTv01;
    @BindView(R.id.tv_02)
    TextView mTv02;
    @BindView(R.id.tv_03)
    TextView mTv03;
    @BindView(R.id.tv_04)
    TextView mTv04;
    @BindView(R.id.iv_01)
    ImageView mIv01;
    @BindView(R.id.iv_02)
    ImageView mIv02;
    @BindView(R.id.iv_03)
    ImageView mIv03;
    @BindView(R.id.iv_04)
    ImageView mIv04;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        ButterKnife.bind(this);
        // The initial state is identical to the layout_01 branch of onClick: white text and a
        // white-tinted icon mark the selected tab, and the others show black text with their plain
        // drawables.
        mLayout01.setSelected(true);
        mLayout02.setSelected(false);
        mLayout03.setSelected(false);
        mLayout04.setSelected(false);
        mTv01.setTextColor(Color.WHITE);
        mTv02.setTextColor(Color.BLACK);
        mTv03.setTextColor(Color.BLACK);
        mTv04.setTextColor(Color.BLACK);
        // mutate() gives this drawable its own state, so the white tint does not spread to other
        // users of tab_light.
        mIv01.setImageDrawable(tintDrawable(getResources().getDrawable(R.drawable.tab_light).mutate(), ColorStateList.valueOf(Color.WHITE)));
        mIv02.setImageResource(R.drawable.tab_music);
        mIv03.setImageResource(R.drawable.tab_timer);
        mIv04.setImageResource(R.drawable.tab_about);
        // Registration is needed for onEventMainThread to receive SleepEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from holding and calling into a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.layout_01, R.id.layout_02, R.id.layout_03, R.id.layout_04})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_01:
                // The first tab posts no event and does not finish, so the screen stays up.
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
                break;
            case R.id.layout_02:
                // The event is posted before finish(); index 1 stands for the second tab, and no
                // TabEvent(0) is ever sent from here.
                EventBus.getDefault().post(new TabEvent(1));
                mLayout01.setSelected(false);
                mLayout02.setSelected(true);
                mLayout03.setSelected(false);
                mLayout04.setSelected(false);
                mTv01.setTextColor(Color.BLACK);
                mTv02.setTextColor(Color.WHITE);
                mTv03.setTextColor(Color.BLACK);
                mTv04.setTextColor(Color.BLACK);
                mIv01.setImageResource(R.drawable.tab_light);
                mIv02.setImageDrawable(tintDrawable(getResources().getDrawable(R.drawable.tab_music).mutate(), ColorStateList.valueOf(Color.WHITE)));
                mIv03.setImageResource(R.drawable.tab_timer);
                mIv04.setImageResource(R.drawable.tab_about);
                // The restyling above is visible only until the activity closes.
                finish();
                break;
            case R.id.layout_03:
                EventBus.getDefault().post(new TabEvent(2));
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
                finish();
                break;
            case R.id.layout_04:
                EventBus.getDefault().post(new TabEvent(3));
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
                finish();
                break;
        }
    }

    /**
     * DrawableCompat.wrap returns a drawable that supports tinting on older platform levels. The
     * tint is applied to the wrapper, so callers must display the returned object rather than the
     * original.
     */
    private Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wappedDrawable, colors);
        return wappedDrawable;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back means the user cannot leave this screen that way; all other keys get
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Delivered on the main thread by EventBus's method-name convention. Any SleepEvent closes the
     * screen, whatever it contains.
     */
    public void onEventMainThread(SleepEvent sleepEvent) {
        finish();
    }
}
