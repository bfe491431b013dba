/*
 * Robolectric tests that connect the app and its BLE library to simulated lamps and check the
 * frames written to the lamp and the answers it sends back. The Rx subscriber is registered on the
 * default EventBus before each test and records each BroadcastEvent action and the bytes of every
 * data-available event; the after hook closes all activities. Frames are built by hand with f and
 * queued through the app's job manager with send. The tests wait with until, which lets the lamp
 * record frames and idles the app. commandFrames compares each builder in its table with a
 * hand-built frame, without any lamp.
 */
package com.quamerix.btlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import cn.drarelin.blelib.AppManager;
import cn.drarelin.blelib.BroadcastEvent;
import cn.drarelin.blelib.CubicBLEDevice;
import com.quamerix.btlight.activity.ScanActivity;
import com.quamerix.btlight.data.AlarmData;
import com.quamerix.btlight.data.Command;
import com.quamerix.btlight.job.Priority;
import com.quamerix.btlight.job.SendCommandJob;
import de.greenrobot.event.EventBus;
import host.BluetoothHost;
import host.Lamp;
import host.StartApp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleTest {

    /**
     * Prefix of the library's broadcast action and extra names, joined to the names used in Rx and
     * in the assertions.
     */
    private static final String S = "com.rfstar.kevin.service.";

    /** What the library posts on EventBus: actions, and the bytes of ACTION_DATA_AVAILABLE. */
    public static class Rx {
        final List<String> actions = new ArrayList<>();
        final List<byte[]> data = new ArrayList<>();

        /**
         * EventBus calls this on the main thread for each posted BroadcastEvent; data keeps only
         * the byte extra of data-available events, in arrival order, so index 0 is the earliest
         * answer.
         */
        public void onEventMainThread(BroadcastEvent event) {
            actions.add(event.getIntent().getAction());
            if (event.getIntent().getAction().equals(S + "ACTION_DATA_AVAILABLE")) {
                data.add(event.getIntent().getByteArrayExtra(S + "EXTRA_DATA"));
            }
        }
    }

    /**
     * The running application; the link-loss test reads its manager field and the activities it
     * started.
     */
    private final BTLightApp app = (BTLightApp) RuntimeEnvironment.getApplication();
    private final Rx rx = new Rx();

    @Before
    public void listen() {
        // Registered before each test so that all events of the test are recorded.
        EventBus.getDefault().register(rx);
    }

    @After
    public void closeActivities() {
        StartApp.closeAll();
    }

    /**
     * Runs up to rounds times and stops early once done holds; each round gives the lamp room to
     * record one more frame, then idles the app for 100. It never fails, so callers assert
     * afterwards, and with a condition that stays false it uses every round.
     */
    private static void until(Lamp lamp, int rounds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            lamp.awaitFrames(lamp.getFrames().size() + 1, 100);
            StartApp.idle(100);
        }
    }

    private static void send(byte[] frame) {
        BTLightApp.getInstance().getJobManager().addJobInBackground(new SendCommandJob(frame, Priority.MID));
    }

    /** 'A' 'T' length letter payload, written out here, not by Command. */
    private static byte[] f(char letter, int... payload) {
        // The header is copied into an array long enough for the payload, so f('P', 1) gives 'A'
        // 'T' 1 'P' 1. Each int is cut to its low byte, so 200 is stored as the byte -56, and the
        // length must itself fit in a byte.
        byte[] frame = Arrays.copyOf(new byte[]{'A', 'T', (byte) payload.length, (byte) letter}, 4 + payload.length);
        for (int i = 0; i < payload.length; i++) frame[4 + i] = (byte) payload[i];
        return frame;
    }

    private static AlarmData alarm() {
        AlarmData a = new AlarmData();
        a.index = 1; a.mode = 3; a.hour = 7; a.minute = 30; a.reserved = 5; a.power = 2; a.repeat = 0x3E; a.sound = 6; a.color = 9;
        return a;
    }

    private static final int[] ALARM_BYTES = {1, 2, 7, 30, 0x3E, 5, 6, 3, 9}; // index power hour minute repeat reserved sound mode color

    @Test
    public void connectsSendsWholeFramesInOrderAndGetsTheLampsAnswers() throws Exception {
        Lamp lamp = new Lamp("A4:C1:38:00:00:01", "ISLight-Lamp");
        StartApp.startAndConnect(lamp);
        // Connecting must have set the lamp's clock to within a minute of the test's clock.
        assertTrue(Math.abs(lamp.getClock().getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) < 60_000);
        int[] payload = new int[30];
        // 30 payload bytes give a 34-byte frame, which checks that a long frame reaches the lamp
        // in one piece.
        Arrays.setAll(payload, i -> 0x80 + i);
        byte[][] sent = {f('Z', payload), Command.SetAlarm(alarm()), Command.SetSleep((short) 30), Command.syncTimer()};
        for (byte[] frame : sent) send(frame);
        // Waits until the lamp has answered twice.
        until(lamp, 50, () -> rx.data.size() >= 2);
        List<byte[]> frames = lamp.getFrames();
        int at = 0;
        while (at < frames.size() && !Arrays.equals(sent[0], frames.get(at))) at++;
        assertTrue("34-byte frame arrived whole", at < frames.size());
        // Math.min keeps subList in range; if fewer than four frames follow, the shorter array
        // fails the comparison.
        assertArrayEquals(sent, frames.subList(at, Math.min(at + 4, frames.size())).toArray(new byte[0][]));

        // The lamp's answers to syncTimer: 'F' (set 30, remaining) and 'E' (the alarm just set).
        assertEquals(2, rx.data.size());
        byte[] sleep = rx.data.get(0);
        assertArrayEquals(new byte[]{'A', 'T', 4, 'F', 0, 30}, Arrays.copyOf(sleep, 6));
        // Bytes 6 and 7 hold the remaining time, high byte first: 0x00 then 0x1D gives 29.
        int left = (sleep[6] & 0xFF) << 8 | (sleep[7] & 0xFF);
        // The remaining time must stay within the 30 that was set, and the frame ends there.
        assertTrue("remaining " + left, sleep.length == 8 && left > 0 && left <= 30);
        assertArrayEquals(f('E', ALARM_BYTES), rx.data.get(1));
    }

    @Test
    public void linkLossStopsQueueAndOpensScanUntilReconnectAndClosingDisconnects() throws Exception {
        Lamp lamp = new Lamp("A4:C1:38:00:00:01", "ISLight-Lamp");
        Activity tab = StartApp.startAndConnect(lamp);
        lamp.dropConnection();
        StartApp.idle(500);
        // After the link drops, the app starts ScanActivity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());

        // Frame count at the drop, compared again after the queue has had time to send.
        int before = lamp.getFrames().size();
        send(Command.SetPower((byte) 1));
        // The condition never holds, so all five rounds run.
        until(lamp, 5, () -> false);
        assertEquals("nothing sent while the queue is stopped", before, lamp.getFrames().size());

        // On the scan screen the app opened (location access was granted at the start, so it
        // scans at once) the user taps the lamp again.
        Activity scan = StartApp.launch(next);
        // The scan screen must not ask for a permission again.
        assertNull(shadowOf(scan).getLastRequestedPermission());
        ((RecyclerView) scan.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Reconnecting lets the queued power frame through.
        until(lamp, 50, () -> lamp.getPower() == 1);
        assertTrue(lamp.isConnected());
        assertEquals("the queued command arrived", 1, lamp.getPower());

        // The user leaves with Back; the system destroys the activity.
        tab.onBackPressed();
        // Instrumentation calls play the system's part of the teardown after Back; the app must
        // disconnect and clear its device somewhere in this chain.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(tab);
        system.callActivityOnStop(tab);
        system.callActivityOnDestroy(tab);
        StartApp.idle(500);
        assertFalse(lamp.isConnected());
        assertNull(app.manager.cubicBLEDevice);
    }

    @Test
    public void libraryScanReportsEachLampOnceAndDeviceReconnects() throws Exception {
        // Scanning needs the simulated adapter switched on.
        BluetoothHost.setBluetoothOn(true);
        Lamp one = new Lamp("A4:C1:38:00:00:01", "ISLight-Lamp");
        Lamp two = new Lamp("A4:C1:38:00:00:02", "Other");
        List<BluetoothDevice> reported = new ArrayList<>();
        // A new AppManager of its own, so only this listener sees the scan results.
        AppManager manager = new AppManager(app);
        manager.setRFstarBLEManagerListener(new AppManager.RFStarManageListener() {
            public void RFstarBLEManageStartScan() { }
            public void RFstarBLEManageListener(BluetoothDevice device, int rssi, byte[] record) { reported.add(device); }
            public void RFstarBLEManageStopScan() { }
        });
        manager.startScanBluetoothDevice();
        StartApp.idle(3500); // each lamp advertises 4 times
        manager.stopScanBluetoothDevice();
        // Each lamp appears exactly once and in order although it advertised several times, and
        // the differently named lamp is reported as well.
        assertEquals(Arrays.asList(one.getDevice(), two.getDevice()), reported);

        CubicBLEDevice device = new CubicBLEDevice(app, one.getDevice());
        // With reconnect on, the device connects by itself and connects again after a drop.
        device.setReconnect(true);
        StartApp.idle(500);
        assertTrue(device.isConnected());
        one.dropConnection();
        StartApp.idle(500);
        assertTrue("dropped", rx.actions.contains(S + "ACTION_GATT_DISCONNECTED"));
        // The disconnect was broadcast, yet both sides are connected again.
        assertTrue(device.isConnected() && one.isConnected());
        device.writeValue(Command.SetMode((byte) 4));
        // The write reaches the lamp without idling the looper.
        assertEquals(4, one.getMode());

        // A read of the notify characteristic brings back the last report the lamp sent on it.
        device.setNotification(true);
        // getSleep makes the lamp send a report on the notify characteristic.
        device.writeValue(Command.getSleep());
        StartApp.idle(100);
        byte[] report = rx.data.get(rx.data.size() - 1);
        // Cleared so that the read's result is the only entry.
        rx.data.clear();
        device.readValue("ffe0", "ffe4");
        StartApp.idle(100);
        // The read yields exactly one data event, equal to the last report.
        assertEquals(1, rx.data.size());
        assertArrayEquals(report, rx.data.get(0));
    }

    @Test
    public void commandFrames() {
        // SetClock runs between two snapshots, so a second that ticks over during the call still
        // matches one of them.
        Calendar before = Calendar.getInstance();
        byte[] clock = Command.SetClock();
        Calendar after = Calendar.getInstance();
        // Each row pairs a frame from Command with the expected frame: SetRGB(0xFF8040) splits
        // into 0xFF, 0x80, 0x40, and SetSleep(300) sends 300 = 0x012C, high byte first.
        byte[][][] table = {
            {Command.SetPower((byte) 1), f('P', 1)},
            {Command.SetBright((byte) 200), f('B', 200)},
            {Command.SetLightRate((byte) 5), f('S', 5)},
            {Command.SetMode((byte) 3), f('M', 3)},
            {Command.SetRGB(0xFF8040), f('C', 0xFF, 0x80, 0x40)},
            {Command.SetAlarm(alarm()), f('E', ALARM_BYTES)},
            {Command.SetSleep((short) 300), f('F', 0x01, 0x2C)},
            {Command.getSleep(), f('F')},
            {Command.syncTimer(), f('Y')},
        };
        // The expected frame's text is the failure message, which names the failing row.
        for (byte[][] row : table) assertArrayEquals(Arrays.toString(row[1]), row[1], row[0]);
        assertTrue(Arrays.toString(clock), Arrays.equals(clockFrame(before), clock) || Arrays.equals(clockFrame(after), clock));
    }

    private static byte[] clockFrame(Calendar c) {
        // The year less 2000 fits in a byte, Calendar months count from 0 so 1 is added, and the
        // weekday uses Calendar's numbering, where Sunday is 1.
        return f('T', c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.DAY_OF_WEEK));
    }
}
