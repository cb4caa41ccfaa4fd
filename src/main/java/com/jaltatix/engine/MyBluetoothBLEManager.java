/*
 * The constructor registers an adapter-state receiver and starts a scan that ends after
 * SCAN_PERIOD or at the first matching device. A match is connected, its services are discovered,
 * notifications are enabled one descriptor at a time and the battery level is read last. Incoming
 * values go through handleCharacteristic to handleMsg or to the battery report. A lost connection
 * schedules a rescan after RESCAN_DELAY. The fields are shared by the scan, GATT and broadcast
 * callbacks and by tasks posted to the service handler.
 */
package com.jaltatix.engine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.jaltatix.PocService;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

import java.util.ArrayList;
import java.util.UUID;

/**
 * BLE PTT buttons: scans for a button (a paired BLE device or one whose name contains "PTT"),
 * connects over GATT, listens to the notifications of its characteristics and turns the key
 * messages into the same broadcasts as MyBluetoothSPPManager; the standard battery level is
 * reported to the main view. Runs while the "AutoConnectBluetoothBLE" setting is on.
 */
public class MyBluetoothBLEManager {
    private static final String TAG = MyBluetoothBLEManager.class.getSimpleName();
    private static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * Writing ENABLE_NOTIFICATION_VALUE to this standard descriptor is what makes the remote
     * device send notifications; setCharacteristicNotification alone only enables them locally.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * One scan lasts at most this many ms; after a scan with no match nothing here scans again
     * until the adapter turns on, a connection is lost or startScan is called from outside.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Wait in ms after a lost connection before scanning again.
     */
    private static final long RESCAN_DELAY = 5000;

    private static MyBluetoothBLEManager instance;
    private PocService service;
    private BluetoothGatt bluetoothGatt;
    private BluetoothDevice bluetoothDevice;
    private boolean scanning = false;
    /** counts the scans, so that only the stop task of the current scan ends it */
    private int scanGeneration = 0;
    /** set when a newer service has taken over the manager */
    private boolean released = false;
    /** descriptor writes go one at a time, the next after onDescriptorWrite */
    private ArrayList<BluetoothGattDescriptor> pendingDescriptors = new ArrayList<>();

    private MyBluetoothBLEManager(PocService service) {
        this.service = service;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        service.registerReceiver(receiver, filter);
        startScan();
    }

    public static MyBluetoothBLEManager getInstance(PocService service) {
        // When called with a different service, the old manager unregisters its receiver from its
        // own service and drops its connection before a new one is built.
        if (instance != null && instance.service != service) {
            instance.release();
            instance = null;
        }
        if (instance == null) {
            instance = new MyBluetoothBLEManager(service);
        }
        return instance;
    }

