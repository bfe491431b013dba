/*
 * Lists nearby Bluetooth LE devices whose advertised name contains one of a few fixed substrings,
 * and connects to the device the user taps. Creating the screen, pulling to refresh and the
 * adapter reaching STATE_ON all go through onRefresh. It checks LE support, turns the adapter on
 * or checks location permission, then stops any scan and starts a fresh one through doDiscovery.
 * The scan callback fills mDevices, which DeviceAdapter shows. Connection progress arrives as
 * EventBus BroadcastEvents; after services are discovered the screen sends the clock command and
 * finishes.
 */
package com.quamerix.btlight.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.drarelin.blelib.BroadcastEvent;
import cn.drarelin.blelib.CubicBLEDevice;

import com.githang.statusbar.StatusBarCompat;
import com.quamerix.btlight.R;
import com.quamerix.btlight.adapter.DeviceAdapter;
import com.quamerix.btlight.data.Command;
import com.quamerix.btlight.permission.AfterPermissionGranted;
import com.quamerix.btlight.permission.PermissionUtils;
import com.quamerix.btlight.view.CheckEmptyRecyclerView;

import de.greenrobot.event.EventBus;

import it.gmariotti.recyclerview.itemanimator.SlideScaleInOutRightItemAnimator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScanActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.recyclerView)
    CheckEmptyRecyclerView recyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.noDevices)
    View noDevices;
    private DeviceAdapter mAdapter;

    /**
     * Shared by reference with DeviceAdapter, so clearing or adding here changes what the list
     * shows. Click positions index straight into it. Each device is added at most once per scan,
     * and the list is emptied when a scan starts.
     */
    private List<BluetoothDevice> mDevices = new ArrayList<>();
    private List<Byte> mDatas = new ArrayList<>();

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Set by doDiscovery and cleared by cancelDiscovery, so a second doDiscovery call while a scan
     * runs cannot clear the list mid-scan.
     */
    private boolean mScanning;

    // Scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // contains relies on BluetoothDevice.equals, which compares hardware addresses, so
            // repeated advertisements from one device are ignored.
            if (!mDevices.contains(device)) {
                String devName = device.getName();
                boolean isFound = foundName(devName);
                // When the system has no matching name, the callback falls back to the name inside
                // the raw advertisement. For example, a device with a null cached name that
                // advertises "IS-Light 01" still matches, because the lowercased name contains
                // "is-light".
                if (!isFound) {
                    devName = parseData(scanRecord);
                    isFound = foundName(devName);
                }
                if (isFound) {
                    mDevices.add(device);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        ButterKnife.bind(this);

        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);

        // Registration lets onEventMainThread receive the connection events; onDestroy undoes it.
        EventBus.getDefault().register(this);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(mContext, R.color.colorPrimary),
                ContextCompat.getColor(mContext, R.color.colorAccent),
                ContextCompat.getColor(mContext, R.color.colorPrimaryDark));

        noDevices = findViewById(R.id.noDevices);

        mAdapter = new DeviceAdapter(mContext, mDevices);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setEmptyView(noDevices);
        recyclerView.setItemAnimator(new SlideScaleInOutRightItemAnimator(recyclerView));
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mAdapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Scanning stops before connecting. Any previous CubicBLEDevice in app.manager is
                // disconnected and dropped, so the app holds one connection object at a time. The
                // connecting dialog stays up until a disconnected or services-discovered event
                // dismisses it.
                cancelDiscovery();
                if (app.manager.cubicBLEDevice != null) {
                    app.manager.cubicBLEDevice.disconnectedDevice();
                    app.manager.cubicBLEDevice = null;
                }
                showDialog("", getString(R.string.connecting));

                app.manager.bluetoothDevice = mDevices.get(position);
                app.manager.cubicBLEDevice = new CubicBLEDevice(
                        app.getApplicationContext(), app.manager.bluetoothDevice);
            }
        });

        // The adapter-state receiver is what resumes scanning after onRefresh turns the adapter
        // on.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mReceiver = new BluetoothStateReceiver();
        registerReceiver(mReceiver, filter);

        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Each early exit clears the refresh spinner, so a swipe on an unsupported device does not
        // leave it spinning.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            // enable() does not start a scan. Once the adapter reports STATE_ON, the receiver
            // calls onRefresh again, and that second call takes the else branch.
            mBluetoothAdapter.enable();
        } else {
            if (PermissionUtils.hasPermissions(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // A refresh ends the running scan first, so doDiscovery clears the list and scans anew.
                cancelDiscovery();
                doDiscovery();
            } else {
                // Request code 2048 matches the @AfterPermissionGranted value on doDiscovery,
                // which pairs a granted request with that method.
                PermissionUtils.requestPermissions(
                        this, getString(R.string.need_permission), 2048, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
    }

    private BluetoothStateReceiver mReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the receiver and EventBus registrations made in onCreate and stops any scan still
        // running.
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        cancelDiscovery();
    }

    class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra gives -1, which matches no case. Only STATE_ON triggers work;
                // all other adapter states are ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        // The short delay gives the adapter time to settle after turning on before
                        // the refresh checks location access and starts a new scan; it runs on the
                        // main thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onRefresh();
                            }
                        }, 100);
                        break;
                }
            }
        }
    }

    @AfterPermissionGranted(2048)
    private void doDiscovery() {
        // Returns at once while a scan is running, so the list and the spinner stay as they are.
        if (mScanning) {
            return;
        }

        swipeRefreshLayout.setRefreshing(true);
        // The list is emptied and the view notified before scanning, so only devices seen in this
        // scan appear.
        mDevices.clear();
        mAdapter.notifyDataSetChanged();
        mScanning = true;
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }


    private void cancelDiscovery() {
        // Works even before onRefresh has obtained an adapter: the flag and the spinner are reset
        // either way.
        mScanning = false;
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Connected clears mDatas, and disconnected closes the dialog. Services discovered turns on
     * notifications, sends the clock command, opens TabActivity only when this screen was started
     * with goMain true, and then finishes in every case. Connecting shows the dialog, and
     * data-available events are ignored here.
     */
    public void onEventMainThread(BroadcastEvent broadcastEvent) {
        final Intent intent = broadcastEvent.getIntent();
        final String action = intent.getAction();
        if ("com.rfstar.kevin.service.ACTION_GATT_CONNECTED".equals(action)) {
            mDatas.clear();
        } else if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) {
            dismissDialog();
        } else if ("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            if (app.manager.cubicBLEDevice != null)
                app.manager.cubicBLEDevice.setNotification(true);

            sendData(Command.SetClock());
            dismissDialog();

            if (getIntent().getBooleanExtra("goMain", false)) {
                startActivity(new Intent(mContext, TabActivity.class));
            }
            finish();
        } else if ("com.rfstar.kevin.service.ACTION_GATT_CONNECTING".equals(action)) {
            showDialog("", getString(R.string.connecting));
        } else if ("com.rfstar.kevin.service.ACTION_DATA_AVAILABLE".equals(action)) {
        }
    }

    /**
     * Bluetooth advertising-data type codes. The number in each UUID name is the byte width of one
     * UUID of that type, which parseData skips over.
     */
    private static final int DATA_FLAG_FLAGS = 1;
    private static final int DATA_FLAG_INCOMPLETE_BLE2_UUID = 2;
    private static final int DATA_FLAG_COMPLETE_BLE2_UUID = 3;
    private static final int DATA_FLAG_INCOMPLETE_BLE4_UUID = 4;
    private static final int DATA_FLAG_COMPLETE_BLE4_UUID = 5;
    private static final int DATA_FLAG_INCOMPLETE_BLE16_UUID = 6;
    private static final int DATA_FLAG_COMPLETE_BLE16_UUID = 7;
    private static final int DATA_FLAG_SHORTENED_NAME = 8;
    private static final int DATA_FLAG_COMPLETE_NAME = 9;
    private static final int DATA_FLAG_SOLICITATION_BLE2_UUID = 0x14;
    private static final int DATA_FLAG_SOLICITATION_BLE16_UUID = 0x15;
    private static final int DATA_FLAG_MANUFACTURER_SPECIFIC = 0xff;


    /**
     * Walks the advertisement as a chain of records, each made of a length byte (counting the type
     * byte and the payload), a type byte and the payload, and returns the last name record found,
     * or "". For example, 02 01 06 04 09 x y z 00 reads one flags byte, then takes x y z as the
     * name, then stops at the zero length. Any exception, such as reading past the end, is caught,
     * and the name found so far is returned.
     */
    private String parseData(byte[] adv_data) {
        String data = "";
        try {
            ByteBuffer buffer = ByteBuffer.wrap(adv_data).order(ByteOrder.LITTLE_ENDIAN);
            // At least three bytes must remain, enough for a length byte, a type byte and one
            // payload byte.
            while (buffer.remaining() > 2) {
                byte length = buffer.get();
                // A zero length marks the zero padding that follows the last record in a scan
                // record.
                if (length == 0)
                    break;

                byte type = buffer.get();
                // From here on, length counts only the payload bytes still unread in this record.
                length -= 1;
                switch (type) {
                    case DATA_FLAG_FLAGS:
                        buffer.get();
                        length -= 1;
                        break;

                    case DATA_FLAG_COMPLETE_NAME:
                    case DATA_FLAG_SHORTENED_NAME:
                        // length is a signed byte, so a record longer than 127 bytes gives a
                        // negative size. The allocation then throws, and the catch returns the
                        // name found so far.
                        byte[] temp = new byte[length];
                        buffer.get(temp, 0, length);
                        length = 0;
                        // The name is decoded with the platform default charset, and trim removes
                        // spaces and control characters at either end.
                        data = new String(temp).trim();
                        break;

                    case DATA_FLAG_INCOMPLETE_BLE2_UUID:
                    case DATA_FLAG_COMPLETE_BLE2_UUID:
                    case DATA_FLAG_SOLICITATION_BLE2_UUID:
                        // Each loop reads whole values, so the trailing skip advances by the
                        // remainder alone.
                        while (length >= 2) {
                            buffer.getShort();
                            length -= 2;
                        }
                        break;

                    case DATA_FLAG_INCOMPLETE_BLE4_UUID:
                    case DATA_FLAG_COMPLETE_BLE4_UUID:
                        while (length >= 4) {
                            buffer.getInt();
                            length -= 4;
                        }
                        break;

                    case DATA_FLAG_INCOMPLETE_BLE16_UUID:
                    case DATA_FLAG_COMPLETE_BLE16_UUID:
                    case DATA_FLAG_SOLICITATION_BLE16_UUID:
                        while (length >= 16) {
                            buffer.getLong();
                            buffer.getLong();
                            length -= 16;
                        }
                        break;

                    // The cast is needed because type is a signed byte: 0xff read from the buffer
                    // is -1 and would never equal the int 0xff. Only the two-byte company
                    // identifier is consumed; the step after the switch skips the rest.
                    case (byte) DATA_FLAG_MANUFACTURER_SPECIFIC:
                        buffer.getShort();
                        length -= 2;
                        break;
                    // Types not listed here consume nothing in the switch, so the step after it
                    // skips their whole payload.
                    default:
                        break;
                }

                /* skip remaining bytes */
                if (length > 0)
                    buffer.position(buffer.position() + length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Null or empty gives false. Otherwise the name is lowercased and tested for four substrings,
     * so "ISLight-A1" becomes "islight-a1" and matches.
     */
    private boolean foundName(String name) {
        boolean result = false;
        if (!TextUtils.isEmpty(name)) {
            name = name.toLowerCase();
            if (name.contains("lewen") || name.contains("islight") || name.contains("is-light") || name.contains("deng_test")) {
                return true;
            }
        }
        return result;
    }

    private UUID[] uuids = new UUID[]{
            UUID.fromString("0000a990-0000-1000-8000-00805f9b34fb"),
    };
    private String pwd;
}
