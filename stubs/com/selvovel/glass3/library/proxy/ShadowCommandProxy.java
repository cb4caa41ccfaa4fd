// Stand-in for the glasses' native command channel (libs selvovel_usb100, common, data,
// command-proxy): a Robolectric shadow answering CommandProxy's native methods from a simulated
// glasses device that keeps its firmware version, serial number, AES key and device info.
// Registered for every run in src/test/resources/robolectric.properties; setFirmwareVersion()
// sets what the glasses report.
package com.selvovel.glass3.library.proxy;

import com.selvovel.glass3.library.boot.ISyncDeviceInfoCallback;
import com.selvovel.glass3.library.boot.ISyncFirmwareInfoCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

@Implements(CommandProxy.class)
public class ShadowCommandProxy {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String DEFAULT_FIRMWARE = "G26X_10000030";

    private static boolean open;
    private static int productId;
    private static int vendorId;
    private static String firmwareVersion = DEFAULT_FIRMWARE;
    private static byte[] sn = new byte[0];
    private static byte[] aesKey;
    private static byte[] productionPara;
    private static byte[] factoryInfo;
    private static int bootloaderType = -1;
    private static int rebootCount;
    private static IDataCallback dataCallback;

    @Resetter
    public static synchronized void reset() {
        open = false;
        productId = 0;
        vendorId = 0;
        firmwareVersion = DEFAULT_FIRMWARE;
        sn = new byte[0];
        aesKey = null;
        productionPara = null;
        factoryInfo = null;
        bootloaderType = -1;
        rebootCount = 0;
        dataCallback = null;
    }

    public static synchronized void setFirmwareVersion(String version) {
        firmwareVersion = version;
    }

    @Implementation
    protected static synchronized int nativeCommandProxyInit(int pid, int vid, int version, int transmission, int model,
                                                             String encryptc, boolean enableRefCountOptimization) {
        if (transmission < 0) {
            return -1;
        }
        productId = pid;
        vendorId = vid;
        open = true;
        return 0;
    }

    @Implementation
    protected static synchronized void nativeCommandProxyDestroy() {
        open = false;
        dataCallback = null;
    }

    @Implementation
    protected static synchronized int nativeEnterBootloader(int type) {
        if (!open) {
            return -1;
        }
        bootloaderType = type;
        return 0;
    }

    @Implementation
    protected static synchronized int nativeRestart(int param) {
        if (!open) {
            return -1;
        }
        rebootCount++;
        return 0;
    }

    @Implementation
    protected int nativeReboot() {
        synchronized (ShadowCommandProxy.class) {
            if (!open) {
                return -1;
            }
            rebootCount++;
            return 0;
        }
    }

    @Implementation
    protected static synchronized int nativeHandshake(long timeout) {
        return open ? 0 : -1;
    }

    @Implementation
    protected static int nativeReadSnCode() {
        // the asynchronous serial-number reply of the real channel is not simulated
        return -1;
    }

    @Implementation
    protected static synchronized String nativeSyncReadSnCode() {
        if (!open) {
            return null;
        }
        return "{\"BSN\":\"" + new String(sn, UTF8) + "\"}";
    }

    @Implementation
    protected static int nativeSyncFirmwareInfo(ISyncFirmwareInfoCallback callback) {
        String version;
        synchronized (ShadowCommandProxy.class) {
            if (!open) {
                return -1;
            }
            version = firmwareVersion;
        }
        CRC32 crc = new CRC32();
        crc.update(version.getBytes(UTF8));
        callback.onFirmwareInfoCallback(1, version, crc.getValue());
        return 0;
    }

    @Implementation
    protected static synchronized byte[] nativeSyncSNInfo() {
        return open ? sn.clone() : null;
    }

    @Implementation
    protected static synchronized int nativeSetSNInfo(byte[] data, int length) {
        if (!open || data == null || length > data.length) {
            return -1;
        }
        sn = new byte[length];
        System.arraycopy(data, 0, sn, 0, length);
        return 0;
    }

    @Implementation
    protected static int nativeSyncDeviceInfo(ISyncDeviceInfoCallback callback) {
        byte[] info;
        synchronized (ShadowCommandProxy.class) {
            if (!open) {
                return -1;
            }
            info = ("vid=" + vendorId + ";pid=" + productId + ";sn=" + new String(sn, UTF8)).getBytes(UTF8);
        }
        callback.onDeviceInfoCallback(info);
        return 0;
    }

    @Implementation
    protected static int nativeSyncProductionPara(ISyncDeviceInfoCallback callback) {
        byte[] para;
        synchronized (ShadowCommandProxy.class) {
            if (!open) {
                return -1;
            }
            para = productionPara;
        }
        callback.onDeviceInfoCallback(para);
        return 0;
    }

    @Implementation
    protected static synchronized int nativeSetProductionPara(byte[] data, int factory, int type) {
        if (!open || data == null) {
            return -1;
        }
        productionPara = data.clone();
        return 0;
    }

    @Implementation
    protected static synchronized int nativeSetAESKey(byte[] aes, int length) {
        if (!open || aes == null || length > aes.length) {
            return -1;
        }
        aesKey = new byte[length];
        System.arraycopy(aes, 0, aesKey, 0, length);
        return 0;
    }

    @Implementation
    protected static synchronized int nativeSetFactoryInfo(byte[] data, int length) {
        if (!open || data == null || length > data.length) {
            return -1;
        }
        factoryInfo = new byte[length];
        System.arraycopy(data, 0, factoryInfo, 0, length);
        return 0;
    }

    @Implementation
    protected static synchronized int nativeSetDataCallback(IDataCallback callback) {
        dataCallback = callback;
        return 0;
    }

    /**
     * Sends the glasses' log (firmware version and stored fields) as one data chunk.
     */
    @Implementation
    protected static int nativeGetFirmwareLog(IDataCallback callback) {
        byte[] log;
        synchronized (ShadowCommandProxy.class) {
            if (!open) {
                return -1;
            }
            log = ("firmware " + firmwareVersion + " pid " + productId + " vid " + vendorId + "\n").getBytes(UTF8);
        }
        callback.updateData(log.length, ByteBuffer.wrap(log));
        return 0;
    }

    @Implementation
    protected int nativeSyncSensorHubUpgradeStatus() {
        return 0;
    }

    @Implementation
    protected int[] nativeSyncUpgradeFirmwareProgress() {
        return new int[]{0, 100};
    }
}
