package com.quamerix.btlight.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.githang.statusbar.StatusBarCompat;
import com.quamerix.btlight.R;
import com.quamerix.btlight.view.widget.adapters.AbstractWheelTextAdapter;
import com.quamerix.btlight.view.widget.views.WheelView;

/**
 * Lets the user set the alarm: the time on 12-hour hour and minute wheels with AM or PM, the
 * sound, and the repeat days through ChooseWeekActivity. Save returns "week", "time" as "hh:mm"
 * (for example "07:05"), "sound" and "isAm".
 */
public class AlarmActivity extends BaseActivity {

    @BindView(R.id.wv_h)
    WheelView mWvH;
    @BindView(R.id.wv_m)
    WheelView mWvM;
    @BindView(R.id.tv_am)
    TextView mTvAm;
    @BindView(R.id.tv_pm)
    TextView mTvPm;
    @BindView(R.id.sb_sound)
    SeekBar mSbSound;
    private TimeTextAdapter mHourAdapter;
    private TimeTextAdapter mMinuteAdapter;
    private boolean[] week;
    private boolean isAm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        ButterKnife.bind(this);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);
        // May be null when the caller sends no "week". It is returned unchanged unless
        // ChooseWeekActivity returns flags.
        week = getIntent().getBooleanArrayExtra("week");
        // "time" is "hh:mm" with the hour in 1..12; the hour wheel starts at 1, so hour h is row
        // h - 1, and minute m is row m.
        String[] hm = getIntent().getStringExtra("time").split(":");
        mHourAdapter = new TimeTextAdapter(this, R.layout.item_birth_hour, 1, 12);
        mWvH.setVisibleItems(5);
        mWvH.setViewAdapter(mHourAdapter);
        mWvH.setCurrentItem(Integer.parseInt(hm[0]) - 1);
        // Sixty rows starting at 0, so the minutes run from 00 to 59.
        mMinuteAdapter = new TimeTextAdapter(this, R.layout.item_birth_minute, 0, 60);
        mWvM.setVisibleItems(5);
        mWvM.setViewAdapter(mMinuteAdapter);
        mWvM.setCurrentItem(Integer.parseInt(hm[1]));
        // Sound defaults to 0 and the half of the day to AM when these extras are missing.
        mSbSound.setProgress(getIntent().getIntExtra("sound", 0));
        setAm(getIntent().getBooleanExtra("isAm", true));
    }

    @OnClick({R.id.btn_close, R.id.btn_save, R.id.tv_am, R.id.tv_pm, R.id.tv_repeat})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_save:
                // Both parts come from getItemText, so they are zero-padded: hour row 6 and minute
                // row 5 give "07:05".
                String time = mHourAdapter.getItemText(mWvH.getCurrentItem()) + ":"
                        + mMinuteAdapter.getItemText(mWvM.getCurrentItem());
                Intent intent = new Intent();
                intent.putExtra("week", week);
                intent.putExtra("time", time);
                intent.putExtra("sound", mSbSound.getProgress());
                intent.putExtra("isAm", isAm);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_am:
                setAm(true);
                break;
            case R.id.tv_pm:
                setAm(false);
                break;
            case R.id.tv_repeat:
                Intent intentWeek = new Intent(this, ChooseWeekActivity.class);
                intentWeek.putExtra("week", week);
                // 1024 marks the week result in onActivityResult.
                startActivityForResult(intentWeek, 1024);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1024 && resultCode == RESULT_OK) {
            // A cancelled week choice keeps the previous flags.
            week = data.getBooleanArrayExtra("week");
        }
    }

    /**
     * The chosen half of the day is drawn black and the other grey.
     */
    private void setAm(boolean am) {
        isAm = am;
        mTvAm.setTextColor(am ? Color.BLACK : Color.parseColor("#aeaeae"));
        mTvPm.setTextColor(am ? Color.parseColor("#aeaeae") : Color.BLACK);
    }

    /**
     * A wheel adapter over count numbers starting at first, shown with two digits; the wheel's
     * current row is drawn large.
     */
    private class TimeTextAdapter extends AbstractWheelTextAdapter {
        private int first;
        private int count;

        protected TimeTextAdapter(Context context, int layout, int first, int count) {
            super(context, layout, R.id.tempValue, 0, 32, 16);
            this.first = first;
            this.count = count;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // The parent is the wheel, which asks for its rows after moving its current item.
            setCurrentIndex(((WheelView) parent).getCurrentItem());
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return count;
        }

        @Override
        protected CharSequence getItemText(int index) {
            int num = first + index;
            // One-digit numbers get a leading zero: 5 gives "05", and 12 stays "12".
            return num < 10 ? "0" + num : String.valueOf(num);
        }
    }
}
