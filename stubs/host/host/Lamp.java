// Stands in for the BTLight lamp (a BLE peripheral speaking the app's 'A' 'T' protocol), which cannot be had for tests.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.quamerix.btlight.BTLightApp;
import com.quamerix.btlight.data.Command;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * A lamp on Robolectric's Bluetooth shadows. It advertises to the LeScanCallbacks registered on
 * the default adapter, accepts the app's connectGatt, decodes the frames the app writes (also when
 * split over 20-byte writes) and answers syncTimer and getSleep. Everything it sends to the app
 * (connection, notifications, the dropped link) is posted to the main looper: idle it to deliver.
 * Like a real peripheral it notifies only after the app wrote ENABLE to the 0x2902 descriptor,
 * and forgets that when the link goes down. Writes may arrive on any thread (the app's job thread).
 * A read of the notify characteristic answers with the last report the lamp sent on it.
 */
public class Lamp {

    private static final UUID NOTIFY_SERVICE = UUID.fromString(BTLightApp.NOTIFY_SERVICE_UUID);
    private static final UUID NOTIFY_CHAR = UUID.fromString(BTLightApp.NOTIFY_UUID);
    private static final UUID WRITE_SERVICE = UUID.fromString(BTLightApp.WRITE_SERVICE_UUID);
    private static final UUID WRITE_CHAR = UUID.fromString(BTLightApp.WRITE_UUID);
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Every advertisement reports this fixed signal strength; a real device's RSSI varies with
     * distance.
     */
    private static final int RSSI = -60;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final byte[] record;
    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            advertise();
            main.postDelayed(this, 1000);
        }
    };
    private volatile boolean powered;

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyChar;
    private boolean notifying;
    private final byte[] pending = new byte[255 + 4];
    private int pendingCount;
    private final List<byte[]> frames = new ArrayList<>();
    private int power, brightness, speed, mode, color, sleepSet;
    private long sleepStart;
    private Calendar clock;
    private byte[] alarm = new byte[9];

    /** A lamp whose device name is {@code name}, powered on. The mac must be upper-case "AA:BB:..". */
    public Lamp(String mac, String name) {
        this(mac, name, true);
    }

    /** A unit whose device name is null: its name is only in the advertising record. Powered on. */
    public static Lamp nameOnlyInRecord(String mac, String name) {
        return new Lamp(mac, name, false);
    }

    private Lamp(String mac, String name, boolean named) {
        // The adapter's own instance, so getRemoteDevice(mac) in the app finds this very lamp.
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(named ? name : null);
        shadow.setGattConnectionInterceptor(this::accept);
        // Flags 02 01 06, then the complete local name (0x09); zero-padded as Android hands it out.
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        record = new byte[Math.max(62, 5 + nameBytes.length)];
        System.arraycopy(new byte[] {2, 1, 6, (byte) (nameBytes.length + 1), 9}, 0, record, 0, 5);
        System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        powerOn();
    }

    public BluetoothDevice getDevice() { return device; }

    public boolean isPoweredOn() { return powered; }

    /** Starts advertising: once now (posted) and every second on the main looper. */
    public void powerOn() {
        powered = true;
        main.removeCallbacks(advertiser);
        main.post(advertiser);
    }

    /** Stops advertising and drops the link. */
    public void powerOff() {
        powered = false;
        main.removeCallbacks(advertiser);
        dropConnection();
    }

    /** One advertisement, at once, to every LeScanCallback registered on the default adapter. */
    public void advertise() {
        if (!powered) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, RSSI, record.clone());
        }
    }

    /** The interceptor: runs inside the app's connectGatt, after the app's callback is set. */
    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY_CHAR,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        shadow.addDiscoverableService(service(NOTIFY_SERVICE, notify));
        shadow.addDiscoverableService(service(WRITE_SERVICE, new BluetoothGattCharacteristic(WRITE_CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE)));
        shadow.allowCharacteristicNotification(notify);
        BluetoothGattCallback appCallback = shadow.getGattCallback();
        synchronized (this) {
            gatt = newGatt;
            app = appCallback;
            notifyChar = notify;
            notifying = false;
            pendingCount = 0;
        }
        shadow.setGattCallback(new Link(appCallback));
        main.post(() -> {
            if (powered && currentGatt() == newGatt) {
                shadow.notifyConnection(device.getAddress());
            }
        });
    }

    private static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic characteristic) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        return service;
    }

    private synchronized BluetoothGatt currentGatt() { return gatt; }

    /** The link drops: the app's callback gets STATE_DISCONNECTED (posted). */
    public void dropConnection() {
        main.post(() -> {
            BluetoothGatt current = currentGatt();
            if (current != null) {
                shadowOf(current).notifyDisconnection(device.getAddress());
            }
        });
    }

    public synchronized boolean isConnected() { return gatt != null && shadowOf(gatt).isConnected(); }
    /** Whether the app enabled notifications (0x2902) on this connection. */
    public synchronized boolean isNotifying() { return notifying; }

    /** Sends each packet as one notification, in order, posted to the main looper. */
    public void notify(byte[]... packets) {
        for (byte[] packet : packets) {
            byte[] copy = packet.clone();
            main.post(() -> deliver(copy));
        }
    }

    private void deliver(byte[] packet) {
        BluetoothGatt current;
        BluetoothGattCallback callback;
        BluetoothGattCharacteristic characteristic;
        synchronized (this) {
            if (gatt == null || !notifying || !shadowOf(gatt).isConnected()) {
                return;
            }
            current = gatt;
            callback = app;
            characteristic = notifyChar;
        }
        characteristic.setValue(packet);
        callback.onCharacteristicChanged(current, characteristic, packet);
    }

    private synchronized void receive(byte[] chunk) {
        for (byte b : chunk) {
            if ((pendingCount == 0 && b != 'A') || (pendingCount == 1 && b != 'T')) {
                pendingCount = 0;
                if (b != 'A') {
                    continue;
                }
            }
            pending[pendingCount++] = b;
            if (pendingCount >= 4 && pendingCount == (pending[2] & 0xFF) + 4) {
                handle(Arrays.copyOf(pending, pendingCount));
                pendingCount = 0;
            }
        }
    }

    private void handle(byte[] frame) {
        frames.add(frame);
        notifyAll();
        byte[] p = Arrays.copyOfRange(frame, 4, frame.length);
        int first = p.length > 0 ? p[0] & 0xFF : 0;
        switch (frame[3]) {
            case Command.POWER: if (p.length == 1) power = first; break;
            case Command.BRIGHT: if (p.length == 1) brightness = first; break;
            case Command.LIGHT_RATE: if (p.length == 1) speed = first; break;
            case Command.MODE: if (p.length == 1) mode = first; break;
            case Command.RGB: if (p.length == 3) color = first << 16 | (p[1] & 0xFF) << 8 | (p[2] & 0xFF); break;
            case Command.ALARM: if (p.length == 9) alarm = p; break;
            case Command.CLOCK:
                if (p.length == 7) {
                    clock = Calendar.getInstance();
                    clock.clear();
                    clock.set(2000 + first, p[1] - 1, p[2], p[3], p[4], p[5]);
                }
                break;
            case Command.SLEEP:
                if (p.length == 2) {
                    sleepSet = first << 8 | (p[1] & 0xFF);
                    sleepStart = SystemClock.uptimeMillis();
                } else if (p.length == 0) {
                    notify(sleepReport());
                }
                break;
            case Command.SYNC_TIMER: notify(sleepReport(), Command.frame(Command.ALARM, alarm.clone())); break;
            default: break;
        }
    }

    private byte[] sleepReport() {
        int rest = getSleepRemaining();
        return Command.frame(Command.SLEEP, (byte) (sleepSet >> 8), (byte) sleepSet, (byte) (rest >> 8), (byte) rest);
    }

    /** Every whole frame received, in order ('A' 'T' len letter payload). */
    public synchronized List<byte[]> getFrames() { return new ArrayList<>(frames); }

    /** Waits (real time) until at least {@code count} frames have come in; false on timeout. */
    public synchronized boolean awaitFrames(int count, long timeoutMs) throws InterruptedException {
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        while (frames.size() < count) {
            long left = (end - System.nanoTime()) / 1_000_000L;
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    // The state the frames set; all 0 (clock null) before any. power: SetPower's byte (0 off, 1 on);
    // speed: SetLightRate's (mode 3); color: SetRGB's as 0xRRGGBB; clock: SetClock's (its weekday
    // byte not kept); alarm: SetAlarm's 9 bytes (index, power, hour, minute, repeat, reserved,
    // sound, mode, colour); sleepSet: SetSleep's minutes.
    public synchronized int getPower() { return power; }
    public synchronized int getBrightness() { return brightness; }
    public synchronized int getSpeed() { return speed; }
    public synchronized int getMode() { return mode; }
    public synchronized int getColor() { return color; }
    public synchronized Calendar getClock() { return clock == null ? null : (Calendar) clock.clone(); }
    public synchronized byte[] getAlarm() { return alarm.clone(); }
    public synchronized int getSleepSet() { return sleepSet; }

    /** Minutes left (rounded up), counting down with SystemClock.uptimeMillis; 0 when done or off. */
    public synchronized int getSleepRemaining() {
        long left = sleepSet * 60_000L - (SystemClock.uptimeMillis() - sleepStart);
        return left <= 0 ? 0 : (int) ((left + 59_999) / 60_000);
    }

    /** Sits between the shadow gatt and the app's callback: sees writes, 0x2902 and link changes. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            synchronized (Lamp.this) {
                if (newState != BluetoothProfile.STATE_CONNECTED && g == gatt) {
                    notifying = false;
                    pendingCount = 0;
                }
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (WRITE_CHAR.equals(c.getUuid()) && c.getValue() != null) {
                receive(c.getValue());
            }
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CLIENT_CONFIG.equals(d.getUuid()) && NOTIFY_CHAR.equals(d.getCharacteristic().getUuid())) {
                synchronized (Lamp.this) {
                    notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
            }
            app.onDescriptorWrite(g, d, status);
        }

        // The rest goes straight through (what the app's library or the shadow can call).
        @Override
        public void onServicesDiscovered(BluetoothGatt g, int s) {
            app.onServicesDiscovered(g, s);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {
            app.onCharacteristicRead(g, c, s);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int s) {
            app.onCharacteristicRead(g, c, v, s);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v) {
            app.onCharacteristicChanged(g, c, v);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int s) {
            app.onReadRemoteRssi(g, rssi, s);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int s) {
            app.onMtuChanged(g, mtu, s);
        }
    }
}
