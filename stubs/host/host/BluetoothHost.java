// Stands in for the phone's Bluetooth stack where Robolectric 4.18.1 lacks it: its enable() only flips the state, the OS also broadcasts STATE_ON.
package host;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Listed in robolectric.properties' shadows (or a test's @Config(shadows = BluetoothHost.class)).
 * enable() on an adapter that is not on goes to STATE_TURNING_ON and, posted to the main looper
 * (idle it), to STATE_ON with BluetoothAdapter.ACTION_STATE_CHANGED (EXTRA_STATE STATE_ON)
 * broadcast, as the OS does. Robolectric's adapter starts with state 0: isEnabled() is false.
 */
@Implements(BluetoothAdapter.class)
public class BluetoothHost extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean enable() {
        int previous = getState();
        if (previous == BluetoothAdapter.STATE_ON || previous == BluetoothAdapter.STATE_TURNING_ON) {
            return true;
        }
        // Only the step to STATE_ON is broadcast; Android also broadcasts ACTION_STATE_CHANGED for
        // the step to STATE_TURNING_ON.
        setState(BluetoothAdapter.STATE_TURNING_ON);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getState() != BluetoothAdapter.STATE_TURNING_ON) {
                return;
            }
            super.enable();
            Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_ON)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        });
        return true;
    }

    /** Sets the default adapter on or off at once, no broadcast: a test's starting condition. */
    public static void setBluetoothOn(boolean on) {
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        adapter.setState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
    }
}
