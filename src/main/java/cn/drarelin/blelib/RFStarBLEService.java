/*
 * Keeps one BluetoothGatt per device address and routes every GATT callback through one shared
 * callback object, which turns each event into a broadcast intent carrying one of the action
 * strings below. A caller binds through LocalBinder and calls initBluetoothDevice or connect. It
 * then receives a connecting broadcast, a connected broadcast and, once service discovery
 * succeeds, a services-discovered broadcast. Reads, writes, notification setup and service lookup
 * each find the connection by the device's address and do nothing when none is stored. disconnect
 * and onDestroy close connections and drop them from the map.
 */
package cn.drarelin.blelib;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds one GATT connection per device and reports what happens on it as broadcasts, the actions
 * and extras BLEDevice listens for.
 */
public class RFStarBLEService extends Service {

    public static final String ACTION_GATT_CONNECTING = "com.rfstar.kevin.service.ACTION_GATT_CONNECTING";
    public static final String ACTION_GATT_CONNECTED = "com.rfstar.kevin.service.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.rfstar.kevin.service.ACTION_DATA_AVAILABLE";
    public static final String ACTION_RSSI = "com.rfstar.kevin.service.RSSI";
    public static final String EXTRA_DATA = "com.rfstar.kevin.service.EXTRA_DATA";
    public static final String EXTRA_CHARACTERISTIC = "com.rfstar.kevin.service.characteristic";
    public static final String EXTRA_RSSI = "com.rfstar.kevin.service.EXTRA_RSSI";
    /**
     * The standard client characteristic configuration descriptor; writing it switches a
     * characteristic's notifications on or off on the device.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Bound callers get this service object itself through getService and call its methods
     * directly.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Keyed by BluetoothDevice.getAddress(). initBluetoothDevice checks for the key before
     * putting, so an address never gets a second GATT on top of the first.
     */
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();

    public class LocalBinder extends Binder {
        public RFStarBLEService getService() {
            return RFStarBLEService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * This one callback serves every connection. Its intents carry the action and, for data, the
     * characteristic UUID and value, but not the device address.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED, null);
                // Discovery starts as soon as the link is up, and its outcome arrives in
                // onServicesDiscovered, so a services-discovered broadcast only comes after a
                // connected one.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery sends nothing, so a listener waiting for services gets no
            // broadcast in that case.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications enabled through setCharacteristicNotification arrive here with the
            // same action as a read reply, so the action alone does not tell the two apart.
            broadcast(ACTION_DATA_AVAILABLE, characteristic);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Sent whatever the status, with the signal strength as an int extra.
            Intent intent = new Intent(ACTION_RSSI);
            intent.putExtra(EXTRA_RSSI, rssi);
            sendBroadcast(intent);
        }
    };

    private void broadcast(String action, BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent(action);
        // Connection-state broadcasts pass null and carry no extras. Data broadcasts add the
        // characteristic UUID as a string and its value bytes as they stand at callback time.
        if (characteristic != null) {
            intent.putExtra(EXTRA_CHARACTERISTIC, characteristic.getUuid().toString());
            intent.putExtra(EXTRA_DATA, characteristic.getValue());
        }
        sendBroadcast(intent);
    }

    /**
     * Connects to the device, or reconnects when it already has a connection here.
     */
    public void initBluetoothDevice(BluetoothDevice device) {
        // An address already in the map reuses its GATT through connect rather than opening a
        // second one.
        if (gatts.containsKey(device.getAddress())) {
            connect(device);
            return;
        }
        broadcast(ACTION_GATT_CONNECTING, null);
        // autoConnect is false, which asks for a direct connection. The GATT is stored at once, so
        // calls made before the connected callback still find it.
        gatts.put(device.getAddress(), device.connectGatt(this, false, gattCallback));
    }

    public void connect(BluetoothDevice device) {
        BluetoothGatt gatt = gatts.get(device.getAddress());
        // With no stored GATT this falls back to opening one, and initBluetoothDevice then sends
        // the connecting broadcast itself.
        if (gatt == null) {
            initBluetoothDevice(device);
            return;
        }
        broadcast(ACTION_GATT_CONNECTING, null);
        gatt.connect();
    }

    public void disconnect(BluetoothDevice device) {
        // Removing the entry first means a later connect for this address opens a fresh GATT
        // instead of reaching the closed one.
        BluetoothGatt gatt = gatts.remove(device.getAddress());
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    public void readValue(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
        BluetoothGatt gatt = gatts.get(device.getAddress());
        if (gatt != null) {
            // Does nothing without a stored GATT. A successful read reaches listeners as
            // ACTION_DATA_AVAILABLE from onCharacteristicRead.
            gatt.readCharacteristic(characteristic);
        }
    }

    public void writeValue(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
        BluetoothGatt gatt = gatts.get(device.getAddress());
        if (gatt != null) {
            // Sends whatever value the caller set on the characteristic beforehand. No broadcast
            // follows, since the callback has no write handler.
            gatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * Also writes the client configuration descriptor, without which the device does not notify.
     */
    public void setCharacteristicNotification(BluetoothDevice device,
                                              BluetoothGattCharacteristic characteristic, boolean enabled) {
        BluetoothGatt gatt = gatts.get(device.getAddress());
        // If the local enable call fails, the descriptor is left untouched.
        if (gatt == null || !gatt.setCharacteristicNotification(characteristic, enabled)) {
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        // A characteristic without this descriptor keeps only the local setting.
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * The device's discovered services; empty before discovery.
     */
    public List<BluetoothGattService> getSupportedGattServices(BluetoothDevice device) {
        BluetoothGatt gatt = gatts.get(device.getAddress());
        // A new empty list is returned for an unknown address, so callers need no null check.
        return gatt == null ? new ArrayList<BluetoothGattService>() : gatt.getServices();
    }

    @Override
    public void onDestroy() {
        // Closes every remaining connection before the map is cleared.
        for (BluetoothGatt gatt : gatts.values()) {
            gatt.close();
        }
        gatts.clear();
        super.onDestroy();
    }
}
