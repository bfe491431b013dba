/*
 * Tests how the timer tab converts between the screen and lamp frames. Alarm times go out in
 * 24-hour form with the days packed as a bit mask, and lamp frames split across two notifications
 * are joined and shown in 12-hour form. It also checks that the customize and alarm pickers return
 * their choices as result extras, and that the tab and sleep screen poll every 3 s. Connected
 * tests read the frames a simulated lamp received, while unconnected ones inject frames as
 * EventBus BroadcastEvents. Frames are written on a job thread, so awaitCount waits in real time
 * before idling the main looper.
 */
package com.quamerix.btlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.drarelin.blelib.BroadcastEvent;

import com.quamerix.btlight.activity.AlarmActivity;
import com.quamerix.btlight.activity.ChooseWeekActivity;
import com.quamerix.btlight.activity.CustomizeActivity;
import com.quamerix.btlight.activity.ScanActivity;
import com.quamerix.btlight.activity.SleepActivity;
import com.quamerix.btlight.activity.TabActivity;
import com.quamerix.btlight.data.Command;
import com.quamerix.btlight.view.widget.views.WheelView;

import de.greenrobot.event.EventBus;

import host.Lamp;
import host.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/** The timer tab's rules: 12/24-hour form, the repeat mask, the pickers' results, split frames. */
@RunWith(RobolectricTestRunner.class)
public class TimerRulesTest {

    /**
     * Set only when openTimerTab connects; tests that skip connecting never read it.
     */
    private Lamp lamp;

    @After
    public void closeAll() {
        StartApp.closeAll();
    }

    @Test
    public void alarmGoesToLampInTwentyFourHourFormWithWeekAsDayBits() throws Exception {
        TabActivity tab = openTimerTab(true);
        // 12 AM becomes 0 and 12 PM stays 12, the two hours where adding 12 for PM does not apply.
        int[][] cases = {{12, 1, 0}, {12, 0, 12}, {7, 0, 19}, {1, 1, 1}}; // hour, isAm, hour sent
        for (int i = 0; i < cases.length; i++) {
            String time = String.format("%02d:05", cases[i][0]);
            // Delivers a picker result straight to the tab, as if AlarmActivity had returned it,
            // without launching that screen.
            shadowOf(tab).receiveResult(openAlarmSettings(tab), Activity.RESULT_OK, new Intent()
                    .putExtra("week", week(0, 2, 6)).putExtra("time", time)
                    .putExtra("sound", 1).putExtra("isAm", cases[i][1] == 1));
            // Each result sends exactly one alarm frame, so i + 1 must have arrived by now.
            awaitCount(Command.ALARM, i + 1);
            byte[] alarm = lamp.getAlarm();
            assertEquals(cases[i][2], alarm[2]);
            assertEquals(5, alarm[3]);
            // Days 0, 2 and 6 give 1 + 4 + 64 = 69, which is 0b01000101.
            assertEquals(0b01000101, alarm[4]); // Mon, Wed, Sun: week[i] is bit i
        }
    }

    @Test
    public void splitAlarmFrameShowsTwelveHourTimeAmPmAndDays() throws Exception {
        TabActivity tab = openTimerTab(false);
        int[][] cases = {{0, 1}, {12, 0}, {23, 0}, {9, 1}}; // hour received, isAm
        String[] shown = {"12:05", "12:05", "11:05", "09:05"};
        for (int i = 0; i < cases.length; i++) {
            // The frame arrives as its first 6 bytes and then the rest; the time can only show
            // correctly once both pieces are joined.
            split(Command.frame(Command.ALARM, (byte) 0, (byte) 1, (byte) cases[i][0], (byte) 5,
                    (byte) 0b01000001, (byte) 0, (byte) 2, (byte) 1, (byte) 0), 6);
            assertEquals(shown[i], text(tab, R.id.tv_alarm_time));
            Intent sent = openAlarmSettings(tab);
            assertEquals(cases[i][1] == 1, sent.getBooleanExtra("isAm", false));
            // Mask 0b01000001 sets bits 0 and 6, which come back as days 0 and 6.
            assertArrayEquals(week(0, 6), sent.getBooleanArrayExtra("week"));
        }
        ViewGroup boxes = (ViewGroup) tab.findViewById(R.id.layout_cb);
        for (int i = 0; i < 7; i++) {
            assertEquals(i == 0 || i == 6, ((CheckBox) boxes.getChildAt(i)).isChecked());
        }
    }

