// Stand-in registry for the native boot loader's force-download channels: a BootManager of its own.
package com.selvovel.glass3.library.boot;

public class BootForceDownLoadManager extends BootManager {
    private static final BootForceDownLoadManager instance = new BootForceDownLoadManager();

    public static BootForceDownLoadManager getInstance() {
        return instance;
    }
}