    private void release() {
        // Set first so rescans already posted by the old manager find it released and do nothing.
        released = true;
        try {
            service.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "release:" + e.getMessage());
        }
        disconnect();
    }

    /**
     * The connected button, null while none is connected.
     */
    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public static String getBlueToothDeviceName(BluetoothDevice device) {
        String name = device.getName();
        // Devices without a name show their address instead.
        return TextUtils.isEmpty(name) ? device.getAddress() : name;
    }

    private boolean isAutoConnect() {
        return AndroidUtil.loadSharedPreferences(service, Constant.AutoConnectBluetoothBLE, Constant.getDefaultAutoConnectBluetoothBLE());
    }

    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Skips the scan when there is no adapter or it is off, when a scan is already running,
        // when a connection is open or pending (bluetoothGatt is set as soon as connectGatt is
        // called) or when the setting is off.
        if (released || adapter == null || !adapter.isEnabled() || scanning || bluetoothGatt != null || !isAutoConnect()) {
            return;
        }
        final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        try {
            scanner.startScan(scanCallback);
            // Set only after the platform accepted the scan, so a refused scan leaves the state
            // idle and schedules no stop task.
            scanning = true;
            Log.i(TAG, "startScan");
        } catch (SecurityException e) {
            Log.e(TAG, "startScan:" + e.getMessage());
            return;
        }
        // Incremented only for started scans: scan 1 stops at a match and scan 2 starts 3 s later;
        // when scan 1's timer fires, 1 ≠ 2, so scan 2 keeps running.
        final int generation = ++scanGeneration;
        service.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (generation == scanGeneration) {
                    stopScan();
                }
            }
        }, SCAN_PERIOD);
    }

    public void stopScan() {
        if (!scanning) {
            return;
        }
        // Cleared before the platform call, so late results are ignored even if stopScan throws.
        scanning = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.getBluetoothLeScanner() != null) {
            try {
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
            } catch (Exception e) {
                Log.e(TAG, "stopScan:" + e.getMessage());
            }
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Results arriving after a stop or after a device was chosen are dropped, so only one
            // connection is started.
            if (!scanning || bluetoothGatt != null || device == null) {
                return;
            }
            String name = device.getName();
            boolean paired = device.getBondState() == BluetoothDevice.BOND_BONDED;
            // Any bonded device seen in the scan is taken, whatever its name; otherwise the name
            // must contain PTT in any case, so "ble-ptt" qualifies.
            if (paired || (name != null && name.toUpperCase().contains("PTT"))) {
                Log.i(TAG, "onScanResult:" + name + "|" + device.getAddress());
                stopScan();
                connect(device);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "onScanFailed:" + errorCode);
            // Clearing the flag lets a later startScan try again; the pending stop task then finds
            // nothing to stop.
            scanning = false;
        }
    };

    private void connect(BluetoothDevice device) {
        service.notifyBluetoothSppConnecting(getBlueToothDeviceName(device));
        // autoConnect false connects directly. bluetoothGatt is set before any state change
        // arrives, which already blocks new scans.
        bluetoothGatt = device.connectGatt(service, false, gattCallback);
    }

    public void disconnect() {
        stopScan();
        // close unregisters the callback, so the STATE_DISCONNECTED branch does not run for this
        // connection; the notice is sent here instead and no rescan is scheduled on this path.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        // The notice goes out only if service discovery had finished; a connection still being set
        // up is dropped without one.
        if (bluetoothDevice != null) {
            bluetoothDevice = null;
            service.notifyBluetoothSppDisConnected();
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange:" + status + "," + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The device counts as connected only once discovery succeeds in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Every lost connection is closed, but only the current one clears the state and
                // rescans; an older gatt object is just closed.
                gatt.close();
                if (gatt == bluetoothGatt) {
                    bluetoothGatt = null;
                    bluetoothDevice = null;
                    service.notifyBluetoothSppDisConnected();
                    // look for the button again
                    service.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startScan();
                        }
                    }, RESCAN_DELAY);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // Failed discovery disconnects, which returns through STATE_DISCONNECTED and
                // schedules a rescan.
                gatt.disconnect();
                return;
            }
            bluetoothDevice = gatt.getDevice();
            service.notifyBluetoothSppConnected(getBlueToothDeviceName(bluetoothDevice));
            // Cleared so descriptors left from an earlier connection are not written to this one.
            pendingDescriptors.clear();
            for (BluetoothGattService gattService : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    // Only characteristics with the notify property are subscribed; indicate-only
                    // ones are skipped.
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                        continue;
                    }
                    gatt.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        pendingDescriptors.add(descriptor);
                    }
                }
            }
            // Starts the write chain; with no descriptors it goes straight to the battery read.
            writeNextDescriptor(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The write status is not checked, so the chain goes on whether or not this descriptor
            // was accepted.
            writeNextDescriptor(gatt);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handleCharacteristic(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            handleCharacteristic(characteristic);
        }
    };

    /**
     * When all notifications are on, the battery level is read once.
     */
    private void writeNextDescriptor(BluetoothGatt gatt) {
        if (!pendingDescriptors.isEmpty()) {
            // Android runs one GATT operation per connection at a time, and another issued before
            // the callback returns false; taking from the front keeps discovery order.
            gatt.writeDescriptor(pendingDescriptors.remove(0));
            return;
        }
        BluetoothGattService batteryService = gatt.getService(BATTERY_SERVICE_UUID);
        // The battery read comes after all subscriptions; devices without the standard battery
        // service skip it, and later battery notifications arrive through onCharacteristicChanged.
        if (batteryService != null && batteryService.getCharacteristic(BATTERY_LEVEL_UUID) != null) {
            gatt.readCharacteristic(batteryService.getCharacteristic(BATTERY_LEVEL_UUID));
        }
    }

    private void handleCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (value == null || value.length == 0) {
            return;
        }
        if (BATTERY_LEVEL_UUID.equals(characteristic.getUuid())) {
            // Battery Level is one unsigned byte; masking with 0xFF turns a byte of 0xC8 into 200
            // rather than -56.
            final int battery = value[0] & 0xFF;
            Log.i(TAG, "battery:" + battery);
            // Posted so the main view is called from the service handler's thread rather than from
            // the GATT callback.
            service.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (service.getMainView() != null) {
                        service.getMainView().onBluetoothBatteryChange(battery);
                    }
                }
            });
            return;
        }
        // the message may end with a terminator (CR, LF or 0)
        int length = value.length;
        // The bytes "C:SOS*\r\n" become "C:SOS*"; a value made only of terminators becomes "" and
        // matches nothing.
        while (length > 0 && (value[length - 1] == '\r' || value[length - 1] == '\n' || value[length - 1] == 0)) {
            length--;
        }
        String msg = new String(value, 0, length);
        Log.d(TAG, "read:" + msg);
        handleMsg(msg);
    }

    /**
     * The key messages of MyBluetoothSPPManager; with SOS chosen as the button's function in
     * Settings (1), the PTT press raises SOS.
     */
    private void handleMsg(String msg) {
        // Matching is exact: any other text, or a command with extra characters, is ignored.
        if (msg.equals("C:SOS*")) {
            AndroidUtil.sendBroadcast(service, "com.android.intent.sos.down");
        } else if (msg.equals("C:VM*")) {
            AndroidUtil.sendBroadcast(service, "com.jaltatix.group.previous");
        } else if (msg.equals("C:VP*")) {
            AndroidUtil.sendBroadcast(service, "com.jaltatix.group.next");
        } else if (msg.equals("C:BRGIN*") || msg.equals("+PTT=P") || msg.equals("AT+P=P")) {
            // Read on every press, so a change of the setting takes effect without reconnecting;
            // only 1 means SOS, and any other value means PTT.
            boolean sos = AndroidUtil.loadSharedPreferences(service, Constant.BlueToothFunction, 0) == 1;
            AndroidUtil.sendBroadcast(service, sos ? "com.android.intent.sos.down" : "com.jaltatix.ptt.down");
        } else if (msg.equals("C:END*") || msg.equals("+PTT=R") || msg.equals("AT+R=R")) {
            // A release always sends ptt.up, even when the press raised SOS.
            AndroidUtil.sendBroadcast(service, "com.jaltatix.ptt.up");
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as STATE_OFF, which does nothing.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            Log.i(TAG, "adapter state:" + state);
            if (state == BluetoothAdapter.STATE_ON) {
                startScan();
            } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                // Dropped at TURNING_OFF while the stack is still up; STATE_ON later starts
                // scanning again.
                disconnect();
            }
        }
    };
}
