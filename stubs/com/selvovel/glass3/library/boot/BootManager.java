// Stand-in registry for the native boot loader channels (see Boot.java): one Boot per device key.
package com.selvovel.glass3.library.boot;

import android.util.SparseArray;

public class BootManager {
    private static final BootManager instance = new BootManager();
    private final SparseArray<Boot> boots = new SparseArray<>();

    public static BootManager getInstance() {
        return instance;
    }

    public synchronized void addBoot(int vid, int pid, int fd, int bus, int dev, String usbfsName, int deviceKey) {
        Boot old = boots.get(deviceKey);
        if (old != null) {
            old.destroy();
        }
        boots.put(deviceKey, new Boot(vid, pid, fd, bus, dev, usbfsName, deviceKey));
    }

    public synchronized Boot getBoot(int deviceKey) {
        return boots.get(deviceKey);
    }

    public synchronized void removeBoot(int deviceKey) {
        Boot boot = boots.get(deviceKey);
        if (boot != null) {
            boots.remove(deviceKey);
            boot.destroy();
        }
    }
}