    @Test
    public void splitSleepFrameShowsTimeLeftOnTabAndSleepScreen() throws Exception {
        TabActivity tab = openTimerTab(false);
        // The last value, 75 minutes, reads as hours 01 and minutes 15.
        split(Command.frame(Command.SLEEP, (byte) 0, (byte) 90, (byte) 0, (byte) 75), 3);
        assertEquals("01", text(tab, R.id.tv_sleep_h));
        assertEquals("15", text(tab, R.id.tv_sleep_m));

        // A sleep screen opened while the tab is alive also takes split frames; 61 minutes shows
        // as 01:01.
        SleepActivity sleep = StartApp.setup(SleepActivity.class, new Intent()
                .putExtra("sleep", "01:30").putExtra("rest", "00:00"));
        split(Command.frame(Command.SLEEP, (byte) 0, (byte) 90, (byte) 0, (byte) 61), 7);
        assertEquals("01:01", text(sleep, R.id.tv_counter));
    }

    @Test
    public void customizeWheelsReturnTwoDigitTime() {
        CustomizeActivity customize = StartApp.setup(CustomizeActivity.class, new Intent()
                .putExtra("sleep", "00:15").putExtra("isFirstTime", false));
        ((WheelView) customize.findViewById(R.id.wv_h)).setCurrentItem(1);
        ((WheelView) customize.findViewById(R.id.wv_m)).setCurrentItem(30);
        // Wheel rows 1 and 30 return as 01:30, each part zero-padded to two digits.
        click(customize, R.id.btn_save);
        assertEquals(Activity.RESULT_OK, shadowOf(customize).getResultCode());
        assertEquals("01:30", shadowOf(customize).getResultIntent().getStringExtra("time"));
    }

    @Test
    public void alarmScreenReturnsTimeAmPmSoundAndDaysPickedAndCloseReturnsNothing() {
        Intent start = new Intent().putExtra("week", week(0)).putExtra("time", "12:05")
                .putExtra("sound", 1).putExtra("isAm", true).putExtra("isFirstTime", false);
        AlarmActivity alarm = StartApp.setup(AlarmActivity.class, start);
        WheelView hours = (WheelView) alarm.findViewById(R.id.wv_h);
        WheelView minutes = (WheelView) alarm.findViewById(R.id.wv_m);
        // Hour 12 sits at index 11 and minute 5 at index 5.
        assertEquals(11, hours.getCurrentItem()); // rows are 1..12
        assertEquals(5, minutes.getCurrentItem());
        // PM is picked, then hour row 6 and minute row 9, which return as 07:09 with isAm false.
        click(alarm, R.id.tv_pm);
        hours.setCurrentItem(6);
        minutes.setCurrentItem(9);
        click(alarm, R.id.tv_repeat);
        // Repeat opens ChooseWeekActivity for a result, passing the current days.
        ShadowActivity.IntentForResult choose = shadowOf(alarm).getNextStartedActivityForResult();
        assertEquals(ChooseWeekActivity.class.getName(), choose.intent.getComponent().getClassName());
        assertArrayEquals(week(0), choose.intent.getBooleanArrayExtra("week"));
        // The week screen's answer replaces day 0 with days 1 and 5.
        shadowOf(alarm).receiveResult(choose.intent, Activity.RESULT_OK,
                new Intent().putExtra("week", week(1, 5)));
        click(alarm, R.id.btn_save);

        Intent result = shadowOf(alarm).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(alarm).getResultCode());
        assertEquals("07:09", result.getStringExtra("time"));
        assertFalse(result.getBooleanExtra("isAm", true));
        // The sound is unchanged because nothing on this screen set it.
        assertEquals(1, result.getIntExtra("sound", 0));
        assertArrayEquals(week(1, 5), result.getBooleanArrayExtra("week"));

