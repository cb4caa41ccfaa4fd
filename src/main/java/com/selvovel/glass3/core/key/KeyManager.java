/*
 * Process-wide registry of key readers by device key. add is idempotent, remove only drops the
 * entry, and release tears every reader down.
 */
package com.selvovel.glass3.core.key;

import android.util.SparseArray;

import com.selvovel.glass3.library.key.Key;

/**
 * The key reader of each connected glasses device, by device key.
 */
public class KeyManager {
    private static final KeyManager instance = new KeyManager();
    private final SparseArray<Key> keys = new SparseArray<>();

    public static KeyManager getInstance() {
        return instance;
    }

    public synchronized Key get(int deviceKey) {
        return keys.get(deviceKey);
    }

    public synchronized void add(int deviceKey) {
        // A second add for the same device keeps the existing Key.
        if (keys.get(deviceKey) == null) {
            keys.put(deviceKey, new Key(deviceKey));
        }
    }

    public synchronized void remove(int deviceKey) {
        keys.remove(deviceKey);
    }

    public synchronized void release() {
        for (int i = 0; i < keys.size(); i++) {
            Key key = keys.valueAt(i);
            // The sync listener is detached before destroy; the map is cleared after the loop.
            key.setSyncKeyListener(null);
            key.destroy();
        }
        keys.clear();
    }
}
