// Stand-in for the glasses' native key reader (part of the vendor's native USB libraries, not
// available here). It produces no key events of its own; deliver() is the device side.
package com.selvovel.glass3.library.key;

public class Key {
    private final int deviceKey;
    private volatile SyncKeyListener listener;
    private volatile boolean destroyed;

    public Key(int deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setSyncKeyListener(SyncKeyListener listener) {
        this.listener = listener;
    }

    /**
     * A key change coming from the glasses.
     */
    public void deliver(KeyInfo keyInfo) {
        SyncKeyListener l = listener;
        if (!destroyed && l != null) {
            l.onKeyChanged(keyInfo);
        }
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
