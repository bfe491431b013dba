package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, run with {@code mvn -B test -Dtest=StartApp}; not a test of anything. It powers
 * on the lamp stand-in, launches the manifest's launcher activity in Robolectric, follows each
 * activity the app starts (on the scan screen it grants the location permission when asked and taps
 * the first lamp, as a user would) and prints each screen's name and the texts a user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Static, so it outlives one test in the same JVM; closeAll empties it.
     */
    private static final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    /**
     * Closes every activity launched here. EventBus.getDefault() outlives a Robolectric test, so a
     * test that leaves its activities open lets them receive the next test's events.
     */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : launched) {
            // Activities the app has already destroyed are skipped; only the rest are closed.
            if (!controller.get().isDestroyed()) {
                controller.close();
            }
        }
        launched.clear();
    }

    /** Only the start prints; tests that use these steps print nothing. */
    private static boolean show;

    @Test
    public void start() throws Exception {
        show = true;
        Lamp lamp = new Lamp("A4:C1:38:00:00:01", "ISLight-Lamp");
        Activity launcher = startAndConnect(lamp);
        System.out.println("   lamp connected: " + lamp.isConnected() + ", clock received: " + (lamp.getClock() != null));
        print(launcher);
    }

    /**
     * Launches the launcher activity and follows what the app starts: on the scan screen the user
     * grants location access when asked and taps the first lamp; returns the launcher once the lamp
     * has the clock.
     */
    public static Activity startAndConnect(Lamp lamp) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = launch(intent);
        // Takes the started intents one at a time, oldest first. Intents started by activities
        // launched inside the loop are handled too, so the loop ends only when nothing new was
        // started.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                continue; // not an activity of the app, such as the permission request
            }
            Activity activity = launch(intent);
            // Null when this activity requested no permission.
            String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                    : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            if (asked != null) {
                say("   (the user grants " + String.join(", ", asked) + ")");
                shadowOf(app).grantPermissions(asked);
                // Granting alone calls nothing back, so the result the system would deliver is
                // passed to the activity here.
                activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                        asked, new int[]{PackageManager.PERMISSION_GRANTED});
                idle(2000);
                print(activity);
            }
            RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
            // A child exists only if the launch idle delivered an advertisement and the app listed
            // the lamp.
            if (list != null && list.getChildCount() > 0 && !activity.isFinishing()) {
                say("   (the user taps the first lamp)");
                list.getChildAt(0).performClick();
                // The app writes from its job thread, so this waits real time (up to 100 ms) for a
                // frame and then runs the looper. It gives up after 50 rounds, about 5 s of looper
                // time, even if no clock arrived.
                for (int i = 0; i < 50 && lamp.getClock() == null; i++) {
                    lamp.awaitFrames(1, 100);
                    idle(100);
                }
                print(activity);
            }
        }
        return launcher;
    }

    private static void say(String line) {
        if (show) {
            System.out.println(line);
        }
    }

    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent needs an explicit component; asSubclass throws if that class is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = setup(type, intent);
        // Runs 1.5 s of posted work, which covers the lamp's first advertisement and its
        // one-per-second repeats.
        idle(1500);
        print(activity);
        return activity;
    }

    /** Creates, starts and resumes the activity, kept for closeAll. */
    public static <T extends Activity> T setup(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock and runs what falls due; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void print(Activity activity) {
        if (!show) {
            return;
        }
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : ""));
        if (!activity.isFinishing()) {
            texts(activity.getWindow().getDecorView());
        }
        // May be a dialog from an earlier screen; it is printed only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog:");
            texts(dialog.getWindow().getDecorView());
        }
    }

    private static void texts(View view) {
        // Hidden views and everything under them are left out.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static <T> T find(View view, Class<T> type) {
        // Depth-first, so the first match in child order wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
