/*
 * Drives the scan screen under Robolectric against simulated lamps. It checks which advertisers
 * become rows, and that pull-to-refresh and a Bluetooth restart clear the list and scan again. It
 * also checks that location permission gates scanning, and that tapping a row connects, shows a
 * progress dialog and closes the screen. Simulated time moves only through idle on the main
 * looper, while lamp frames arrive asynchronously and are awaited in bounded loops. Each test sets
 * Bluetooth and permission state before launching through StartApp, and closeAll tears everything
 * down afterwards.
 */
package com.quamerix.btlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quamerix.btlight.activity.ScanActivity;
import com.quamerix.btlight.activity.TabActivity;

import host.BluetoothHost;
import host.Lamp;
import host.StartApp;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * The single permission the screen requests before scanning; tests grant or deny it on the
     * shadow application.
     */
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * goMain decides whether a successful connection also starts TabActivity; without it the
     * screen only finishes.
     */
    private ScanActivity scanScreen(boolean goMain) throws Exception {
        return (ScanActivity) StartApp.launch(new Intent(app, ScanActivity.class).putExtra("goMain", goMain));
    }

    /**
     * Runs after every test so activities launched by one test cannot leak into the next.
     */
    @After
    public void closeAll() {
        StartApp.closeAll();
    }

    /**
     * Advances the main looper's simulated clock and runs whatever falls due; no real time passes.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static RecyclerView list(ScanActivity scan) {
        return (RecyclerView) scan.findViewById(R.id.recyclerView);
    }

    /**
     * The live set of LE scan callbacks on the shadow adapter: empty means no scan runs, and a
     * size of 1 after a restart shows the old callback was replaced rather than joined by a
     * second.
     */
    private static Set<BluetoothAdapter.LeScanCallback> scans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks();
    }

    /** The rows' texts, sorted; one row laid out per adapter item. */
    private static List<String> listed(ScanActivity scan) {
        RecyclerView list = list(scan);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        // Fails when fewer children are laid out than the adapter holds, e.g. 2 items but 1 child.
        assertEquals(list.getAdapter().getItemCount(), names.size());
        // Sorted so the result does not depend on the order in which lamps were heard.
        Collections.sort(names);
        return names;
    }

    /** Taps the row showing {@code name}, checks "connecting" shows, waits (bounded) for the clock. */
    private static void tap(ScanActivity scan, String name, Lamp lamp) throws Exception {
        RecyclerView list = list(scan);
        // Clicks every row whose text matches; if none matches, no dialog opens and the check
        // below fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        assertEquals(scan.getString(R.string.connecting), shadowOf((ProgressDialog) dialog).getMessage().toString());
        // At most 50 rounds, each waiting up to 100 ms of real time for a lamp frame and then 100
        // ms of simulated time; it stops once the lamp holds a clock and the screen is finishing.
        for (int i = 0; i < 50 && (lamp.getClock() == null || !scan.isFinishing()); i++) {
            lamp.awaitFrames(1, 100);
            idle(100);
        }
        assertTrue(lamp.isConnected() && lamp.isNotifying() && lamp.getClock() != null);
        // Connecting must also dismiss the dialog and unregister the scan callback.
        assertTrue(scan.isFinishing() && !dialog.isShowing() && scans().isEmpty());
    }

    @Test
    public void launcherOpensScanWhichListsLampsOnceRefreshesAndConnectsTheTappedOne() throws Exception {
        BluetoothHost.setBluetoothOn(true);
        shadowOf(app).grantPermissions(COARSE);
        Lamp lamp = new Lamp("A4:C1:38:00:00:01", "ISLight-1");
        Lamp recordOnly = Lamp.nameOnlyInRecord("A4:C1:38:00:00:02", "deng_test");
        // Never kept: this advertiser is left out of the list, so only two rows appear.
        new Lamp("A4:C1:38:00:00:03", "Speaker");

        // The launcher entry must start ScanActivity next; that started intent is then launched by
        // hand.
        StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        ScanActivity scan = (ScanActivity) StartApp.launch(next);
        idle(3000); // three more rounds of advertising
        // The record-only lamp has no device name: its row reads "unknown-device".
        assertEquals(Arrays.asList("ISLight-1", "unknown-device"), listed(scan));
        assertEquals(View.GONE, scan.findViewById(R.id.noDevices).getVisibility());

        // Pull to refresh clears the list and scans anew: a lamp that stopped advertising is gone.
        recordOnly.powerOff();
        // Calls the refresh listener directly, as a pull gesture would.
        scan.onRefresh();
        idle(1500);
        assertEquals(Collections.singletonList("ISLight-1"), listed(scan));
        // Still one callback, so the refresh restarted the scan instead of adding another.
        assertEquals(1, scans().size());

        tap(scan, "ISLight-1", lamp);
        assertNull(shadowOf(app).getNextStartedActivity()); // without goMain it just closes
    }

    @Test
    public void startedWithGoMainOpensTabsOnceConnected() throws Exception {
        BluetoothHost.setBluetoothOn(true);
        shadowOf(app).grantPermissions(COARSE);
        Lamp lamp = new Lamp("A4:C1:38:00:00:01", "ISLight-1");
        ScanActivity scan = scanScreen(true);
        tap(scan, "ISLight-1", lamp);
        // With goMain set, finishing the scan screen also starts TabActivity.
        assertEquals(TabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void advertisingRecordNameIsParsedAndBrokenRecordsAreIgnored() throws Exception {
        BluetoothHost.setBluetoothOn(true);
        shadowOf(app).grantPermissions(COARSE);
        ScanActivity scan = scanScreen(false);
        // The only registered callback is invoked with hand-built records, bypassing the simulated
        // lamps.
        BluetoothAdapter.LeScanCallback callback = scans().iterator().next();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter(); // its devices have no name
        RecyclerView.Adapter<?> items = list(scan).getAdapter();
        // Flags (02 01 06), a 16-bit service UUID (03 03 E0 FF), then the complete name
        // (0A 09 "deng_test"), zero-padded to 62 bytes.
        byte[] flagsThenName = Arrays.copyOf("\2\1\6\3\3\340\377\12\11deng_test".getBytes(StandardCharsets.ISO_8859_1), 62);
        byte[] nameAlone = "\12\11deng_test".getBytes(StandardCharsets.ISO_8859_1);

        // Each record uses a new address, so each accepted one adds exactly one item.
        callback.onLeScan(adapter.getRemoteDevice("A4:C1:38:00:00:11"), -60, flagsThenName);
        assertEquals(1, items.getItemCount());
        callback.onLeScan(adapter.getRemoteDevice("A4:C1:38:00:00:12"), -60, nameAlone);
        assertEquals(2, items.getItemCount());
        // Cut short: the length byte promises 9 name bytes, 4 follow.
        callback.onLeScan(adapter.getRemoteDevice("A4:C1:38:00:00:13"), -60, Arrays.copyOf(nameAlone, 6));
        // The truncated record adds no item, and onLeScan does not throw.
        assertEquals(2, items.getItemCount());
    }

    @Test
    public void asksForLocationScansOnlyOnceGranted() throws Exception {
        BluetoothHost.setBluetoothOn(true);
        new Lamp("A4:C1:38:00:00:01", "ISLight-1");
        ScanActivity scan = scanScreen(false);
        PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        // 2048 is the request code the screen uses; both answers below are fed back under it.
        assertEquals(2048, asked.requestCode);
        assertEquals(Arrays.asList(COARSE), Arrays.asList(asked.requestedPermissions));
        assertTrue(scans().isEmpty());

        // The shadow permission state and the result array are set together, so any permission
        // check the screen makes agrees with the answer.
        shadowOf(app).denyPermissions(COARSE);
        scan.onRequestPermissionsResult(2048, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle(1500);
        assertTrue(scans().isEmpty());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.noDevices).getVisibility());

        shadowOf(app).grantPermissions(COARSE);
        // A later grant starts scanning on the same screen, without relaunching it.
        scan.onRequestPermissionsResult(2048, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(1500);
        assertEquals(Collections.singletonList("ISLight-1"), listed(scan));
    }

    @Test
    public void bluetoothOffIsSwitchedOnThenScansAndAnEmptyListShowsNoDevices() throws Exception {
        BluetoothHost.setBluetoothOn(false);
        new Lamp("A4:C1:38:00:00:03", "Speaker");
        ScanActivity scan = scanScreen(false);
        // Starting with Bluetooth off, the screen switches the adapter on during launch.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Once on, location access is asked for before any scan.
        PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        assertTrue(asked.requestCode == 2048 && scans().isEmpty());
        shadowOf(app).grantPermissions(COARSE);
        scan.onRequestPermissionsResult(2048, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The scan starts inside the permission callback itself, before any idling.
        assertEquals(1, scans().size());
        assertEquals(Collections.emptyList(), listed(scan));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.noDevices).getVisibility());
        // The refresh spinner stays on while the scan runs, even with no rows.
        assertTrue(((SwipeRefreshLayout) scan.findViewById(R.id.swipeRefreshLayout)).isRefreshing());

        // A lamp that begins advertising after the scan started is still picked up within 1.5 s of
        // simulated time.
        Lamp lamp = new Lamp("A4:C1:38:00:00:01", "ISLight-1");
        idle(1500);
        assertEquals(Collections.singletonList("ISLight-1"), listed(scan));
        assertEquals(View.GONE, scan.findViewById(R.id.noDevices).getVisibility());

        // Bluetooth off and on again starts a new scan: the list is cleared.
        lamp.powerOff();
        BluetoothHost.setBluetoothOn(false);
        // Switching the adapter off and on through the shadow; the screen reacts by starting a
        // fresh scan.
        BluetoothAdapter.getDefaultAdapter().enable();
        idle(1500);
        assertEquals(Collections.emptyList(), listed(scan));
        assertEquals(1, scans().size());
    }
}
