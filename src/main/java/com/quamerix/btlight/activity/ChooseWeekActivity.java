/*
 * Lets the user tick seven checkboxes and hands their states back to the caller as a boolean array
 * under the "week" extra. onCreate gathers the boxes in order into cbs and pre-checks them from an
 * incoming "week" array if one was sent. Save copies each box's state into that array, allocating
 * one if none arrived, and finishes with RESULT_OK. Close finishes without setting a result.
 */
package com.quamerix.btlight.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.githang.statusbar.StatusBarCompat;
import com.quamerix.btlight.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseWeekActivity extends BaseActivity {

    @BindView(R.id.btn_close)
    TextView mBtnClose;
    @BindView(R.id.btn_save)
    TextView mBtnSave;
    @BindView(R.id.cb_01)
    CheckBox mCb01;
    @BindView(R.id.cb_02)
    CheckBox mCb02;
    @BindView(R.id.cb_03)
    CheckBox mCb03;
    @BindView(R.id.cb_04)
    CheckBox mCb04;
    @BindView(R.id.cb_05)
    CheckBox mCb05;
    @BindView(R.id.cb_06)
    CheckBox mCb06;
    @BindView(R.id.cb_07)
    CheckBox mCb07;
    /**
     * Boxes in display order, so index i here matches element i of the week array in both
     * directions.
     */
    private List<CheckBox> cbs = new ArrayList<>();
    private boolean[] week;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_week);
        ButterKnife.bind(this);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);
        cbs.add(mCb01);
        cbs.add(mCb02);
        cbs.add(mCb03);
        cbs.add(mCb04);
        cbs.add(mCb05);
        cbs.add(mCb06);
        cbs.add(mCb07);
        // Stays null when the caller sent no "week" extra; save then allocates a fresh array.
        week = getIntent().getBooleanArrayExtra("week");
        if (week != null) {
            // Bounded by the incoming array's length, so a shorter array leaves the remaining
            // boxes at their layout default.
            for (int i = 0; i < week.length; i++) {
                cbs.get(i).setChecked(week[i]);
            }
        }
    }

    @OnClick({R.id.btn_close, R.id.btn_save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_save:
                if (week == null) {
                    // Sized from cbs, so seven entries, one per box.
                    week = new boolean[cbs.size()];
                }
                for (int i = 0; i < cbs.size(); i++) {
                    week[i] = cbs.get(i).isChecked();
                }
                Intent intent = new Intent();
                intent.putExtra("week", week);
                // The result must be set before finish() for the caller to receive the extra.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

}
