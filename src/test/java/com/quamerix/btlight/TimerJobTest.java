package com.quamerix.btlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.*;
import com.quamerix.btlight.activity.*;
import com.quamerix.btlight.data.*;
import com.quamerix.btlight.event.SleepEvent;
import com.quamerix.btlight.job.*;
import com.quamerix.btlight.util.PrefUtils;
import com.quamerix.btlight.view.widget.views.WheelView;
import de.greenrobot.event.EventBus;
import host.Lamp;
import host.StartApp;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.Arrays;

/** Jobs 6 and 7 from the app's start: the alarm and the sleep timer on the timer tab. */
@RunWith(RobolectricTestRunner.class)
public class TimerJobTest {

    private Lamp lamp;
    private Activity tab;
    /**
     * Each drain mark is numbered, so has() finds the new mark and not an earlier one.
     */
    private int marks;

    @After
    public void closeAll() { StartApp.closeAll(); }

    @Test
    public void alarmShownSetSentSwitchedAndUpdatedByLamp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AlarmBean saved = new AlarmBean(); // 06:45 AM, Tuesday, sound 1, switch off
        saved.setTime("06:45");
        saved.setWeek(week(1));
        saved.setSound(1);
        saved.setFirstTime(false);
        PrefUtils.setAlarm(app, saved);
        SleepBean sleep = new SleepBean();
        sleep.setSleep("00:45");
        PrefUtils.setSleep(app, sleep);
        start();
        // Before the lamp answers, the tab holds what was saved.
        assertEquals("06:45", text(tab, R.id.tv_alarm_time));
        assertEquals("00:45", text(tab, R.id.tv_sleep_time));
        assertDays(1);
        CompoundButton alarmSwitch = (CompoundButton) tab.findViewById(R.id.switch_button_alarm);
        assertFalse(alarmSwitch.isChecked());
        // The lamp holds that alarm, as the app set it last time, so its answer keeps it.
        send(Command.frame(Command.ALARM, new byte[]{0, 0, 6, 45, 0b10, 0, 1, 0, 0}));
        // Opening the timer tab starts its polls; the drain waits until those and the alarm answer
        // are shown.
        click(tab, R.id.layout_03);
        drain();
        click(tab, R.id.iv_setting_alarm);
        Intent toAlarm = next(AlarmActivity.class);
        assertEquals("06:45", toAlarm.getStringExtra("time"));
        assertTrue(toAlarm.getBooleanExtra("isAm", false));
        assertArrayEquals(week(1), toAlarm.getBooleanArrayExtra("week"));
        assertEquals(1, toAlarm.getIntExtra("sound", 0));
        assertFalse(toAlarm.getBooleanExtra("isFirstTime", true));
        Activity alarm = StartApp.launch(toAlarm);
        wheels(alarm, 6, 30); // hour rows are 01..12
        ((SeekBar) alarm.findViewById(R.id.sb_sound)).setProgress(2);
        // PM with hour row 6 (07) makes the 19 sent below.
        click(alarm, R.id.tv_pm);
        click(alarm, R.id.tv_repeat);
        Intent toWeek = next(ChooseWeekActivity.class);
        Activity choose = StartApp.launch(toWeek);
        assertTrue(((CheckBox) choose.findViewById(R.id.cb_02)).isChecked());
        // Unticks Tuesday, ticks Monday and Friday, then saves: days 0 and 4, the mask 0b10001.
        for (int id : new int[]{R.id.cb_02, R.id.cb_01, R.id.cb_05, R.id.btn_save}) click(choose, id);
        handBack(choose, alarm, toWeek);
        click(alarm, R.id.btn_save);
        handBack(alarm, tab, toAlarm);
        assertEquals("07:30", text(tab, R.id.tv_alarm_time));
        assertDays(0, 4);
        // Saving an alarm switches it on.
        assertTrue(alarmSwitch.isChecked());
        // index, power, hour, minute, repeat (Mon bit 0, Fri bit 4), reserved, sound, mode, colour
        assertArrayEquals(new byte[]{0, 1, 19, 30, 0b10001, 0, 2, 0, 0}, lamp.getAlarm());

