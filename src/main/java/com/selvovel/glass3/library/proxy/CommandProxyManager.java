package com.selvovel.glass3.library.proxy;

import android.util.SparseArray;

import com.selvovel.glxss.common.utils.LogUtil;

/**
 * The command channel of each connected glasses device, by device key.
 */
public class CommandProxyManager {
    private static final String TAG = "CommandProxyManager";
    /**
     * Protocol version and model passed to the command channel.
     */
    private static final int PROTOCOL_VERSION = 1;
    private static final int MODEL = 0;
    private static final CommandProxyManager instance = new CommandProxyManager();
    private final SparseArray<CommandProxy> proxies = new SparseArray<>();

    public static CommandProxyManager getInstance() {
        return instance;
    }

    /**
     * Opens the command channel over the device's file descriptor (the transmission handle);
     * the usbfs path is handed to the channel in place of the key string.
     */
    public synchronized void addCommandProxy(int vid, int pid, int fd, int bus, int dev, String usbfsName, int deviceKey) {
        CommandProxy old = proxies.get(deviceKey);
        if (old != null) {
            old.commandProxyDestroy();
        }
        CommandProxy proxy = new CommandProxy();
        int result = proxy.commandProxyInit(pid, vid, PROTOCOL_VERSION, fd, MODEL, usbfsName);
        LogUtil.i(TAG, "commandProxyInit " + deviceKey + " (bus " + bus + ", dev " + dev + ") = " + result);
        proxies.put(deviceKey, proxy);
    }

    public synchronized CommandProxy getCommandProxy(int deviceKey) {
        return proxies.get(deviceKey);
    }

    public synchronized void removeCommandProxy(int deviceKey) {
        CommandProxy proxy = proxies.get(deviceKey);
        if (proxy != null) {
            proxies.remove(deviceKey);
            proxy.commandProxyDestroy();
        }
    }
}
