package cn.drarelin.blelib;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper of the BLE library.
 */
public class TUtils {

    /**
     * Call it on a thread with a Looper, usually the main thread.
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
