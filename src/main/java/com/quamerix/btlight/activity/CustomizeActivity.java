/*
 * Hour-and-minute picker built from two wheels. The hour wheel holds zero-padded labels "00" to
 * "23" and the minute wheel "00" to "59". Save returns the chosen labels joined as "HH:mm" under
 * the "time" extra. The starting position is parsed from a "sleep" extra of the form "H:M", but it
 * is reset to 00:00 whenever "isFirstTime" is true, which is also the default. On both wheels, the
 * changed and scroll-finished listeners update the adapter's current index and call
 * setTextviewSize, which draws the matching label large and black and every other label small and
 * gray.
 */
package com.quamerix.btlight.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.githang.statusbar.StatusBarCompat;
import com.quamerix.btlight.R;
import com.quamerix.btlight.view.widget.adapters.AbstractWheelTextAdapter;
import com.quamerix.btlight.view.widget.views.OnWheelChangedListener;
import com.quamerix.btlight.view.widget.views.OnWheelScrollListener;
import com.quamerix.btlight.view.widget.views.WheelView;

import java.util.ArrayList;

public class CustomizeActivity extends BaseActivity {

    @BindView(R.id.btn_close)
    TextView mBtnClose;
    @BindView(R.id.btn_save)
    TextView mBtnSave;
    @BindView(R.id.wv_h)
    WheelView mWvH;
    @BindView(R.id.wv_m)
    WheelView mWvM;
    private ArrayList<String> hours = new ArrayList<>();
    private ArrayList<String> minutes = new ArrayList<>();
    private CalendarTextAdapter mHourAdapter;
    private CalendarTextAdapter mMinuteAdapter;
    /**
     * Text sizes in scaled pixels, passed both to the adapters and to setTextviewSize so the two
     * stay consistent.
     */
    private int maxTextSize = 32;
    private int minTextSize = 16;
    private String sleep;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize);
        ButterKnife.bind(this);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);
        // Defaults to true, so a caller that omits this extra always starts at 00:00 even if it
        // sends "sleep".
        boolean isFirstTime = getIntent().getBooleanExtra("isFirstTime", true);
        sleep = getIntent().getStringExtra("sleep");
        int h = 0;
        int m = 0;
        // For example, "7:05" splits into "7" and "05", giving h=7 and m=5. Non-numeric parts make
        // parseInt throw NumberFormatException, and a string without ':' fails when hms[1] is
        // read.
        if (!TextUtils.isEmpty(sleep)) {
            String[] hms = sleep.split(":");
            h = Integer.parseInt(hms[0]);
            m = Integer.parseInt(hms[1]);
        }
        if (isFirstTime) {
            h = 0;
            m = 0;
        }
        // List position equals the numeric value, so wheel index h shows hour h; for example,
        // index 7 holds "07".
        for (int i = 0; i < 24; i++) {
            hours.add(formatNum(i));
        }
        for (int j = 0; j < 60; j++) {
            minutes.add(formatNum(j));
        }
        mHourAdapter = new CalendarTextAdapter(this, hours, R.layout.item_birth_hour, 0, maxTextSize, minTextSize);
        mWvH.setVisibleItems(5);
        mWvH.setViewAdapter(mHourAdapter);
        mWvH.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Restyles by text match, so the label now under the selector becomes the large
                // black one.
                mHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                String currenttext = (String) mHourAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currenttext, mHourAdapter);
            }
        });
        mWvH.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Applies the same styling again once a fling settles, so the final item is
                // highlighted.
                mHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                String currenttext = (String) mHourAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currenttext, mHourAdapter);
            }
        });
        // Works because index equals value; h must lie in 0–23, and m on the minute wheel in 0–59.
        mWvH.setCurrentItem(h);


        mMinuteAdapter = new CalendarTextAdapter(this, minutes, R.layout.item_birth_minute, 0, maxTextSize, minTextSize);
        mWvM.setVisibleItems(5);
        mWvM.setViewAdapter(mMinuteAdapter);
        mWvM.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                String currenttext = (String) mMinuteAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currenttext, mMinuteAdapter);

            }
        });
        mWvM.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                mMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                String currenttext = (String) mMinuteAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currenttext, mMinuteAdapter);
            }
        });
        mWvM.setCurrentItem(m);
    }

    @OnClick({R.id.btn_close, R.id.btn_save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_save:
                // Reads the displayed labels, so the result keeps zero padding: hour index 7 and
                // minute index 5 give "07:05".
                String h = (String) mHourAdapter.getItemText(mWvH.getCurrentItem());
                String m = (String) mMinuteAdapter.getItemText(mWvM.getCurrentItem());
                String time = h + ":" + m;
                Intent intent=new Intent();
                intent.putExtra("time", time);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Wheel adapter backed by a list of labels. The item count and item texts come straight from
     * the list, and item views show their text in the view with id tempValue inside the given
     * layout.
     */
    private class CalendarTextAdapter extends AbstractWheelTextAdapter {
        ArrayList<String> list;

        protected CalendarTextAdapter(Context context, ArrayList<String> list, int layout,
                                      int currentItem, int maxsize, int minsize) {
            super(context, layout, 0, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Delegates unchanged to the base class.
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Concatenating with "" turns the entry into a String, so a null entry would show as
            // "null".
            return list.get(index) + "";
        }

    }

    /**
     * Walks the text views the adapter reports and compares each one's text with the selected
     * label. Matching by text relies on labels being distinct within a wheel, which holds for
     * 00–23 and 00–59. Every view is cast to TextView, so the adapter must report only TextViews.
     */
    public void setTextviewSize(String curriteItemText, CalendarTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            String currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(maxTextSize);
                textvew.setTextColor(Color.BLACK);
            } else {
                textvew.setTextSize(minTextSize);
                textvew.setTextColor(Color.parseColor("#aeaeae"));
            }
        }
    }

    /**
     * Pads single digits with a leading zero: 5 becomes "05" and 12 stays "12".
     */
    private String formatNum(int num) {
        return num < 10 ? "0" + num : String.valueOf(num);
    }
}
