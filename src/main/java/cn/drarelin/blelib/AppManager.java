/*
 * Scans for Bluetooth LE devices and keeps the shared adapter and GATT UUID settings that the
 * device classes use. The constructor stores the default adapter in a static field and, only if
 * the hardware supports LE, keeps the context. startScanBluetoothDevice stops any earlier scan,
 * clears the result list and starts a new scan. Results arrive in bleScanCallback, which posts to
 * the handler so that the de-duplicated list and the listener callbacks are touched on the
 * handler's thread. The UUID setters write lower-cased values into Constants, which BLEDevice
 * needs to be set before it is constructed.
 */
package cn.drarelin.blelib;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This class to about bluetooth device
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AppManager {

    /**
     * Bluetooth adapter
     */
    public static BluetoothAdapter bleAdapter = null;

    private Context context = null;
    private Handler handler = null;
    private RFStarManageListener listener = null;
    private ArrayList<BluetoothDevice> scanBlueDeviceArray = new ArrayList<>();
    /**
     * A object for bluetooth devices
     */
    public BluetoothDevice bluetoothDevice = null;
    /**
     * bluetooth connect handle object
     */
    public CubicBLEDevice cubicBLEDevice = null;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public AppManager(Context context) {
        // The handler is bound to the looper of the constructing thread, so this must run on a
        // thread with a looper, such as the main thread.
        handler = new Handler();
        bleAdapter = BluetoothAdapter.getDefaultAdapter();
        // On either early return the context field stays null, but the static adapter has already
        // been assigned.
        if (bleAdapter == null) {
            TUtils.showToast(context, "不支持蓝牙");
            return;
        }

        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            TUtils.showToast(context, "不支持蓝牙4.0");
            return;
        }
        this.context = context;
    }

    /**
     * @return true if an adapter exists and it is currently disabled
     */
    public boolean isEdnabled() {
        if (bleAdapter == null)
            return false;

        if (!bleAdapter.isEnabled())
            return true;

        return false;
    }

    /**
     * Does nothing when the adapter is already in the requested state, so repeated calls start no
     * extra enable or disable.
     */
    public void enable(boolean enable) {
        if (bleAdapter == null)
            return;

        if (enable) {
            if (bleAdapter.isEnabled())
                return;
            bleAdapter.enable();
        } else {
            if (!bleAdapter.isEnabled())
                return;

            bleAdapter.disable();
        }
    }

    public ArrayList<BluetoothDevice> getScanBluetoothDevices() {
        // Returns the live list rather than a copy; it is cleared at each scan start and grows on
        // the handler thread.
        return scanBlueDeviceArray;
    }

    /**
     * Start scan bluetooth device
     */
    public void startScanBluetoothDevice() {
        if (bleAdapter == null)
            return;

        // Stopping first ends any scan still running with the same callback, and it also fires the
        // listener's stop callback before the start callback.
        stopScanBluetoothDevice();
        scanBlueDeviceArray.clear();
        bleAdapter.startLeScan(bleScanCallback);
        if (listener != null)
            listener.RFstarBLEManageStartScan();
    }

    /**
     * stop scan bluetooth device
     */
    public void stopScanBluetoothDevice() {
        if (bleAdapter == null)
            return;

        bleAdapter.stopLeScan(bleScanCallback);
        if (listener != null)
            listener.RFstarBLEManageStopScan();
    }

    /**
     * Posting to the handler moves the list change and the listener call off the scan callback
     * thread.
     */
    private LeScanCallback bleScanCallback = new LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             final byte[] scanRecord) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // BluetoothDevice equality compares addresses, so each device is reported once
                    // per scan, with the RSSI and record of its first advertisement.
                    if (!scanBlueDeviceArray.contains(device)) {
                        scanBlueDeviceArray.add(device);
                        if (listener != null)
                            listener.RFstarBLEManageListener(device, rssi, scanRecord);
                    }
                }
            });
        }
    };

    public void setRFstarBLEManagerListener(RFStarManageListener listener) {
        this.listener = listener;
    }

    /**
     * set notify service uuid
     */
    public void setReadServiceUUID(String uuid) {
        // Lower-casing is needed because CubicBLEDevice compares these values with
        // UUID.toString(), which prints lower-case hex; these static values are shared by every
        // device object.
        cn.drarelin.blelib.Constants.READ_SERVICE_UUID = uuid.toLowerCase(Locale.getDefault());
    }

    /**
     * set the service of write character
     */
    public void setWriteServiceUUID(String uuid) {
        cn.drarelin.blelib.Constants.WRITE_SERVICE_UUID = uuid.toLowerCase(Locale.getDefault());
    }

    /**
     * set write uuid
     */
    public void setWriteUUID(String uuid) {
        cn.drarelin.blelib.Constants.WRITE_CHARACTER = uuid.toLowerCase(Locale.getDefault());
    }

    /**
     * set notify uuid
     */
    public void setNotifyUUID(String uuid) {
        cn.drarelin.blelib.Constants.READ_CHARACTER = uuid.toLowerCase(Locale.getDefault());
    }

    /**
     * Callbacks run on the thread that calls start or stop, or for scan results on the handler's
     * thread.
     */
    public interface RFStarManageListener {
        void RFstarBLEManageStartScan();
        void RFstarBLEManageListener(BluetoothDevice device, int rssi, byte[] scanRecord);
        void RFstarBLEManageStopScan();
    }
}
