// Stands in for the phone's hardware features: the phone here has Bluetooth LE, which Robolectric's package manager does not declare.
package host;

import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Listed with BluetoothHost in robolectric.properties, so the phone has it from the app's start.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class PhoneFeatures extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected boolean hasSystemFeature(String name) {
        // Bluetooth LE is always present here, unlike Robolectric's default.
        return PackageManager.FEATURE_BLUETOOTH_LE.equals(name) || super.hasSystemFeature(name);
    }
}
