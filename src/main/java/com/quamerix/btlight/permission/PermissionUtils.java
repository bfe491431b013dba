package com.quamerix.btlight.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.lang.reflect.Method;

/**
 * Runtime permissions: checks them, asks for them, and once all that were asked for are granted,
 * runs the receiver's method annotated with {@link AfterPermissionGranted} of that request code.
 */
public class PermissionUtils {

    /**
     * An empty list of permissions counts as granted.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The rationale is shown to the user while the system asks.
     */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object receiver) {
        // An empty array means the request was interrupted, so nothing runs.
        if (permissions.length == 0) {
            return;
        }
        // A single denial means no method runs.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // getDeclaredMethods covers the receiver's own class only, private methods included, not
        // its superclasses. The method must take no arguments, since invoke passes none.
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
            // Every method carrying this code runs, in whatever order reflection gives.
            if (annotation != null && annotation.value() == requestCode) {
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (Exception e) {
                    // A failure inside the method is rethrown unchecked, with the method's name in
                    // the message.
                    throw new RuntimeException("Cannot run " + method.getName() + " after the permission", e);
                }
            }
        }
    }
}
