/*
 * Robolectric tests of the light tab, the lock screen and the saved light state, driven by clicks,
 * key events and synthetic touch drags against a simulated lamp. Checks look at the frames the
 * lamp records, counted by command letter, at the lamp's state, and at what the views show after
 * the light fragment is detached and reattached. Waiting runs on the main looper's fake clock:
 * idle advances it, and waitFor alternates letting the lamp record a frame with idling until a
 * condition holds. The after hook closes the activities each test started.
 */
package com.quamerix.btlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.quamerix.btlight.activity.LockActivity;
import com.quamerix.btlight.activity.TabActivity;
import com.quamerix.btlight.data.Command;
import com.quamerix.btlight.data.SleepBean;
import com.quamerix.btlight.event.SleepEvent;
import com.quamerix.btlight.util.PrefUtils;
import de.greenrobot.event.EventBus;
import host.Lamp;
import host.StartApp;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LightLockTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh simulated lamp.
     */
    private final Lamp lamp = new Lamp("A4:C1:38:00:00:01", "ISLight-Lamp");

    private Fragment startLight() throws Exception {
        FragmentActivity tab = (FragmentActivity) StartApp.startAndConnect(lamp);
        // The light tab is found by its fragment tag.
        return tab.getSupportFragmentManager().findFragmentByTag("light");
    }

    @After
    public void closeAll() {
        StartApp.closeAll();
    }

    private static void idle(long ms) {
        // Advances the main looper's fake clock by ms, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Up to 50 rounds of letting the lamp record one more frame and then idling 100 ms; unlike a
     * bare wait, it fails if done is still false at the end.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            lamp.awaitFrames(lamp.getFrames().size() + 1, 100);
            idle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private int count(byte letter) {
        // Byte 3 of each frame is its command letter, after 'A', 'T' and the length.
        return (int) lamp.getFrames().stream().filter(f -> f[3] == letter).count();
    }

    private static void tap(View view) {
        idle(50); // ButterKnife's debouncer
        view.performClick();
        idle(50);
    }

    /** A finger down at the first (fx, fy) (fractions of view), moving through the rest, up at the last. */
    private static void touch(View root, View view, float... fxy) {
        // Points are given as fractions of view but dispatched to root, so the view's offset
        // inside root is added.
        int[] r = new int[2], v = new int[2];
        root.getLocationInWindow(r);
        view.getLocationInWindow(v);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < fxy.length; i += 2) {
            // The first pair is the down, the last pair the up, and the pairs between are moves; a
            // call needs at least two pairs to lift the finger.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == fxy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Points are 40 ms apart because i steps by 2, so three pairs give down, move and up
            // at t, t+40 and t+80.
            MotionEvent event = MotionEvent.obtain(t, t + i * 20L, action,
                    v[0] - r[0] + fxy[i] * view.getWidth(), v[1] - r[1] + fxy[i + 1] * view.getHeight(), 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(50);
    }

    /** The view goes (state saved) and is made again while the lamp stays connected (recreating
     *  TabActivity would disconnect it in onDestroy). */
    private static View remake(Fragment light, Runnable between) {
        FragmentManager fm = light.getFragmentManager();
        // commitNow runs each transaction at once, so the view is gone while between runs and is
        // rebuilt before the return.
        fm.beginTransaction().detach(light).commitNow();
        between.run();
        fm.beginTransaction().attach(light).commitNow();
        idle(100);
        return light.getView();
    }

    private static int progress(View root, int id) {
        return ((SeekBar) root.findViewById(id)).getProgress();
    }

    /** Mode labels not black (the chosen one is orange). */
    private static long chosenModes(View root) {
        return IntStream.of(R.id.tv_01, R.id.tv_02, R.id.tv_03, R.id.tv_04)
                .filter(id -> ((TextView) root.findViewById(id)).getCurrentTextColor() != Color.BLACK).count();
    }

    @Test
    public void lightTabDrivesTheLampAndKeepsItsState() throws Exception {
        Fragment light = startLight();
        View root = light.getView();
        View picker = root.findViewById(R.id.colorPickerView);
        SeekBar speed = root.findViewById(R.id.seek_speed);
        // The gestures below need a laid-out picker to hit.
        assertTrue("the colour picker has no height", picker.getHeight() > 0);
        tap(root.findViewById(R.id.pw_sw));
        // Each power tap must send exactly one POWER frame, and switching off also disables the
        // picker.
        waitFor(() -> count(Command.POWER) == 1 && lamp.getPower() == 0);
        assertFalse(picker.isEnabled());
        tap(root.findViewById(R.id.pw_sw));
        waitFor(() -> count(Command.POWER) == 2 && lamp.getPower() == 1);
        assertTrue(picker.isEnabled());
        // A drag from 10% to 40% of the bar's width.
        touch(root, root.findViewById(R.id.brightness), 0.1f, 0.5f, 0.3f, 0.5f, 0.4f, 0.5f);
        int level = progress(root, R.id.brightness);
        // The drag moved the bar away from both ends, and the lamp must receive the same value.
        assertTrue(level > 10 && level < 90);
        waitFor(() -> lamp.getBrightness() == level);
        tap(root.findViewById(R.id.iv_03));
        // Mode 3 shows the speed bar and takes seek_view out of the layout.
        assertEquals(View.VISIBLE, speed.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.seek_view).getVisibility());
        touch(root, speed, 0.2f, 0.5f, 0.6f, 0.5f, 0.8f, 0.5f);
        int rate = speed.getProgress();
        // The drag changed the speed from its default of 50.
        assertNotEquals(50, rate);
        waitFor(() -> lamp.getMode() == 3 && lamp.getSpeed() == rate);
        tap(root.findViewById(R.id.iv_01));
        // Mode 1 hides speed but keeps its space, and brings seek_view back.
        assertEquals(View.INVISIBLE, speed.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.seek_view).getVisibility());
        waitFor(() -> lamp.getMode() == 1);
        // Mode 2: the touched colour (hue 0 at the left edge, full colour at mid-height: red)
        // goes out with a run of the 100 ms loop.
        tap(root.findViewById(R.id.iv_02));
        waitFor(() -> lamp.getMode() == 2);
        touch(root, picker, 0f, 0.5f, 0f, 0.5f);
        // Gives the 100 ms loop time to run.
        idle(150);
        waitFor(() -> lamp.getColor() == 0xFF0000);
        // Another mode stops the loop: a colour touched then never reaches the lamp.
        tap(root.findViewById(R.id.iv_04));
        waitFor(() -> lamp.getMode() == 4);
        int colours = count(Command.RGB);
        touch(root, picker, 0.5f, 0.5f, 0.5f, 0.5f);
        idle(1000); // ten loop periods
        // One last chance for a late frame before counting.
        lamp.awaitFrames(lamp.getFrames().size() + 1, 500);
        assertEquals(colours, count(Command.RGB));
        // The lamp still holds the red sent in mode 2.
        assertEquals(0xFF0000, lamp.getColor());
        int modes = count(Command.MODE);
        // The rebuilt view must restore the brightness, the speed and the chosen mode label, and
        // reattaching resends mode 4 once.
        root = remake(light, () -> { });
        assertEquals(level, progress(root, R.id.brightness));
        assertEquals(rate, progress(root, R.id.seek_speed));
        assertEquals(0xFFFF8000, ((TextView) root.findViewById(R.id.tv_04)).getCurrentTextColor());
        waitFor(() -> count(Command.MODE) == modes + 1 && lamp.getMode() == 4);
    }

    @Test
    public void lockScreenOpensOverLightTabAndLeavesOnlyByTabOrSleepEvent() {
        SleepBean sleep = new SleepBean();
        sleep.setLock(true);
        sleep.setSwitcher(true);
        // With lock and switcher saved before launch, the app opens the lock screen on start.
        PrefUtils.setSleep(app, sleep);
        Intent started = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class, started).setup();
        // Lets the app run its start-up work, which starts LockActivity.
        idle(1500);
        // Skips other activities started first; the loop fails once no started activity is left
        // and no LockActivity was found.
        do {
            started = shadowOf(app).getNextStartedActivity();
            assertNotNull("no LockActivity started", started);
        } while (!LockActivity.class.getName().equals(started.getComponent().getClassName()));
        // Paused because the lock screen covers it.
        tabs.pause();
        ActivityController<LockActivity> lock = Robolectric.buildActivity(LockActivity.class, started).setup();
        idle(100);
        // Back is swallowed, so the lock screen stays.
        lock.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lock.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(50);
        assertFalse(lock.get().isFinishing());
        // layout_03 leaves the lock screen, and the tab then shows the timer fragment instead of
        // the light one.
        tap(lock.get().findViewById(R.id.layout_03));
        assertTrue(lock.get().isFinishing());
        lock.pause().stop().destroy(); // as the system does after finish()
        tabs.resume();
        idle(100);
        FragmentManager fm = tabs.get().getSupportFragmentManager();
        assertFalse(fm.findFragmentByTag("timer").isHidden());
        assertTrue(fm.findFragmentByTag("light").isHidden());
        // A SleepEvent (the lamp's sleep timer reached 00:00) closes another lock screen.
        ActivityController<LockActivity> again = Robolectric.buildActivity(LockActivity.class).setup();
        // The assertion follows the post without idling, so the lock screen must start finishing
        // during the post itself.
        EventBus.getDefault().post(new SleepEvent(true));
        assertTrue(again.get().isFinishing());
        again.pause().stop().destroy();
        tabs.close();
    }

    /** Saved-state rules: nothing saved gives LightBean's defaults; unreadable saved text reads back as null. */
    @Test
    public void lightStateDefaultsWhenNothingIsSavedAndUnreadableTextReadsAsNull() throws Exception {
        Fragment light = startLight();
        View root = light.getView();
        // Fresh state: brightness 100, speed 50, no mode label coloured and no MODE frame sent.
        assertEquals(100, progress(root, R.id.brightness));
        assertEquals(50, progress(root, R.id.seek_speed));
        assertEquals(0L, chosenModes(root));
        assertEquals(0, count(Command.MODE));
        // commit writes synchronously, so the read right after it sees the broken text.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("light", "{not json").commit();
        assertNull(PrefUtils.getLight(app));
    }
}