        // A fresh screen with the same extras: closing finishes without setting any result intent.
        alarm = StartApp.setup(AlarmActivity.class, start);
        click(alarm, R.id.btn_close);
        assertTrue(alarm.isFinishing());
        assertNull(shadowOf(alarm).getResultIntent());
    }

    @Test
    public void timerTabWhileShownAndSleepScreenPollEveryThreeSeconds() throws Exception {
        TabActivity tab = openTimerTab(true);
        awaitCount(Command.SYNC_TIMER, 1); // at once when the tab is shown
        // Three simulated seconds bring the next poll.
        idle(3);
        awaitCount(Command.SYNC_TIMER, 2);
        // Leaving the timer tab stops its polling: after 9 simulated seconds plus 200 ms of real
        // time for the job thread, the count is still 2.
        click(tab, R.id.layout_01);
        idle(9);
        Thread.sleep(200);
        assertEquals(2, count(Command.SYNC_TIMER));

        // The sleep screen polls the lamp's sleep state on the same 3 s period.
        StartApp.setup(SleepActivity.class, new Intent()
                .putExtra("sleep", "00:15").putExtra("rest", "00:00"));
        awaitCount(Command.SLEEP, 1);
        idle(3);
        awaitCount(Command.SLEEP, 2);
    }

    /** TabActivity as launched, then the timer tab tapped; connected through the scan screen. */
    private TabActivity openTimerTab(boolean connect) {
        Application app = RuntimeEnvironment.getApplication();
        if (connect) {
            // The same address that split() uses when posting its events.
            lamp = new Lamp("AA:BB:CC:DD:EE:01", "ISLIGHT");
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // A null intent starts TabActivity with no extras.
        TabActivity tab = StartApp.setup(TabActivity.class, null);
        if (connect) {
            // The tab's first sync finds no lamp and opens the scan screen, where the lamp is tapped.
            ScanActivity scan = StartApp.setup(ScanActivity.class, shadowOf(tab).getNextStartedActivity());
            idle(1); // Bluetooth comes on, the scan starts, the lamp advertises
            RecyclerView list = (RecyclerView) scan.findViewById(R.id.recyclerView);
            // The list is measured and laid out by hand so that row 0 exists as a child to click.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            list.getChildAt(0).performClick();
            // At most 50 idles, stopping once the scan screen finishes after connecting.
            for (int i = 0; i < 50 && !scan.isFinishing(); i++) {
                idle(0);
            }
            assertTrue(lamp.isNotifying());
        }
        // The third tab is the timer tab.
        click(tab, R.id.layout_03);
        return tab;
    }

    /** Taps the alarm gear; returns the intent it started AlarmActivity with. */
    private static Intent openAlarmSettings(TabActivity tab) {
        click(tab, R.id.iv_setting_alarm);
        Intent sent = shadowOf(tab).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), sent.getComponent().getClassName());
        return sent;
    }

    /** Hands the frame to the app as two notifications, cut at {@code at}. */
    private static void split(byte[] frame, int at) {
        // Each piece is posted as a data-available broadcast tagged with the notify UUID.
        for (byte[] packet : new byte[][]{Arrays.copyOfRange(frame, 0, at),
                Arrays.copyOfRange(frame, at, frame.length)}) {
            Intent intent = new Intent("com.rfstar.kevin.service.ACTION_DATA_AVAILABLE")
                    .putExtra("com.rfstar.kevin.service.EXTRA_DATA", packet);
            EventBus.getDefault().post(new BroadcastEvent(RuntimeEnvironment.getApplication(),
                    intent, "AA:BB:CC:DD:EE:01", BTLightApp.NOTIFY_UUID));
        }
    }

    private static boolean[] week(int... days) {
        boolean[] week = new boolean[7];
        for (int day : days) {
            week[day] = true;
        }
        return week;
    }

    private int count(byte letter) {
        // Byte 3 holds the command letter, which is matched against Command constants such as
        // ALARM and SLEEP.
        return (int) lamp.getFrames().stream().filter(frame -> frame[3] == letter).count();
    }

    /** Waits for the job thread to write the frames, then delivers the lamp's answers. */
    private void awaitCount(byte letter, int n) throws Exception {
        // Up to 250 waits of 20 ms, about 5 s of real time, because frames come from another
        // thread and simulated time does not move them.
        for (int i = 0; i < 250 && count(letter) < n; i++) {
            Thread.sleep(20);
        }
        // Requires exactly n, so an extra frame also fails.
        assertEquals(n, count(letter));
        // Runs the main-looper work queued by the lamp's answers.
        idle(0);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs work posted by the click without advancing simulated time.
        idle(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(int seconds) {
        // Advances by whole simulated seconds; 0 only runs work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
