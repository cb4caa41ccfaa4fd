/*
 * Provides a Java front end over native command libraries for a USB-attached device. The static
 * block loads the libraries, and commandProxyInit starts the native side and builds a
 * CallbackDispatcher. The dispatcher receives raw frames through a native data callback and hands
 * them to a three-thread pool. The pool routes each frame to callbacks registered under a
 * request-code key or a two-byte key. Most commands return -1 until init has succeeded, the sync*
 * methods block briefly on a one-slot queue filled by a native callback, and deviceInfo and
 * firmwareInfo cache results until commandProxyDestroy.
 */
package com.selvovel.glass3.library.proxy;

import com.selvovel.glass3.library.boot.DeviceInfo;
import com.selvovel.glass3.library.boot.FirmwareInfo;
import com.selvovel.glass3.library.boot.IBootSnCallback;
import com.selvovel.glass3.library.boot.ISyncDeviceInfoCallback;
import com.selvovel.glass3.library.boot.ISyncFirmwareInfoCallback;
import com.selvovel.glxss.common.thread.threadpool.IExecutor;
import com.selvovel.glxss.common.thread.threadpool.ThreadExecutor;
import com.selvovel.glxss.common.thread.threadpool.ThreadPools;
import com.selvovel.glxss.common.utils.LogUtil;
import com.selvovel.glxss.common.utils.MathUtils;
import com.selvovel.glxss.common.utils.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandProxy {
    private static final String TAG = CommandProxy.class.getSimpleName();

    /**
     * Filled once in the static block; commandProxyInit passes whether the trimmed cpuinfo
     * hardware name is in this list as the last native init argument.
     */
    private static final ArrayList<String> supportedHardware = new ArrayList<>();

    /**
     * Set only when native init returns 0 and cleared by commandProxyDestroy; enterBootloader,
     * reStart, readSnCode(callback), handshake and getFirmwareLog return -1 while it is false.
     */
    private boolean initialized;

    private Thread handshakeThread;

    /**
     * Held while callbackDispatcher is created, stopped or used in init, destroy,
     * registerResultCallback and removeCallbacks; unRegisterResultCallback and removeCallback read
     * the field without it.
     */
    private ReentrantLock lock = new ReentrantLock();

    private CallbackDispatcher callbackDispatcher;
    private DeviceInfo deviceInfo;
    private FirmwareInfo firmwareInfo;

    protected CommandProxy() {
    }

    protected int commandProxyInit(int pid, int vid, int version, int transmission, int model, String encryptc) {
        int result = -1;
        try {
            // An exception from the native call or from the hardware lookup leaves result at -1,
            // so no dispatcher is built and initialized stays false.
            result = nativeCommandProxyInit(pid, vid, version, transmission, model, encryptc, supportedHardware.contains(readHardwareName()));
        } catch (Exception e) {
            LogUtil.w(TAG, e);
        }

        // The old dispatcher must be stopped before the new one is built, because stopPolling2
        // ends with nativeSetDataCallback(null); in the reverse order that null would overwrite
        // the new dispatcher's registration. All callbacks registered before a re-init are dropped
        // here.
        if (0 == result && callbackDispatcher != null) {
            callbackDispatcher.stopPolling2();
            callbackDispatcher = null;
        }

        if (0 == result) {
            lock.lock();
            try {
                callbackDispatcher = new CallbackDispatcher();
                callbackDispatcher.startPolling2();
            } finally {
                lock.unlock();
            }
        }

        if (result == 0) {
            this.initialized = true;
        }
        return result;
    }

    public void commandProxyDestroy() {
        // The handshake thread sleeps one second before calling native code, so interrupting it
        // during that sleep skips the handshake entirely.
        if (handshakeThread != null && !handshakeThread.isInterrupted()) {
            handshakeThread.interrupt();
            handshakeThread = null;
        }

        lock.lock();
        try {
            if (callbackDispatcher != null) {
                callbackDispatcher.stopPolling2();
                callbackDispatcher = null;
            }
        } finally {
            lock.unlock();
        }
        initialized = false;
        deviceInfo = null;
        firmwareInfo = null;

        // Runs after the dispatcher has unregistered its native data callback and shut down its
        // pool.
        nativeCommandProxyDestroy();
    }

    public int enterBootloader() {
        if (!initialized) return -1;
        // Both bootloader entries use the same native call with a type code: 0 here and 2 in
        // enterBootloader2.
        return nativeEnterBootloader(0);
    }

    public int enterBootloader2() {
        if (!initialized) return -1;
        return nativeEnterBootloader(2);
    }

    public int reStart(int param) {
        if (!initialized) return -1;
        return nativeRestart(param);
    }

    /**
     * The registration is silently dropped while no dispatcher exists, so callers must register
     * after a successful commandProxyInit; the key is the decimal string of requestCode.
     */
    public final void registerResultCallback(int requestCode, IOnResultCallback callback) {
        lock.lock();
        try {
            if (callbackDispatcher != null) {
                callbackDispatcher.addCallback(requestCode, callback);
            }
        } finally {
            lock.unlock();
        }
    }

    public void unRegisterResultCallback(int requestCode, IOnResultCallback callback) {
        if (callbackDispatcher == null) {
            return;
        }
        callbackDispatcher.removeCallback2(requestCode, callback);
    }

    /**
     * The match is by string prefix, so requestCode 1 also removes the lists under "12" and "1_5".
     */
    public void removeCallbacks(int requestCode) {
        lock.lock();
        try {
            if (callbackDispatcher != null) {
                callbackDispatcher.removeCallbacks2(requestCode);
            }
        } finally {
            lock.unlock();
        }
    }

    public void removeCallback(int requestCode, IOnResultCallback callback) {
        if (callbackDispatcher == null) {
            return;
        }
        callbackDispatcher.removeCallback2(requestCode, callback);
    }

    /**
     * A one-shot listener is registered under key "7" before the native read starts. The
     * dispatcher picks that key from the frame's first byte, which is the native length argument
     * cast to byte. If no dispatcher exists, the native read still runs but no result is
     * delivered.
     */
    public int readSnCode(final IBootSnCallback callback) {
        if (!initialized) return -1;

        if (callbackDispatcher != null) {
            IOnResultCallback listener = new IOnResultCallback() {

                @Override
                public void onFrameAvailable(byte[] data) {
                    // Removing itself first makes the listener fire once; the dispatcher iterates
                    // from the end, so this removal does not skip other callbacks.
                    callbackDispatcher.removeCallback2(7, this);

                    if (data == null || data.length < 5) {
                        callback.onSnCallback(0, null);
                        return;
                    }
                    // Frame layout: byte 0 is the prefix added by the dispatcher, bytes 1 to 4
                    // hold an int length, and the content starts at index 5. For example, a
                    // 20-byte frame accepts lengths up to 15 and rejects 16.
                    int contentLength = MathUtils.bytesToIntLow(data, 1);
                    if (contentLength < 0 || contentLength > data.length - 5) {
                        LogUtil.e("Read sn error: invalid length " + contentLength);
                        callback.onSnCallback(0, null);
                        return;
                    }
                    byte[] contentBytes = new byte[contentLength];
                    System.arraycopy(data, 5, contentBytes, 0, contentLength);
                    String dataStr = new String(contentBytes);
                    try {
                        JSONObject json = new JSONObject(dataStr);
                        if (json.has("BSN")) {
                            // The status argument is always 0; a null serial number is what
                            // signals failure to the callback.
                            callback.onSnCallback(0, json.getString("BSN"));
                        } else {
                            callback.onSnCallback(0, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.e("Read sn error:" + e.toString());
                        callback.onSnCallback(0, null);
                    }
                }

            };
            callbackDispatcher.addCallback(7, listener);
        }

        return nativeReadSnCode();
    }

    /**
     * Blocking variant that needs no init and no dispatcher. It returns the BSN value when the
     * JSON has one; otherwise, and on a parse error, it returns the raw native string, and null or
     * empty input is returned unchanged.
     */
    public String readSnCode() {
        String dataStr = nativeSyncReadSnCode();
        try {
            if (!StringUtil.isEmpty(dataStr)) {
                JSONObject json = new JSONObject(dataStr);

                if (json.has("BSN")) {
                    dataStr = json.getString("BSN");
                }
            } else {
                return dataStr;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("Read sn error:" + e.toString());
        }
        return dataStr;
    }

    public boolean isInit() {
        return initialized;
    }

    /**
     * Firmware-log sink: each chunk is decoded as UTF-8 and appended to the file set by
     * getFirmwareLog. Chunks are dropped while no path is set, and IO errors are only printed.
     */
    private final IDataCallback dataCallback = new IDataCallback() {
        @Override
        public void updateData(int length, ByteBuffer data) {
            try {
                String string = Charset.forName("utf-8").decode(data).toString();
                if (firmwareLogPath != null) {
                    writeToFile(string, new File(firmwareLogPath));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    public int syncFirmwareInfo(ISyncFirmwareInfoCallback callback) {
        return nativeSyncFirmwareInfo(callback);
    }

    public byte[] syncSNInfo() {
        return nativeSyncSNInfo();
    }

    public int setSNInfo(byte[] data) {
        return nativeSetSNInfo(data, data.length);
    }

    /**
     * The cached deviceInfo is returned without a native call. Otherwise the method waits up to
     * 200 ms, and on timeout poll returns null even though a late callback may still fill the
     * cache for the next call.
     */
    public DeviceInfo syncDeviceInfo() {
        if (deviceInfo == null) {
            final ArrayBlockingQueue<DeviceInfo> queue = new ArrayBlockingQueue<>(1);
            int ret = nativeSyncDeviceInfo(new ISyncDeviceInfoCallback() {
                @Override
                public void onDeviceInfoCallback(byte[] buffer) {
                    if (buffer != null) {
                        deviceInfo = new DeviceInfo(buffer);
                    }

                    // Clearing first keeps the single slot free, so offer is never refused because
                    // of an earlier value.
                    queue.clear();
                    queue.offer(deviceInfo);
                }
            });

            if (ret == 0) {
                try {
                    DeviceInfo info = queue.poll(200, TimeUnit.MILLISECONDS);
                    return info;
                } catch (InterruptedException e) {
                    deviceInfo = null;
                }
            }
        }

        return deviceInfo;
    }

    /**
     * With format true, the device is always re-queried and the method waits up to 400 ms. The
     * result overwrites the cache, so a timeout or a null buffer leaves deviceInfo null.
     */
    public DeviceInfo syncDeviceInfo(boolean format) {
        if (!format) {
            return syncDeviceInfo();
        }

        final ArrayBlockingQueue<DeviceInfo> queue = new ArrayBlockingQueue<>(1);
        int ret = nativeSyncDeviceInfo(new ISyncDeviceInfoCallback() {
            @Override
            public void onDeviceInfoCallback(byte[] buffer) {
                queue.clear();
                if (buffer != null) {
                    DeviceInfo info = new DeviceInfo(buffer);
                    queue.offer(info);
                }
            }
        });

        if (ret == 0) {
            try {
                try {
                    // A null buffer offers nothing, so the poll waits the full 400 ms and returns
                    // null.
                    deviceInfo = queue.poll(400, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    deviceInfo = null;
                }
            } finally {
                return deviceInfo;
            }
        }
        return deviceInfo;
    }

    public int setProductionPara(byte[] data, int factory, int type) {
        return nativeSetProductionPara(data, factory, type);
    }

    public int setAESKey(byte[] data, int length) {
        return nativeSetAESKey(data, length);
    }

    /**
     * The reply is parsed as a DeviceInfo and stored in the same deviceInfo field, replacing any
     * cached device info.
     */
    public DeviceInfo syncProductionPara() {
        final ArrayBlockingQueue<DeviceInfo> queue = new ArrayBlockingQueue<>(1);
        int ret = nativeSyncProductionPara(new ISyncDeviceInfoCallback() {
            @Override
            public void onDeviceInfoCallback(byte[] buffer) {
                if (buffer != null) {
                    deviceInfo = new DeviceInfo(buffer);
                }

                queue.clear();
                queue.offer(deviceInfo);
            }
        });

        if (ret == 0) {
            try {
                DeviceInfo info = queue.poll(200, TimeUnit.MILLISECONDS);
                return info;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return deviceInfo;
    }

    public int setFactoryInfo(String info) {
        byte[] data = null;
        try {
            data = info.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The string is sent as UTF-8 bytes, and its byte count, not its character count, is
        // passed as the length.
        return nativeSetFactoryInfo(data, data.length);
    }

    /**
     * Synchronized so concurrent callers share one native request. A non-zero native return or a
     * 200 ms timeout yields null, and a late callback still fills the cache.
     */
    public synchronized FirmwareInfo syncFirmwareInfo() {
        if (firmwareInfo != null) {
            return firmwareInfo;
        }

        final ArrayBlockingQueue<FirmwareInfo> queue = new ArrayBlockingQueue<>(1);
        int ret = syncFirmwareInfo(new ISyncFirmwareInfoCallback() {
            @Override
            public void onFirmwareInfoCallback(int Verify, String version, long CRC32) {
                // The CRC is stored as lowercase hex without padding; for example, 255 becomes
                // "ff".
                firmwareInfo = new FirmwareInfo(Verify, version, Long.toHexString(CRC32));
                queue.offer(firmwareInfo);
                LogUtil.i(TAG, firmwareInfo + "");
            }
        });

        if (ret == 0) {
            try {
                FirmwareInfo info = queue.poll(200, TimeUnit.MILLISECONDS);
                return info;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns 0 at once; the native handshake runs later on a background thread and its result is
     * discarded. A second call replaces the thread reference, so destroy interrupts only the
     * latest thread.
     */
    public int handshake() {
        if (!initialized) return -1;
        handshakeThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                    nativeHandshake(1000);
                } catch (InterruptedException e) {
                }
            }
        };
        handshakeThread.start();

        return 0;
    }

    public int reboot() {
        try {
            return nativeReboot();
        } catch (Exception e) {
            return -1;
        }
    }

    private String firmwareLogPath;

    public int getFirmwareLog(String path) {
        if (!initialized) return -1;
        // The path is stored before the native call so that log chunks arriving during or after it
        // have a destination.
        firmwareLogPath = path;
        return nativeGetFirmwareLog(dataCallback);
    }

    /**
     * Opens the file in append mode for each chunk and closes it in finally, creating the file and
     * missing parent directories first; returns false only for null arguments.
     */
    private boolean writeToFile(String input, File file) throws IOException {
        if (input == null || file == null) {
            return false;
        }

        createFile(file);
        BufferedWriter bufferedWriter = null;

        try {
            bufferedWriter = new BufferedWriter(new FileWriter(file, true));
            bufferedWriter.append(input);
            bufferedWriter.flush();
        } finally {
            if (bufferedWriter != null) {
                bufferedWriter.close();
            }
        }

        return true;
    }

    /**
     * Returns true if the file already exists, false if parent directories cannot be made, and
     * otherwise the result of createNewFile, which is false if the file appeared in the meantime.
     */
    public static boolean createFile(File file) throws IOException {
        if (file == null) {
            return false;
        }

        if (file.exists()) {
            return true;
        } else {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                if (!parent.mkdirs()) {
                    return false;
                }
            }

            return file.createNewFile();
        }
    }

    /**
     * Takes the text after the first colon on the first line containing "Hardware" and trims it;
     * for example, "Hardware\t: X" gives "X". Returns an empty string when no such line exists or
     * reading fails.
     */
    private static String readHardwareName() {
        BufferedReader bufferedReader = null;
        String name = "";
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));

            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }

                if (line.contains("Hardware")) {
                    String[] tmp = line.split(":");
                    name = tmp[1];
                    break;
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return name.trim();
    }

    public int checkSensorHubUpgrade() {
        return nativeSyncSensorHubUpgradeStatus();
    }

    public int[] syncSensorHubUpgradeStatusAndProgress() {
        return nativeSyncUpgradeFirmwareProgress();
    }


    static {
        // Loaded when the class is initialized, before any native method can run; a missing
        // library fails class initialization with an UnsatisfiedLinkError.
        System.loadLibrary("selvovel_usb100");
        System.loadLibrary("common");
        System.loadLibrary("data");
        System.loadLibrary("command-proxy");

        supportedHardware.add("Hisilicon Kirin970");
    }

    private static native final int nativeCommandProxyInit(int pid, int vid, int version, int transmission, int model, String encryptc, boolean enableRefCountOptimization);


    private static native final void nativeCommandProxyDestroy();


    private static native final int nativeEnterBootloader(int type);


    private static native final int nativeRestart(int param);


    private native int nativeReboot();

    private native static final int nativeHandshake(long timeout);

    private static native final int nativeReadSnCode();

    private static native final String nativeSyncReadSnCode();


    private static native final int nativeSyncFirmwareInfo(ISyncFirmwareInfoCallback callback);

    private static native final byte[] nativeSyncSNInfo();

    private static native final int nativeSetSNInfo(byte[] data, int length);

    private static native final int nativeSyncDeviceInfo(ISyncDeviceInfoCallback callback);

    private static native final int nativeSyncProductionPara(ISyncDeviceInfoCallback callback);

    private static native final int nativeSetProductionPara(byte[] data, int factory, int type);

    private static native final int nativeSetAESKey(byte[] aes, int length);

    private static native final int nativeSetFactoryInfo(byte[] data, int length);

    private static native final int nativeSetDataCallback(IDataCallback callback);

    private native static final int nativeGetFirmwareLog(IDataCallback callback);

    private native int nativeSyncSensorHubUpgradeStatus();

    private native int[] nativeSyncUpgradeFirmwareProgress();


    /**
     * Owns the callback map and a three-thread pool. Its own native data callback wraps each frame
     * with a length byte and queues a FrameDispatchTask, and polling gates whether frames are
     * accepted or delivered. Keys are either a decimal request code or "unsigned byte_signed
     * byte". The lock guards changes to the map and its lists.
     */
    private static class CallbackDispatcher {
        private static final String TAG = CallbackDispatcher.class.getSimpleName();

        private final StringBuilder logBuilder = new StringBuilder();
        private final Object lock = new Object();

        private volatile boolean polling;

        private final Map<String, ArrayList<IOnResultCallback>> callbacksByService = new ConcurrentHashMap<>();

        public CallbackDispatcher() {
            // Refers to this class's own dataCallback field, replacing any data callback
            // registered earlier with the native side.
            nativeSetDataCallback(dataCallback);
            executor = ThreadPools.newFixedPool(3, TAG);
        }

        protected void startPolling2() {
            LogUtil.i(TAG, "startPolling()");
            this.polling = true;
        }

        protected void stopPolling2() {
            LogUtil.i(TAG, "stopPolling()");
            // Clearing polling first makes native callbacks still in flight drop their frames and
            // makes running tasks stop iterating.
            this.polling = false;
            if (executor != null && !executor.isShutdown()) {
                new ThreadExecutor.Exposed(executor).shutdown();
            }

            clearCallbacks();

            nativeSetDataCallback(null);
        }

        protected void removeCallbacks2(int serviceId) {
            Set<String> serviceIdSet = callbacksByService.keySet();
            if (serviceIdSet.size() == 0) {
                return;
            }
            synchronized (lock) {
                ArrayList<String> removeServiceId = new ArrayList<>();
                for (String value : serviceIdSet) {
                    if (StringUtil.isEmpty(value)) {
                        continue;
                    }

                    if (value.startsWith(String.valueOf(serviceId))) {
                        removeServiceId.add(value);
                    }
                }

                for (String value : removeServiceId) {
                    callbacksByService.remove(value);
                }
            }
        }

        /**
         * Removes only from the list under the exact decimal key, at most one occurrence; an empty
         * list stays in the map.
         */
        protected void removeCallback2(int serviceId, IOnResultCallback callback) {
            LogUtil.i(TAG, "removeCallback(int serviceId, IOnResultCallback callback)");
            String key = String.valueOf(serviceId);
            ArrayList<IOnResultCallback> callbackList = callbacksByService.get(key);
            if (callbackList != null) {
                synchronized (lock) {
                    boolean ret = callbackList.remove(callback);
                    LogUtil.i(TAG, "removeCallback(int serviceId, IOnResultCallback callback)  ret = " + ret);
                }
            }
        }

        protected void clearCallbacks() {
            synchronized (lock) {
                callbacksByService.clear();
            }
        }

        private final IDataCallback dataCallback = new IDataCallback() {
            @Override
            public void updateData(int length, ByteBuffer data) {
                if (!polling) {
                    return;
                }
                if (executor == null) {
                    return;
                }
                int dataLength = data.remaining();
                // Byte 0 holds the native length argument truncated to a byte, so 263 becomes 7,
                // and the remaining bytes follow. For example, length 7 with four data bytes gives
                // the array {7, b0, b1, b2, b3}. The task gets its own array, independent of the
                // buffer's position.
                byte[] resultData = new byte[dataLength + 1];
                resultData[0] = (byte) length;
                data.get(resultData, 1, dataLength);
                executor.execute(TAG, new FrameDispatchTask(CallbackDispatcher.this, resultData));
            }
        };

        private boolean isPolling() {
            return polling;
        }

        private final IExecutor executor;

        /**
         * A null callback is ignored and duplicates are kept, so a callback added twice is called
         * twice per frame.
         */
        protected void addCallback(int requestCode, IOnResultCallback callback) {
            if (callback != null) {
                synchronized (lock) {
                    String key = String.valueOf(requestCode);
                    ArrayList<IOnResultCallback> callbackList = callbacksByService.get(key);
                    if (callbackList == null) {
                        callbackList = new ArrayList<>();

                        callbacksByService.put(key, callbackList);
                    }
                    callbackList.add(callback);
                }
            }
        }

        private static class FrameDispatchTask implements Runnable {
            private CallbackDispatcher dispatcher;
            private StringBuilder builder = new StringBuilder();
            private byte[] data;


            public FrameDispatchTask(CallbackDispatcher dispatcher, byte[] data) {
                this.dispatcher = dispatcher;
                this.data = data;
            }

            @Override
            public void run() {
                // Frames holding only the prefix byte are ignored.
                if (data.length < 2) {
                    return;
                }
                Set<String> set = dispatcher.callbacksByService.keySet();
                // The first lookup uses byte 0 as a signed decimal, so length 200 gives "-56". If
                // that key is absent, the fallback key is "byte1 unsigned _ byte2 signed"; for
                // example, bytes 0x81 and 0x05 give "129_5".
                String tag = String.valueOf(data[0]);
                if (!set.contains(tag)) {
                    builder.setLength(0);
                    tag = builder.append(data[1] & 0xFF).append("_").append(data[2]).toString();
                }
                List<IOnResultCallback> callbackList = dispatcher.callbacksByService.get(tag);
                if (callbackList == null || callbackList.size() == 0) {
                    return;
                }
                // Callbacks run newest-first. Walking backwards lets a callback remove itself
                // without skipping the ones still to be called, and the loop stops as soon as
                // polling is cleared.
                for (int i = callbackList.size() - 1; i >= 0 && dispatcher.isPolling(); i--) {
                    IOnResultCallback callback = callbackList.get(i);
                    callback.onFrameAvailable(data);
                }
            }
        }
    }
}
