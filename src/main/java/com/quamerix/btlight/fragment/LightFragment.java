/*
 * Turns user input into light commands and keeps the chosen settings in a LightBean stored through
 * PrefUtils. onCreateView restores power, brightness, speed and mode from the saved bean, which
 * replays the stored mode command, and then installs the listeners. Power toggles, seek-bar
 * releases and mode picks each send one command through sendData and update the bean. Mode 2 runs
 * a Handler loop that forwards the latest picked colour until another mode is chosen or the
 * fragment is destroyed. The bean is written back when the view is destroyed.
 */
package com.quamerix.btlight.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.githang.statusbar.StatusBarCompat;
import com.quamerix.btlight.R;
import com.quamerix.btlight.activity.LockActivity;
import com.quamerix.btlight.data.Command;
import com.quamerix.btlight.data.LightBean;
import com.quamerix.btlight.data.SleepBean;
import com.quamerix.btlight.util.PrefUtils;
import com.skydoves.colorpickerview.ColorPickerView;

public class LightFragment extends BaseFragment{

    @BindView(R.id.pw_sw)
    ImageView pwSw;
    @BindView(R.id.colorPickerView)
    ColorPickerView colorPickerView;
    @BindView(R.id.tv_01)
    TextView tv01;
    @BindView(R.id.tv_02)
    TextView tv02;
    @BindView(R.id.tv_03)
    TextView tv03;
    @BindView(R.id.tv_04)
    TextView tv04;
    @BindView(R.id.iv_01)
    ImageView iv01;
    @BindView(R.id.iv_02)
    ImageView iv02;
    @BindView(R.id.iv_03)
    ImageView iv03;
    @BindView(R.id.iv_04)
    ImageView iv04;
    @BindView(R.id.brightness)
    SeekBar brightness;
    @BindView(R.id.seek_speed)
    SeekBar mSeekSpeed;
    @BindView(R.id.seek_view)
    View mSeekView;
    @BindView(R.id.iv_speed)
    ImageView mIvSpeed;
    private Unbinder unbinder;

    /**
     * Current power state, toggled by onpw; ON and OFF are only named true and false values used
     * to assign it.
     */
    private boolean PW = true;
    private boolean ON = true;
    private boolean OFF = false;
    /**
     * Changed by every control even when sendData drops the command, so the saved bean can hold
     * settings the device never received.
     */
    private LightBean mLightBean;
    /**
     * True only while mode 2 is active; it gates both the colour listener and the repeating
     * runnable.
     */
    private boolean isMagic = false;

