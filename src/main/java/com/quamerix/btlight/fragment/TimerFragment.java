/*
 * Shows and edits one alarm and one sleep timer on a Bluetooth light, keeping the views, saved
 * preferences and the device in step. Saved settings are loaded from PrefUtils when the view is
 * built. They are edited in AlarmActivity or SleepActivity and come back through onActivityResult,
 * and setAlarm and setSleep then encode them and send them with sendData. A handler task
 * repeatedly asks the device for its timers, and onEventMainThread joins the reply bytes from
 * EventBus broadcasts into frames that update the views and mAlarmBean. The on-screen state is
 * written back to preferences when the view is destroyed.
 */
package com.quamerix.btlight.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.drarelin.blelib.BroadcastEvent;
import cn.drarelin.blelib.TransUtils;

import com.githang.statusbar.StatusBarCompat;
import com.quamerix.btlight.R;
import com.quamerix.btlight.activity.AlarmActivity;
import com.quamerix.btlight.activity.SleepActivity;
import com.quamerix.btlight.data.AlarmBean;
import com.quamerix.btlight.data.AlarmData;
import com.quamerix.btlight.data.Command;
import com.quamerix.btlight.data.SleepBean;
import com.quamerix.btlight.event.SleepEvent;
import com.quamerix.btlight.util.PrefUtils;
import com.kyleduo.switchbutton.SwitchButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class TimerFragment extends BaseFragment {

    @BindView(R.id.iv_setting_alarm)
    ImageView mIvSettingAlarm;
    @BindView(R.id.iv_setting_sleep)
    ImageView mIvSettingSleep;
    @BindView(R.id.layout_cb)
    LinearLayout mLayoutCb;
    @BindView(R.id.tv_alarm_time)
    TextView mTvAlarmTime;
    @BindView(R.id.switch_button_alarm)
    SwitchButton mSwitchButtonAlarm;

    @BindView(R.id.tv_sleep_time)
    TextView mTvSleepTime;
    @BindView(R.id.tv_sleep_h)
    TextView mTvSleepH;
    @BindView(R.id.tv_sleep_m)
    TextView mTvSleepM;
    @BindView(R.id.tv_sleep_s)
    TextView mTvSleepS;
    @BindView(R.id.switch_button_sleep)
    SwitchButton mSwitchButtonSleep;

    /**
     * One flag per weekday checkbox in mLayoutCb: entry i drives checkbox i and bit i of the alarm
     * repeat byte, so it needs at least as many entries as there are checkboxes.
     */
    private boolean[] week;
    private AlarmBean mAlarmBean;
    private SleepBean mSleepBean;
    /**
     * Bytes of the reply frame being assembled; it outlives a single broadcast, so a frame split
     * over several notifications is still joined.
     */
    private List<Byte> recvs = new ArrayList<>();
    /**
     * Payload length taken from the frame's third byte; the frame is complete when recvs holds
     * this many bytes plus the four header bytes.
     */
    private int len;

    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends only while connected, but re-posts itself every 3000 ms either way, so polling
            // picks up again after a reconnect until removeCallbacks stops it.
            if (isConnected())
                sendData(Command.syncTimer());
            mHandler.postDelayed(this, 3000);
        }
    };


    public static TimerFragment newInstance() {
        TimerFragment fragment = new TimerFragment();
        // Always attaches an empty Bundle, so getArguments() is non-null in onCreate.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The 3-second poll runs while the tab is shown. TabActivity hides this fragment right
        // after adding it, so the poll starts here each time the tab is shown.
        if (hidden) {
            mHandler.removeCallbacks(mRunnable);
        } else {
            mHandler.post(mRunnable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(getActivity(), Color.parseColor("#ffffff"), true);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_timer, container, false);
        ButterKnife.bind(this, view);

        mAlarmBean = PrefUtils.getAlarm(mContext);
        week = mAlarmBean.getWeek();

        mSleepBean = PrefUtils.getSleep(mContext);

        // Stores the lock flag derived from the remaining-time views before any frame from the
        // device arrives.
        updateLock();

        // The checkboxes mirror week but are disabled, so weekdays change only through
        // AlarmActivity.
        for (int i = 0; i < mLayoutCb.getChildCount(); i++) {
            CheckBox cb = (CheckBox) mLayoutCb.getChildAt(i);
            cb.setChecked(week[i]);
            cb.setEnabled(false);
        }
        mTvAlarmTime.setText(mAlarmBean.getTime());
        mSwitchButtonAlarm.setChecked(mAlarmBean.isSwitcher());

        mTvSleepTime.setText(mSleepBean.getSleep());
        mSwitchButtonSleep.setChecked(mSleepBean.isSwitcher());

        // The listeners are attached after the initial setChecked calls, so restoring saved state
        // sends nothing to the device; after this point every toggle, including setChecked from
        // onActivityResult, sends a command.
        mSwitchButtonAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAlarm(isChecked);
            }
        });

        mSwitchButtonSleep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSleep(isChecked);
                // Unlike the alarm switch, the sleep switch state and lock flag are saved right
                // away through updateLock.
                mSleepBean.setSwitcher(isChecked);
                updateLock();
            }
        });
        // Registered here and unregistered in onDestroyView, so replies are handled only while the
        // views exist; the one-off syncTimer asks for the current timers at once instead of
        // waiting for the poll.
        EventBus.getDefault().register(this);
        sendData(Command.syncTimer());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Alarm edits are otherwise held only in the views and mAlarmBean, so they are saved here
        // together with the sleep state.
        mAlarmBean.setSwitcher(mSwitchButtonAlarm.isChecked());
        mAlarmBean.setTime(mTvAlarmTime.getText().toString());
        mAlarmBean.setWeek(week);
        PrefUtils.setAlarm(mContext, mAlarmBean);
        mSleepBean.setSleep(mTvSleepTime.getText().toString());
        mSleepBean.setSwitcher(mSwitchButtonSleep.isChecked());
        PrefUtils.setSleep(mContext, mSleepBean);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The poll is not tied to the view; it stops only here or when the tab is hidden.
        mHandler.removeCallbacks(mRunnable);
    }

    @OnClick({R.id.iv_setting_alarm, R.id.iv_setting_sleep})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_setting_alarm:
                // Copies the checkbox states into week before passing it, so AlarmActivity starts
                // from what is on screen.
                for (int i = 0; i < mLayoutCb.getChildCount(); i++) {
                    CheckBox cb = (CheckBox) mLayoutCb.getChildAt(i);
                    week[i] = cb.isChecked();
                }
                Intent intentAlarm = new Intent(mContext, AlarmActivity.class);
                intentAlarm.putExtra("week", week);
                intentAlarm.putExtra("time", mTvAlarmTime.getText().toString());
                intentAlarm.putExtra("sound", mAlarmBean.getSound());
                intentAlarm.putExtra("isAm", mAlarmBean.isAm());
                intentAlarm.putExtra("isFirstTime", mAlarmBean.isFirstTime());
                // Request code 1024 marks an alarm result and 2048 marks a sleep result in
                // onActivityResult.
                startActivityForResult(intentAlarm, 1024);
                break;

            case R.id.iv_setting_sleep:
                Intent intentSleep = new Intent(mContext, SleepActivity.class);
                intentSleep.putExtra("sleep", mTvSleepTime.getText().toString());
                String rest = mTvSleepH.getText().toString() + ":" + mTvSleepM.getText().toString();
                intentSleep.putExtra("rest", rest);
                intentSleep.putExtra("isFirstTime", mSleepBean.isFirstTime());
                startActivityForResult(intentSleep, 2048);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1024) {
                // week is replaced by the returned array, so that array needs an entry for each
                // checkbox.
                week = data.getBooleanArrayExtra("week");
                for (int i = 0; i < mLayoutCb.getChildCount(); i++) {
                    CheckBox cb = (CheckBox) mLayoutCb.getChildAt(i);
                    cb.setChecked(week[i]);
                }
                mTvAlarmTime.setText(data.getStringExtra("time"));
                mAlarmBean.setSound(data.getIntExtra("sound", 0));
                mAlarmBean.setAm(data.getBooleanExtra("isAm", true));
                mAlarmBean.setFirstTime(false);
                // If the switch is off, setChecked(true) fires the listener, which calls
                // setAlarm(true); otherwise setAlarm is called directly, so the new alarm is sent
                // exactly once either way.
                if (!mSwitchButtonAlarm.isChecked())
                    mSwitchButtonAlarm.setChecked(true);
                else
                    setAlarm(true);
            } else if (requestCode == 2048) {
                String sleep = data.getStringExtra("sleep");
                // The remaining-time views are reset to the full sleep length taken from "HH:MM"
                // until the device reports its countdown.
                mTvSleepTime.setText(sleep);
                String rest = data.getStringExtra("rest");
                String[] sleeps = sleep.split(":");
                mTvSleepH.setText(sleeps[0]);
                mTvSleepM.setText(sleeps[1]);
                mSleepBean.setFirstTime(false);
                // As with the alarm, one command is sent: either through the listener, which also
                // saves the switch state and lock, or directly here together with updateLock.
                if (!mSwitchButtonSleep.isChecked())
                    mSwitchButtonSleep.setChecked(true);
                else {
                    setSleep(true);
                    updateLock();
                }
            }
        }
    }

    /**
     * Builds alarm slot 0 from the displayed 12-hour time, the AM/PM flag and week, then sends it;
     * isChecked sets only the power byte, so switching off still sends the current time and days.
     */
    private void setAlarm(boolean isChecked) {
        AlarmData alarmTime = new AlarmData();
        alarmTime.index = 0;
        alarmTime.power = (byte) (isChecked ? 1 : 0);
        String[] hms = mTvAlarmTime.getText().toString().split(":");
        int hour = Integer.parseInt(hms[0]);
        // Converts 12-hour time to 24-hour time: 12 AM becomes 0, 7 AM stays 7, 12 PM stays 12 and
        // 7 PM becomes 19.
        if (mAlarmBean.isAm()) {
            if (hour == 12)
                hour = 0;
        } else {
            if (hour == 12)
                hour = 12;
            else
                hour += 12;
        }
        alarmTime.hour = (byte) hour;
        alarmTime.minute = (byte) Integer.parseInt(hms[1]);
        // Builds the repeat mask with a leading 0 and week[0] as the lowest bit; with seven days
        // and only week[0] and week[6] set, the string is "01000001", which parses to 65.
        String binary = "0";
        for (int i = week.length - 1; i >= 0; i--) {
            binary += week[i] ? "1" : "0";
        }
        int repeat = Integer.parseInt(binary, 2);
        alarmTime.repeat = (byte) repeat;
        alarmTime.reserved = 0;
        alarmTime.sound = (byte) mAlarmBean.getSound();
        alarmTime.mode = (byte) mAlarmBean.getMode();
        alarmTime.color = (byte) mAlarmBean.getColor();
        sendData(Command.SetAlarm(alarmTime));
    }

    /**
     * Sends the sleep length in minutes, or 0 to switch the timer off; "01:30" gives 1 * 60 + 30 =
     * 90.
     */
    private void setSleep(boolean isChecked) {
        int time = 0;
        if (!isChecked) {
            time = 0;
        } else {
            String[] hms = mTvSleepTime.getText().toString().split(":");
            time = Integer.parseInt(hms[0]) * 60 + Integer.parseInt(hms[1]);
        }
        sendData(Command.SetSleep((short) time));
    }


    /**
     * Runs on the main thread for each broadcast and writes to the views directly, relying on the
     * registration lifetime set up in onCreateView and onDestroyView.
     */
    public void onEventMainThread(BroadcastEvent event) {
        Intent intent = event.getIntent();
        final String action = intent.getAction();
        if ("com.rfstar.kevin.service.ACTION_DATA_AVAILABLE"
                .equals(action)) {//flag 此广播是指有接收到新的数据
            byte[] datas = intent.getByteArrayExtra("com.rfstar.kevin.service.EXTRA_DATA");
            // Frame: 'A' 'T' <len> <cmd> <payload...>
            for (byte b : datas) {
                recvs.add(b);
                // A first byte other than 'A' or a second byte other than 'T' empties the buffer,
                // so leading noise is discarded one byte at a time.
                if (recvs.size() == 1) {
                    if (recvs.get(0) == (byte) 0x41) {

                    } else {
                        recvs.clear();
                    }
                } else if (recvs.size() == 2) {
                    if (recvs.get(1) == (byte) 0x54) {

                    } else {
                        recvs.clear();
                    }
                } else if (recvs.size() == 3) {
                    // Masked so the length is read unsigned: 0x80 means 128, not -128.
                    len = recvs.get(2) & 0xFF;
                } else if (recvs.size() == len + 4) {
                    if (recvs.get(3) == Command.SLEEP && recvs.size() >= 8) {
                        byte[] results = TransUtils.toPrimitive(recvs);
                        // Each pair of bytes gets two leading zeros and is parsed base 16 from the
                        // TransUtils.bytes2hex string, so 0x00 0x5A gives 90 minutes, which is
                        // shown as 01 and 30.
                        byte[] hmsTotal = {0, 0, results[4], results[5]};
                        byte[] hmsRest = {0, 0, results[6], results[7]};
                        int hmTotal = Integer.parseInt(TransUtils.bytes2hex(hmsTotal), 16);
                        int hmRest = Integer.parseInt(TransUtils.bytes2hex(hmsRest), 16);
                        int hTotal = hmTotal / 60;
                        int mTotal = hmTotal % 60;
                        int hRest = hmRest / 60;
                        int mRest = hmRest % 60;
                        mTvSleepH.setText(formatNum(hRest));
                        mTvSleepM.setText(formatNum(mRest));
                        updateLock();
                        // A countdown at 00:00 posts SleepEvent(true) and turns the switch off
                        // without firing its listener, so no SetSleep(0) is sent back.
                        if (hRest == 0 && mRest == 0) {
                            EventBus.getDefault().post(new SleepEvent(true));
                            mSwitchButtonSleep.setCheckedNoEvent(false);
                        }
                    } else if (recvs.get(3) == Command.ALARM && recvs.size() >= 13) {
                        byte[] results = TransUtils.toPrimitive(recvs);
                        // A zero power byte turns the switch off silently; a non-zero power byte
                        // leaves the switch as it is.
                        if (results[5] == 0)
                            mSwitchButtonAlarm.setCheckedNoEvent(false);
                        int h = results[6];
                        int m = results[7];
                        // Converts 24-hour time to 12-hour time, the inverse of setAlarm: 0
                        // becomes 12 AM, 12 stays 12 PM and 19 becomes 7 PM.
                        if (h >= 12) {
                            if (h != 12) {
                                h -= 12;
                            }
                            mAlarmBean.setAm(false);
                        } else {
                            if (h == 0)
                                h = 12;
                            mAlarmBean.setAm(true);
                        }
                        mTvAlarmTime.setText(formatNum(h) + ":" + formatNum(m));
                        int w = results[8];
                        // Adding 0x100 pads the mask to nine binary digits, and dropping the first
                        // leaves exactly eight. Digit i maps to week[7 - i], and digit 0, the top
                        // bit, is skipped. For 65, "01000001" sets week[6] and week[0], matching
                        // setAlarm's encoding.
                        String binary = Integer.toBinaryString((w & 0xFF) + 0x100).substring(1);
                        for (int i = 0; i < binary.length(); i++) {
                            if (i == 0) continue;
                            int index = 7 - i;
                            week[index] = binary.charAt(i) == '1';
                            CheckBox cb = (CheckBox) mLayoutCb.getChildAt(index);
                            cb.setChecked(week[index]);
                        }
                        int sound = results[10];
                        int mode = results[11];
                        int color = results[12];
                        mAlarmBean.setSound(sound);
                        mAlarmBean.setMode(mode);
                        mAlarmBean.setColor(color);
                    }
                    // Cleared after every complete frame, recognised or not, so the next byte has
                    // to start a new header.
                    recvs.clear();
                }
            }
        }
    }

    private String formatNum(int num) {
        return num < 10 ? "0" + num : String.valueOf(num);
    }

    /**
     * Marks the sleep timer as locked while any remaining time is shown, and saves the bean at
     * once.
     */
    private void updateLock() {
        if (mTvSleepH.getText().toString().equals("00") && mTvSleepM.getText().toString().equals("00"))
            mSleepBean.setLock(false);
        else
            mSleepBean.setLock(true);
        PrefUtils.setSleep(mContext, mSleepBean);
    }
}
