package com.quamerix.btlight.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.quamerix.btlight.R;

public class Utills {

    /**
     * Opens the app's launcher screen in a new task; when the app is not installed the user is
     * told so with a toast and nothing is started.
     */
    public static void launchApp(Context context, String packageName) {
        // This is null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as the
            // application, start the screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, context.getString(R.string.music_app_not_installed, packageName), Toast.LENGTH_SHORT).show();
        }
    }
}