    @OnClick(R.id.pw_sw)
    void onpw(){
        // Off disables the colour picker and sends SetPower 0x00; on enables the picker and sends
        // 0x01.
        if (PW){
            PW = OFF;
            colorPickerView.setEnabled(false);
            sendData(Command.SetPower((byte)0x00));
            mLightBean.setPower(false);
        } else {
            PW = ON;
            colorPickerView.setEnabled(true);
            sendData(Command.SetPower((byte)0x01));
            mLightBean.setPower(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        StatusBarCompat.setStatusBarColor(getActivity(), Color.parseColor("#ffffff"), true);
        View view = inflater.inflate(R.layout.fragment_light, container, false);
        unbinder = ButterKnife.bind(this, view);
        mLightBean = PrefUtils.getLight(mContext);
        PW = mLightBean.isPower();
        colorPickerView.setEnabled(PW);
        brightness.setProgress(mLightBean.getBrightness());
        mSeekSpeed.setProgress(mLightBean.getSpeed());
        // Restoring goes through onClick, so it also highlights the button, resends SetMode (or
        // opens ScanActivity when disconnected) and, for mode 2, starts the colour loop. A saved
        // mode outside 1–4 selects nothing and sends nothing.
        switch (mLightBean.getMode()) {
            case 1:
                onClick(iv01);
                break;
            case 2:
                onClick(iv02);
                break;
            case 3:
                onClick(iv03);
                break;
            case 4:
                onClick(iv04);
                break;
        }

        colorPickerView.setColorListener(new ColorPickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                // Picks are only recorded in mode 2, where the runnable sends them; in other modes
                // a chosen colour is discarded.
                if (isMagic) {
                    mColor = color;
                }
            }
        });
        brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final position is sent, when the finger lifts. The byte cast keeps the
                // low 8 bits: progress 200 becomes byte -56, whose bit pattern 0xC8 still reads as
                // 200 unsigned.
                sendData(Command.SetBright((byte) seekBar.getProgress()));
                mLightBean.setBrightness(seekBar.getProgress());
            }
        });
        mSeekSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends only on release, as the brightness bar does, but through SetLightRate.
                sendData(Command.SetLightRate((byte) seekBar.getProgress()));
                mLightBean.setSpeed(seekBar.getProgress());

            }
        });
        // Checked on each view creation; onHiddenChanged repeats the check when the fragment is
        // shown again.
        showLock();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showLock();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Saving each time the view is torn down lets the next onCreateView restore the same
        // power, brightness, speed and mode.
        PrefUtils.setLight(mContext, mLightBean);
    }

    @OnClick({R.id.iv_01, R.id.iv_02, R.id.iv_03, R.id.iv_04, R.id.tv_01, R.id.tv_02, R.id.tv_03, R.id.tv_04})
    public void onClick(View view) {
        // The icon and label of a mode share one case. Each case first sets isMagic and the colour
        // loop, then sends SetMode, highlights its own pair while resetting the other three, sets
        // the speed controls and records the mode.
        switch (view.getId()) {
            case R.id.iv_01:
            case R.id.tv_01:
                // Leaving mode 2 stops the loop: removeCallbacks clears a pending post, and
                // isMagic false stops a running tick from posting itself again.
                isMagic = false;
                mHandler.removeCallbacks(mRunnable);
                sendData(Command.SetMode((byte) 1));
                tv01.setTextColor(0xFFFF8000);
                tv02.setTextColor(Color.BLACK);
                tv03.setTextColor(Color.BLACK);
                tv04.setTextColor(Color.BLACK);
                iv01.setBackgroundResource(R.drawable.ic_mode1_prs);
                iv02.setBackgroundResource(R.drawable.ic_mode2_nor);
                iv03.setBackgroundResource(R.drawable.ic_mode3_nor);
                iv04.setBackgroundResource(R.drawable.ic_mode4_nor);

                // Modes 1, 2 and 4 hide the speed bar but keep its space (INVISIBLE) and show
                // mSeekView with the disabled speed icon.
                mSeekSpeed.setVisibility(View.INVISIBLE);
                mSeekView.setVisibility(View.VISIBLE);
                mIvSpeed.setImageResource(R.drawable.icon_speed_dis);
                mLightBean.setMode(1);
                break;
            case R.id.iv_02:
            case R.id.tv_02:
                isMagic = true;
                // The first tick comes after 100 ms; the runnable then posts itself again for as
                // long as isMagic stays true.
                mHandler.postDelayed(mRunnable, 100);
                sendData(Command.SetMode((byte) 2));
                tv01.setTextColor(Color.BLACK);
                tv02.setTextColor(0xFFFF8000);
                tv03.setTextColor(Color.BLACK);
                tv04.setTextColor(Color.BLACK);
                iv01.setBackgroundResource(R.drawable.ic_mode1_nor);
                iv02.setBackgroundResource(R.drawable.ic_mode2_prs);
                iv03.setBackgroundResource(R.drawable.ic_mode3_nor);
                iv04.setBackgroundResource(R.drawable.ic_mode4_nor);

                mSeekSpeed.setVisibility(View.INVISIBLE);
                mSeekView.setVisibility(View.VISIBLE);
                mIvSpeed.setImageResource(R.drawable.icon_speed_dis);
                mLightBean.setMode(2);
                break;
            case R.id.iv_03:
            case R.id.tv_03:
                isMagic = false;
                mHandler.removeCallbacks(mRunnable);
                sendData(Command.SetMode((byte) 3));
                tv01.setTextColor(Color.BLACK);
                tv02.setTextColor(Color.BLACK);
                tv03.setTextColor(0xFFFF8000);
                tv04.setTextColor(Color.BLACK);
                iv01.setBackgroundResource(R.drawable.ic_mode1_nor);
                iv02.setBackgroundResource(R.drawable.ic_mode2_nor);
                iv03.setBackgroundResource(R.drawable.ic_mode3_prs);
                iv04.setBackgroundResource(R.drawable.ic_mode4_nor);
                // Mode 3 is the only mode with an adjustable speed; GONE takes mSeekView out of
                // the layout.
                mSeekSpeed.setVisibility(View.VISIBLE);
                mSeekView.setVisibility(View.GONE);
                mIvSpeed.setImageResource(R.drawable.icon_speed);
                mLightBean.setMode(3);
                break;
            case R.id.iv_04:
            case R.id.tv_04:
                isMagic = false;
                mHandler.removeCallbacks(mRunnable);
                sendData(Command.SetMode((byte) 4));
                tv01.setTextColor(Color.BLACK);
                tv02.setTextColor(Color.BLACK);
                tv03.setTextColor(Color.BLACK);
                tv04.setTextColor(0xFFFF8000);
                iv01.setBackgroundResource(R.drawable.ic_mode1_nor);
                iv02.setBackgroundResource(R.drawable.ic_mode2_nor);
                iv03.setBackgroundResource(R.drawable.ic_mode3_nor);
                iv04.setBackgroundResource(R.drawable.ic_mode4_prs);
                mSeekSpeed.setVisibility(View.INVISIBLE);
                mSeekView.setVisibility(View.VISIBLE);
                mIvSpeed.setImageResource(R.drawable.icon_speed_dis);
                mLightBean.setMode(4);
                break;
        }
    }


    /**
     * Bound to the Looper of the thread that creates the fragment, so the runnable and its
     * sendData calls run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * The picked colour not yet sent; null when nothing is pending.
     */
    private Integer mColor = null;
    // While in mode 2, sends the most recently picked colour every 100 ms
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (isMagic) {
                // Example: picks A, B and C inside one 100 ms window leave only C in mColor, so
                // one SetRGB(C) is sent. A tick with no new pick sends nothing.
                if (mColor != null) {
                    sendData(Command.SetRGB(mColor));
                    mColor = null;
                }
                mHandler.postDelayed(this, 100);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing isMagic as well stops a tick that is already running from posting again after
        // destruction.
        isMagic = false;
        mHandler.removeCallbacks(mRunnable);
    }

    private void showLock() {
        // LockActivity opens only when both the lock flag and the switcher flag of the saved
        // SleepBean are true.
        SleepBean sleepBean = PrefUtils.getSleep(mContext);
        if (sleepBean.isLock() && sleepBean.isSwitcher()) {
            startActivity(new Intent(mContext,LockActivity.class));
        }
    }
}