        // Switching it off sends the same alarm with power 0.
        alarmSwitch.performClick();
        drain();
        assertEquals(0, lamp.getAlarm()[1]);
        // The lamp reports on its own, without being asked, and the tab follows it.
        lamp.notify(Command.frame(Command.ALARM, new byte[]{0, 0, 8, 15, 0b10001, 0, 2, 0, 0}));
        StartApp.idle(0);
        assertEquals("08:15", text(tab, R.id.tv_alarm_time));
    }

    @Test
    public void sleepPresetAndCustomSentCountedDownEndedSwitchedOff() throws Exception {
        start();
        click(tab, R.id.layout_03);
        CompoundButton sleepSwitch = (CompoundButton) tab.findViewById(R.id.switch_button_sleep);
        Intent toSleep = openSleep();
        Activity sleep = StartApp.launch(toSleep);
        // The 30 min preset sends 30.
        click(sleep, R.id.layout_30m);
        click(sleep, R.id.btn_save);
        handBack(sleep, tab, toSleep);
        assertEquals(30, lamp.getSleepSet());
        assertTrue(sleepSwitch.isChecked());

        toSleep = openSleep();
        sleep = StartApp.launch(toSleep);
        click(sleep, R.id.tv_customize);
        Intent toCustom = next(CustomizeActivity.class);
        Activity custom = StartApp.launch(toCustom);
        // Hour row 1 and minute row 15 give 01:15, sent as 75 minutes.
        wheels(custom, 1, 15); // where the user's drag ends
        click(custom, R.id.btn_save);
        handBack(custom, sleep, toCustom);
        click(sleep, R.id.btn_save);
        handBack(sleep, tab, toSleep);
        assertEquals(75, lamp.getSleepSet());

        // The lamp's clock runs 4.5 min: 70.5 min left, shown rounded up; both screens ask every 3 s.
        sleep = StartApp.launch(openSleep());
        // 270,000 ms is 4.5 min.
        StartApp.idle(270_000);
        drain();
        // 70.5 rounds up to 71 min, which reads 01:11.
        assertEquals("01:11", left());
        assertEquals("01:11", text(sleep, R.id.tv_counter));
        // 270 s at one poll every 3 s gives at least 90 of each.
        assertTrue(sent(Command.syncTimer()) >= 90 && sent(Command.getSleep()) >= 90);

        // Registered only around the end frame, so it counts just the events that frame causes.
        Ends ends = new Ends();
        EventBus.getDefault().register(ends);
        // Set 75 min, none left: the timer has ended, and exactly one SleepEvent must follow.
        lamp.notify(Command.frame(Command.SLEEP, new byte[]{0, 75, 0, 0}));
        StartApp.idle(0);
        drain(); // also brings anything the end sends to the lamp
        EventBus.getDefault().unregister(ends);
        assertEquals(1, ends.count);
        assertFalse(sleepSwitch.isChecked());
        assertEquals("00:00", left());
        assertEquals("00:00", text(sleep, R.id.tv_counter));
        // Still two: the preset and the custom time. The end itself sends no such frame.
        assertEquals(2, setSleeps());

        sleepSwitch.performClick(); // on again (sends the set time), then off by hand
        sleepSwitch.performClick();
        drain();
        // Switching on and then off adds two more, and the last one sets 0.
        assertEquals(4, setSleeps());
        assertEquals(0, lamp.getSleepSet());
    }

    /**
     * Public and static, with an onEventMainThread method, so EventBus can find and call it.
     */
    public static class Ends { // counts the SleepEvents posted
        int count;
        public void onEventMainThread(SleepEvent event) { count++; }
    }

    private void start() throws Exception {
        lamp = new Lamp("A4:C1:38:00:00:01", "ISLight-Lamp");
        tab = StartApp.startAndConnect(lamp);
    }

    private Intent openSleep() {
        click(tab, R.id.iv_setting_sleep);
        return next(SleepActivity.class);
    }

    /**
     * Takes the next started activity off the queue and checks its type.
     */
    private static Intent next(Class<? extends Activity> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Hands the result back once earlier polls are answered; returns once what it sent is in. */
    private void handBack(Activity from, Activity to, Intent request) throws Exception {
        // The screen must close itself with RESULT_OK before its result is handed on.
        assertTrue(from.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(from).getResultCode());
        drain();
        shadowOf(to).receiveResult(request, Activity.RESULT_OK, shadowOf(from).getResultIntent());
        drain();
    }

    /** Queues a frame as the app does; once the lamp has it, delivers the answers to all before it. */
    private void send(byte[] frame) throws Exception {
        BTLightApp.getInstance().getJobManager().addJobInBackground(new SendCommandJob(frame, Priority.MID));
        // Up to 10 s of real time: hundreds of queued polls may come in ahead of the frame.
        long end = System.currentTimeMillis() + 10_000;
        while (!has(frame) && System.currentTimeMillis() < end) lamp.awaitFrames(lamp.getFrames().size() + 1, 100);
        assertTrue(has(frame));
        StartApp.idle(0);
    }

    /** A mark the lamp ignores: once it is in, every earlier command is answered. */
    private void drain() throws Exception {
        // A byte holds 256 values, so marks stay distinct for 256 drains in one test.
        send(Command.frame((byte) 'Z', (byte) ++marks));
    }

    private long sent(byte[] frame) { return lamp.getFrames().stream().filter(f -> Arrays.equals(f, frame)).count(); }

    private boolean has(byte[] frame) { return sent(frame) > 0; }

    private String left() { return text(tab, R.id.tv_sleep_h) + ":" + text(tab, R.id.tv_sleep_m); }

    private int setSleeps() { return (int) lamp.getFrames().stream().filter(f -> f[3] == 'F' && f[2] == 2).count(); }

    private void assertDays(int... days) {
        boolean[] shown = new boolean[7];
        // The seven boxes in layout_cb are in day order: child i is day i, Monday first.
        for (int i = 0; i < 7; i++) shown[i] = ((CheckBox) ((ViewGroup) tab.findViewById(R.id.layout_cb)).getChildAt(i)).isChecked();
        assertArrayEquals(week(days), shown);
    }

    /**
     * Index 0 is Monday. A day outside 0..6 throws.
     */
    private static boolean[] week(int... days) {
        boolean[] week = new boolean[7];
        for (int day : days) week[day] = true;
        return week;
    }

    private static void wheels(Activity activity, int hourRow, int minuteRow) {
        ((WheelView) activity.findViewById(R.id.wv_h)).setCurrentItem(hourRow);
        ((WheelView) activity.findViewById(R.id.wv_m)).setCurrentItem(minuteRow);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        StartApp.idle(50); // the click debounce lets the next one through
    }

    private static String text(Activity activity, int id) { return ((TextView) activity.findViewById(id)).getText().toString(); }
}
