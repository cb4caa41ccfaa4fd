/*
 * Tracks USB devices that pass the DeviceFilter list: a broadcast receiver and a startup scan feed
 * processAttach and processDetach, and permission answers feed processConnect, which opens a
 * UsbControlBlock and reports it to the OnDeviceConnectListener. Devices are keyed by getDeviceKey
 * in two shared structures: the attached set, which suppresses duplicate attach reports, and the
 * controlBlocks map, which owns open connections. register must run before broadcasts can arrive.
 * requestPermission ends in onConnect or onCancel. destroy closes every connection the map still
 * holds.
 */
package com.selvovel.glass3.library.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.selvovel.glxss.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Watches the glasses on the USB bus through UsbManager: reports attach/detach of devices that
 * match the filters, asks for permission and opens them.
 */
public class USBMonitor {
    private static final String TAG = "USBMonitor";
    /**
     * Custom action used for the permission PendingIntent; the receiver tells permission answers
     * apart from attach and detach broadcasts by it.
     */
    private static final String ACTION_USB_PERMISSION = "com.selvovel.glass3.USB_PERMISSION";

    /**
     * Set while the first permission request of a connection is pending.
     */
    public static boolean sFirstRequestPermission;

    private final Context context;
    private final UsbManager usbManager;
    private final OnDeviceConnectListener listener;
    /**
     * Main-looper handler; register posts the initial device scan here, and unregister drops that
     * scan if it has not run yet.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DeviceFilter> filters = new ArrayList<>();
    /**
     * Open connections keyed by getDeviceKey; processDetach, removeUsbControlBlock and destroy
     * close each block they remove.
     */
    private final SparseArray<UsbControlBlock> controlBlocks = new SparseArray<>();
    /**
     * Keys already reported through onAttach, so the startup scan and an attach broadcast for the
     * same device report it only once.
     */
    private final Set<Integer> attached = new HashSet<>();
    private boolean registered;

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        // The application context is kept so the registered receiver is not tied to a
        // shorter-lived context.
        this.context = context.getApplicationContext();
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.listener = listener;
    }

    /**
     * A key identifying a device while it is plugged in: its device name, vendor and product.
     */
    public static int getDeviceKey(UsbDevice device) {
        // A null device gets key 0.
        if (device == null) {
            return 0;
        }
        // For example "/dev/bus/usb/001/002#1234#5678" is hashed to an int; the same name and ids
        // always give the same key, and a new device name gives a new key.
        String key = device.getDeviceName() + "#" + device.getVendorId() + "#" + device.getProductId();
        return key.hashCode();
    }

    /**
     * Replaces the filter list; null or an empty list leaves no filter, which makes matches accept
     * every device.
     */
    public synchronized void setDeviceFilter(List<DeviceFilter> deviceFilters) {
        filters.clear();
        if (deviceFilters != null) {
            filters.addAll(deviceFilters);
        }
    }

    public synchronized void register() {
        // A second register call is ignored, so the receiver is never registered twice.
        if (registered) {
            return;
        }
        registered = true;
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // From API 33 registerReceiver takes an export flag; the receiver is exported so that
        // system USB broadcasts reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(usbReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(usbReceiver, filter);
        }
        // Devices already plugged in send no attach broadcast, so they are scanned once on the
        // main thread and reported through processAttach.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (UsbDevice device : getDeviceList()) {
                    processAttach(device);
                }
            }
        });
    }

    public synchronized void unregister() {
        if (!registered) {
            return;
        }
        registered = false;
        // Drops the pending startup scan and clears attached, so the next register reports the
        // devices that are present again.
        handler.removeCallbacksAndMessages(null);
        attached.clear();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is only logged.
            context.unregisterReceiver(usbReceiver);
        } catch (IllegalArgumentException e) {
            LogUtil.w(TAG, e);
        }
    }

    public synchronized void destroy() {
        unregister();
        // Connections are closed here and on detach or removal; unregister alone leaves them open.
        for (int i = 0; i < controlBlocks.size(); i++) {
            controlBlocks.valueAt(i).close();
        }
        controlBlocks.clear();
        attached.clear();
    }

    /**
     * The attached devices that match the filters (all devices when there is no filter).
     */
    public List<UsbDevice> getDeviceList() {
        List<UsbDevice> result = new ArrayList<>();
        // Without a UsbManager no device is listed.
        if (usbManager == null) {
            return result;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (matches(device)) {
                result.add(device);
            }
        }
        return result;
    }

    public boolean hasPermission(UsbDevice device) {
        return device != null && usbManager != null && usbManager.hasPermission(device);
    }

    /**
     * Connects the device when permission is already granted (unless a new request is forced),
     * otherwise asks the user; the answer arrives as onConnect or onCancel.
     */
    public void requestPermission(UsbDevice device, boolean forceRequest) {
        if (device == null) {
            return;
        }
        // With permission already held and no forced request, the connection is made at once, and
        // onConnect runs on the caller's thread.
        if (!forceRequest && hasPermission(device)) {
            processConnect(device);
            return;
        }
        // The package restriction keeps the permission broadcast inside this app.
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        // From API 31 a PendingIntent must state its mutability; mutable lets the system add the
        // device and granted extras to the broadcast.
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        try {
            usbManager.requestPermission(device, permissionIntent);
        } catch (Exception e) {
            // If the system call fails, the listener gets onCancel as if the user had refused.
            LogUtil.w(TAG, e);
            listener.onCancel(device);
        }
    }

    /**
     * Opens the device; throws SecurityException without permission.
     */
    public synchronized UsbControlBlock openDevice(UsbDevice device) {
        if (!hasPermission(device)) {
            throw new SecurityException("no permission for " + device);
        }
        int key = getDeviceKey(device);
        // An existing block is returned as is, so repeated opens share one connection; a new block
        // throws IllegalStateException if the device can't be opened, and is then not stored.
        UsbControlBlock block = controlBlocks.get(key);
        if (block == null) {
            block = new UsbControlBlock(usbManager, device);
            controlBlocks.put(key, block);
        }
        return block;
    }

    public synchronized void removeUsbControlBlock(UsbDevice device) {
        int key = getDeviceKey(device);
        UsbControlBlock block = controlBlocks.get(key);
        if (block != null) {
            controlBlocks.remove(key);
            block.close();
        }
    }

    /**
     * Synchronized because setDeviceFilter may replace the list from another thread.
     */
    private synchronized boolean matches(UsbDevice device) {
        if (filters.isEmpty()) {
            return true;
        }
        for (DeviceFilter filter : filters) {
            if (filter.matches(device)) {
                return true;
            }
        }
        return false;
    }

    private void processAttach(UsbDevice device) {
        // Devices outside the filters are ignored for both attach and detach.
        if (!matches(device)) {
            return;
        }
        synchronized (this) {
            // add returns false for a key already present, which stops a second onAttach.
            if (!attached.add(getDeviceKey(device))) {
                return;
            }
        }
        listener.onAttach(device);
    }

    private void processDetach(UsbDevice device) {
        if (!matches(device)) {
            return;
        }
        int key = getDeviceKey(device);
        UsbControlBlock block;
        // The map and the set are updated under the lock, but the listener runs outside it, so
        // callbacks can call back into this monitor.
        synchronized (this) {
            attached.remove(key);
            block = controlBlocks.get(key);
            controlBlocks.remove(key);
        }
        // onDisconnect comes before close, so the listener can still use the block; onDettach
        // follows for every matching device, whether it was connected or not.
        if (block != null) {
            listener.onDisconnect(device, block);
            block.close();
        }
        listener.onDettach(device);
    }

    private void processConnect(UsbDevice device) {
        boolean createNew;
        UsbControlBlock block;
        synchronized (this) {
            int key = getDeviceKey(device);
            block = controlBlocks.get(key);
            // createNew tells onConnect whether this call opened the connection or reused an
            // existing block.
            createNew = block == null;
        }
        if (createNew) {
            try {
                block = openDevice(device);
            } catch (SecurityException | IllegalStateException e) {
                // A missing permission and a failed open both end as onCancel.
                listener.onCancel(device);
                return;
            }
        }
        listener.onConnect(device, block, createNew);
    }

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // The granted extra is checked first, with hasPermission as a fallback when the
                // extra is absent or false.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) || hasPermission(device)) {
                    processConnect(device);
                } else {
                    listener.onCancel(device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                processAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                processDetach(device);
            }
        }
    };

    /**
     * An open connection to a device, with the ids the native side needs.
     */
    public static final class UsbControlBlock {
        private final UsbManager usbManager;
        private final UsbDevice device;
        private UsbDeviceConnection connection;
        private final int busNum;
        private final int devNum;

        UsbControlBlock(UsbManager usbManager, UsbDevice device) {
            this.usbManager = usbManager;
            this.device = device;
            // usbManager.openDevice returns null on failure; throwing here means a block never
            // exists without a connection.
            this.connection = usbManager.openDevice(device);
            if (connection == null) {
                throw new IllegalStateException("can't open " + device.getDeviceName());
            }
            // The device name's last two path parts give the bus and device numbers:
            // "/dev/bus/usb/001/002" yields bus 1 and dev 2. A name with fewer parts, or with
            // non-numeric parts, leaves both at 0.
            String[] parts = device.getDeviceName().split("/");
            int bus = 0;
            int dev = 0;
            if (parts.length >= 2) {
                try {
                    bus = Integer.parseInt(parts[parts.length - 2]);
                    dev = Integer.parseInt(parts[parts.length - 1]);
                } catch (NumberFormatException ignored) {
                }
            }
            busNum = bus;
            devNum = dev;
        }

        public String getDeviceName() {
            return device.getDeviceName();
        }

        public int getVenderId() {
            return device.getVendorId();
        }

        public int getProductId() {
            return device.getProductId();
        }

        public synchronized int getFileDescriptor() {
            // After close the connection is null, and -1 is returned instead of a descriptor.
            return connection != null ? connection.getFileDescriptor() : -1;
        }

        public int getBusNum() {
            return busNum;
        }

        public int getDevNum() {
            return devNum;
        }

        /**
         * A second, independent connection to the same device.
         */
        @Override
        public UsbControlBlock clone() {
            // The copy is not stored in controlBlocks, so its caller owns it and must close it;
            // like the constructor, it can throw IllegalStateException.
            return new UsbControlBlock(usbManager, device);
        }

        public synchronized void close() {
            // Closing twice is harmless because the connection is cleared after the first close.
            if (connection != null) {
                connection.close();
                connection = null;
            }
        }
    }
}
