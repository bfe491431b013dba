package cn.drarelin.blelib;

import android.content.Context;
import android.content.Intent;

/**
 * One broadcast of RFStarBLEService, posted on EventBus by BLEDevice: the intent with its action
 * and extras, and the device and characteristic it came from.
 */
public class BroadcastEvent {

    private Context context;
    private Intent intent;
    private String mac;
    private String uuid;

    /**
     * Keeps all four values as given; of them, only the intent can be read back.
     */
    public BroadcastEvent(Context context, Intent intent, String mac, String uuid) {
        this.context = context;
        this.intent = intent;
        this.mac = mac;
        this.uuid = uuid;
    }

    public Intent getIntent() {
        return intent;
    }
}
