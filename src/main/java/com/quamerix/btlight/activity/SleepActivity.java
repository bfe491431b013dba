/*
 * Lets the user choose a sleep-timer length, either a 15, 30, 45 or 60 minute preset or a custom
 * value from CustomizeActivity, and shows the remaining time the device reports. The extras
 * "sleep", "rest" and "isFirstTime" set the starting state. Save returns the chosen sleep value
 * and the shown remaining time with RESULT_OK; close returns only the remaining time with
 * RESULT_CANCELED. While the screen is open, a handler asks the device for the sleep state every 3
 * seconds when connected. Replies arrive as BroadcastEvents, are assembled byte by byte into
 * frames, and each complete sleep frame updates the counter text.
 */
package com.quamerix.btlight.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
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
import com.quamerix.btlight.data.Command;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SleepActivity extends BaseActivity {

    @BindView(R.id.tv_counter)
    TextView mTvCounter;

    @BindView(R.id.tv_15m)
    TextView mTv15m;
    @BindView(R.id.iv_15m)
    ImageView mIv15m;
    @BindView(R.id.layout_15m)
    LinearLayout mLayout15m;

    @BindView(R.id.tv_30m)
    TextView mTv30m;
    @BindView(R.id.iv_30m)
    ImageView mIv30m;
    @BindView(R.id.layout_30m)
    LinearLayout mLayout30m;

    @BindView(R.id.tv_45m)
    TextView mTv45m;
    @BindView(R.id.iv_45m)
    ImageView mIv45m;
    @BindView(R.id.layout_45m)
    LinearLayout mLayout45m;

    @BindView(R.id.tv_60m)
    TextView mTv60m;
    @BindView(R.id.iv_60m)
    ImageView mIv60m;
    @BindView(R.id.layout_60m)
    LinearLayout mLayout60m;

    @BindView(R.id.tv_customize)
    TextView mTvCustomize;
    @BindView(R.id.iv_cus)
    ImageView mIvCus;
    @BindView(R.id.iv_twohours)
    TextView mIvTwohours;

    /**
     * The current selection as "HH:MM". Presets are found by exact string match, so "00:15" is a
     * preset but "0:15" is shown as custom.
     */
    private String sleep;
    /**
     * Passed to CustomizeActivity; it becomes false once a custom value has been accepted.
     */
    private boolean isFirstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        ButterKnife.bind(this);

        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);

        EventBus.getDefault().register(this);
        // Polling starts at once and repeats until onDestroy removes the runnable.
        mHandler.post(mRunnable);

        sleep = getIntent().getStringExtra("sleep");
        isFirstTime = getIntent().getBooleanExtra("isFirstTime", true);

        String rest = getIntent().getStringExtra("rest");
        mTvCounter.setText(rest);

        // The tag holds the value that CustomizeActivity will open with. It is seeded from the
        // incoming value even when that value is a preset.
        mIvTwohours.setTag(sleep);

        // Restores the starting selection by calling the click handler directly. Any value that is
        // not one of the four preset strings, such as "02:00", is shown as custom.
        if (sleep.equals("00:15")) {
            onClick(mLayout15m);
        } else if (sleep.equals("00:30")) {
            onClick(mLayout30m);
        } else if (sleep.equals("00:45")) {
            onClick(mLayout45m);
        } else if (sleep.equals("01:00")) {
            onClick(mLayout60m);
        } else {
            showCustimize();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        mHandler.removeCallbacks(mRunnable);
    }

    @OnClick({R.id.btn_close, R.id.btn_save,
            R.id.layout_15m, R.id.layout_30m,
            R.id.layout_45m, R.id.layout_60m,
            R.id.iv_twohours, R.id.tv_customize})
    public void onClick(View view) {
        // Runs for real taps and also for the direct calls made from onCreate.
        switch (view.getId()) {
            case R.id.btn_save:
                Intent intentSave = new Intent();
                intentSave.putExtra("sleep", sleep);
                intentSave.putExtra("rest", mTvCounter.getText().toString());
                setResult(RESULT_OK, intentSave);
                finish();
                break;
            case R.id.btn_close:
                Intent intentClose = new Intent();
                intentClose.putExtra("rest", mTvCounter.getText().toString());
                setResult(RESULT_CANCELED, intentClose);
                finish();
                break;
            // Each preset case selects its own label and check icon, clears all the others, and
            // sets sleep. The tag is left alone, so the custom entry keeps its last value.
            case R.id.layout_15m:
                mTv15m.setSelected(true);
                mTv30m.setSelected(false);
                mTv45m.setSelected(false);
                mTv60m.setSelected(false);
                mIvTwohours.setSelected(false);
                mTvCustomize.setSelected(false);
                mIv15m.setVisibility(View.VISIBLE);
                mIv30m.setVisibility(View.INVISIBLE);
                mIv45m.setVisibility(View.INVISIBLE);
                mIv60m.setVisibility(View.INVISIBLE);
                mIvCus.setVisibility(View.INVISIBLE);
                sleep = "00:15";
                break;
            case R.id.layout_30m:
                mTv15m.setSelected(false);
                mTv30m.setSelected(true);
                mTv45m.setSelected(false);
                mTv60m.setSelected(false);
                mIvTwohours.setSelected(false);
                mTvCustomize.setSelected(false);
                mIv15m.setVisibility(View.INVISIBLE);
                mIv30m.setVisibility(View.VISIBLE);
                mIv45m.setVisibility(View.INVISIBLE);
                mIv60m.setVisibility(View.INVISIBLE);
                mIvCus.setVisibility(View.INVISIBLE);
                sleep = "00:30";
                break;
            case R.id.layout_45m:
                mTv15m.setSelected(false);
                mTv30m.setSelected(false);
                mTv45m.setSelected(true);
                mTv60m.setSelected(false);
                mIvTwohours.setSelected(false);
                mTvCustomize.setSelected(false);
                mIv15m.setVisibility(View.INVISIBLE);
                mIv30m.setVisibility(View.INVISIBLE);
                mIv45m.setVisibility(View.VISIBLE);
                mIv60m.setVisibility(View.INVISIBLE);
                mIvCus.setVisibility(View.INVISIBLE);
                sleep = "00:45";
                break;
            case R.id.layout_60m:
                mTv15m.setSelected(false);
                mTv30m.setSelected(false);
                mTv45m.setSelected(false);
                mTv60m.setSelected(true);
                mIvTwohours.setSelected(false);
                mTvCustomize.setSelected(false);
                mIv15m.setVisibility(View.INVISIBLE);
                mIv30m.setVisibility(View.INVISIBLE);
                mIv45m.setVisibility(View.INVISIBLE);
                mIv60m.setVisibility(View.VISIBLE);
                mIvCus.setVisibility(View.INVISIBLE);
                sleep = "01:00";
                break;
            // Both the custom label and its button open CustomizeActivity with the value held in
            // the tag. Request code 1024 is checked again in onActivityResult.
            case R.id.iv_twohours:
            case R.id.tv_customize:
                Intent intentCustomize = new Intent(this, CustomizeActivity.class);
                intentCustomize.putExtra("sleep", mIvTwohours.getTag().toString());
                intentCustomize.putExtra("isFirstTime", isFirstTime);
                startActivityForResult(intentCustomize, 1024);
                break;
        }
    }

    private void updatCounter(String counter) {
        mTvCounter.setText(counter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an accepted result changes anything. It expects a "time" extra in "HH:MM" form; a
        // cancelled result leaves the current selection as it was.
        if (requestCode == 1024 && resultCode == RESULT_OK) {
            sleep = data.getStringExtra("time");
            showCustimize();
            isFirstTime = false;
        }
    }

    /**
     * Marks the custom entry as the only selection, then writes the formatted text and the raw
     * value of sleep into the custom label and its tag.
     */
    private void showCustimize() {
        mTv15m.setSelected(false);
        mTv30m.setSelected(false);
        mTv45m.setSelected(false);
        mTv60m.setSelected(false);
        mIvTwohours.setSelected(true);
        mTvCustomize.setSelected(true);
        mIv15m.setVisibility(View.INVISIBLE);
        mIv30m.setVisibility(View.INVISIBLE);
        mIv45m.setVisibility(View.INVISIBLE);
        mIv60m.setVisibility(View.INVISIBLE);
        mIvCus.setVisibility(View.VISIBLE);
        mIvTwohours.setText(formatTime(sleep));
        mIvTwohours.setTag(sleep);
    }

    /**
     * Reads the sleep field and builds the text from plural resources, leaving out any part that
     * is zero. "02:00" gives only the hour text, "01:30" gives the hour and minute texts joined by
     * a space, and "00:00" gives "".
     */
    private String formatTime(String time) {
        String[] sleeps = sleep.split(":");
        int h = Integer.parseInt(sleeps[0]);
        int m = Integer.parseInt(sleeps[1]);
        Resources res = getResources();
        String hour = res.getQuantityString(R.plurals.time_hour, h, h);
        String minute = res.getQuantityString(R.plurals.time_minute, m, m);
        String result = "";
        if (h != 0) {
            result += hour;
        }
        if (m != 0) {
            if (TextUtils.isEmpty(result)) {
                result += minute;
            } else {
                result += " " + minute;
            }
        }
        return result;
    }

    /**
     * Holds a partly received frame across events, because one frame can be split over several
     * notifications. len is the length value taken from the third byte.
     */
    private List<Byte> recvs = new ArrayList<>();
    private int len;

    public void onEventMainThread(BroadcastEvent broadcastEvent) {
        final Intent intent = broadcastEvent.getIntent();
        final String action = intent.getAction();
        if ("com.rfstar.kevin.service.ACTION_DATA_AVAILABLE".equals(action)) {
            byte[] datas = intent.getByteArrayExtra("com.rfstar.kevin.service.EXTRA_DATA");
            //才用循环接收，一个byte一个byte的接收，只有一个帧就会舍弃了
            for (byte tempByte : datas) {
                recvs.add(tempByte);
                if (recvs.size() == 1) {
                    if (recvs.get(0) != 0x41) {//帧头，不是就清空
                        recvs.clear();
                    }
                } else if (recvs.size() == 2) {
                    if (recvs.get(1) != 0x54) {//帧头，不是就清空
                        recvs.clear();
                    }
                } else if (recvs.size() == 3) {
                    //根据byte[2]多少决定总接收byte的多少
                    len = recvs.get(2);
                } else if (recvs.size() == len + 4) {//根据拼装帧格式得来，
                    // Only sleep replies update the display; complete frames for other commands
                    // are discarded.
                    if (recvs.get(3) == Command.SLEEP) {
                        byte[] valuebyte = TransUtils.toPrimitive(recvs);
                        // Zeroing the two high bytes and parsing the hex text in base 16 reads
                        // bytes 6 and 7 as a big-endian unsigned minute count. For example, 0x00
                        // 0x5A gives 90, which displays as "01:30".
                        byte[] timeStr = new byte[4];
                        timeStr[0] = 0x00;
                        timeStr[1] = 0x00;
                        timeStr[2] = valuebyte[6];
                        timeStr[3] = valuebyte[7];
                        int minute = Integer.parseInt(TransUtils.bytes2hex(timeStr), 16);
                        int hour = minute / 60;
                        int minutes = minute % 60;
                        mTvCounter.setText(formatNum(hour) + ":" + formatNum(minutes));
                    }

                    // Clearing after every complete frame makes the next byte go through the
                    // header check again.
                    recvs.clear();
                }
            }
        }
    }

    /**
     * Pads to two digits: 5 gives "05" and 12 gives "12".
     */
    private String formatNum(int num) {
        return num < 10 ? "0" + num : String.valueOf(num);
    }

    private Handler mHandler = new Handler();
    /**
     * Reschedules itself every time it runs, connected or not, so polling resumes on its own once
     * a connection appears.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (isConnected()) {
                sendData(Command.getSleep());
            }
            mHandler.postDelayed(this, 3000);
        }
    };
}
