package cn.drarelin.blelib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.greenrobot.event.EventBus;

/**
 * Base class by connect a bluetooth device
 */
public abstract class BLEDevice {

    protected Context context = null;
    /**
     * Bluetooth name
     */
    public String deviceName = null;
    /**
     * Bluetooth mac address
     */
    public String deviceMac = null;
    /**
     * Class will bluetooth service
     */
    protected RFStarBLEService bleService = null;
    /**
     * Bluetooth device object
     */
    public  BluetoothDevice device = null;
    private int countDisconted = 0;
    private boolean isReconnect = false;
    private boolean isConnected = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Binding is asynchronous. Until this runs, bleService is null and read, write, notify
            // and reconnect calls do nothing.
            bleService = ((RFStarBLEService.LocalBinder) service).getService();
            bleService.initBluetoothDevice(device);
        }
    };

    /**
     * Intents are not checked against device here. Every matching broadcast is reposted on
     * EventBus with this device's address and the characteristic extra.
     */
    private BroadcastReceiver gattUpdateRecevice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uuid = intent.getStringExtra("com.rfstar.kevin.service.characteristic");
            if ("com.rfstar.kevin.service.ACTION_GATT_CONNECTED".equals(intent.getAction())) {
                countDisconted = 0;
                isConnected = true;
            } else if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(intent.getAction())) {
                isConnected = false;
                // Reconnects only after setReconnect(true). The counter resets on every connected
                // broadcast, and the bound keeps countDisconted from overflowing.
                if (isReconnect && countDisconted < Integer.MAX_VALUE-1) {
                    reConnect();
                    countDisconted++;
                }
            } else if ("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED".equals(intent.getAction())) {
                discoverCharacteristicsFromService();
            } else if ("com.rfstar.kevin.service.ACTION_DATA_AVAILABLE".equals(intent.getAction())) {
                final byte[] recv = intent
                        .getByteArrayExtra("com.rfstar.kevin.service.EXTRA_DATA");
                // A data broadcast without a payload returns before the EventBus post, so no event
                // is sent for it.
                if (recv == null) {
                    return;
                }
                System.out.println("Recv:"
                        + TransUtils.appendSpace(TransUtils.bytes2hex(recv)));
            }
            // The RSSI and connecting actions skip every branch above and are only reposted here.
            EventBus.getDefault().post(new BroadcastEvent(context, intent, device.getAddress(), uuid));
        }
    };

    /**
     * Construction function
     * @param context app context
     * @param device bluetooth device
     */
    public BLEDevice(Context context, BluetoothDevice device) {

        // If any UUID is still empty, the constructor returns before device, context, the receiver
        // and the bind are set up. Later calls then find device null and return early.
        if (Constants.READ_SERVICE_UUID.equals("")) {
            TUtils.showToast(context, "Please set the notify service uuid first");
            return;
        }

        if (Constants.WRITE_SERVICE_UUID.equals("")) {
            TUtils.showToast(context, "Please set the write service uuid first");
            return;
        }

        if (Constants.READ_CHARACTER.equals("")) {
            TUtils.showToast(context, "Please set the notify uuid first");
            return;
        }

        if (Constants.WRITE_CHARACTER.equals("")) {
            TUtils.showToast(context, "Please set the write uuid first");
            return;
        }

        this.device = device;
        deviceName = this.device.getName();
        deviceMac = this.device.getAddress();
        this.context = context;

        // The receiver is registered before the bind, so broadcasts sent once the service starts
        // on this device already reach it.
        registerReceiver();

        // serviceIntent is per instance and always null at this point, so each object binds
        // exactly once.
        if (serviceIntent == null) {
            serviceIntent = new Intent(this.context, RFStarBLEService.class);
            this.context.bindService(serviceIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Read data from characteristic value
     * @param characteristic read data from the characteristic
     */
    public void readValue(BluetoothGattCharacteristic characteristic) {
        if (bleService == null) {
            return;
        }

        if (device == null) {
            return;
        }

        if (characteristic == null) {
            return;
        }

        bleService.readValue(device, characteristic);
    }

    /**
     * Write data to characteristic value
     * @param characteristic will load the data to characteristic
     */
    public void writeValue(BluetoothGattCharacteristic characteristic) {
        if (bleService == null) {
            return;
        }

        if (device == null) {
            return;
        }

        if (characteristic == null) {
            return;
        }

        bleService.writeValue(device, characteristic);
    }

    /**
     * Set notify characteristic Enabled
     * @param characteristic set the characteristic be notify state
     * @param enabled enable if true
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (bleService == null) {
            return;
        }

        if (device == null) {
            return;
        }

        if (characteristic == null) {
            return;
        }

        bleService.setCharacteristicNotification(device, characteristic, enabled);
    }

    /**
     * Disconnect the bluetooth device connecting
     */
    public void disconnectedDevice() {
        // Cleared first so the disconnected broadcast caused by this call does not trigger
        // reConnect.
        isReconnect = false;
        if (bleService == null) {
            closeDevice();
            return;
        }

        bleService.disconnect(device);
        closeDevice();
    }

    /**
     * Close the device connecting
     */
    public void closeDevice() {
        // Unregisters and unbinds. Calling it a second time makes unregisterReceiver throw
        // IllegalArgumentException.
        ungisterReceiver();
        context.unbindService(serviceConnection);
    }

    Intent serviceIntent;

    /**
     * Set which characteristics be read service or not
     */
    protected abstract void discoverCharacteristicsFromService();

    /**
     * Subclasses may override this to add actions; registerReceiver always uses it.
     */
    protected IntentFilter bleIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.rfstar.kevin.service.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.rfstar.kevin.service.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.rfstar.kevin.service.RSSI");
        intentFilter.addAction("com.rfstar.kevin.service.ACTION_GATT_CONNECTING");
        return intentFilter;
    }

    public void registerReceiver() {
        context.registerReceiver(gattUpdateRecevice, bleIntentFilter());
    }

    public void ungisterReceiver() {
        context.unregisterReceiver(gattUpdateRecevice);
    }

    /**
     * Reconnect the bluetooth device
     */
    public void reConnect() {
        if (bleService == null) {
            return;
        }

        if (device == null) {
            return;
        }

        bleService.connect(device);
    }

    /**
     * Get the connected state of bluetooth device
     * @return true if the bluetooth device is conencted,
     * @return false if unconnect with bluetooth device
     */
    public boolean isConnected() {
        // Reflects only the last connected or disconnected broadcast received.
        return isConnected;
    }

    /**
     * If set the disconnected state be reconnect state, then the bluetooth device if over the time will be try to reconnect
     * @param reconnect true set the bluetooth device be reconnect
     */
    public void setReconnect(boolean reconnect) {
        this.isReconnect = reconnect;
    }
}
