/*
 * Process-wide registry of one Audio per device key, synchronized on the single instance. put
 * returns the existing Audio or creates and stores a new one, so repeated calls for a key share
 * one object. destroy tears down every Audio and then empties the map.
 */
package com.selvovel.glass3.library.audio;

import android.util.SparseArray;

/**
 * The audio control of each connected glasses device, by device key.
 */
public class AudioManager {
    private static final AudioManager instance = new AudioManager();
    private final SparseArray<Audio> audios = new SparseArray<>();

    public static AudioManager getInstance() {
        return instance;
    }

    /**
     * Returns null when no Audio has been put for the key.
     */
    public synchronized Audio get(int deviceKey) {
        return audios.get(deviceKey);
    }

    public synchronized Audio put(int deviceKey) {
        Audio audio = audios.get(deviceKey);
        if (audio == null) {
            audio = new Audio(deviceKey);
            audios.put(deviceKey, audio);
        }
        return audio;
    }

    public synchronized void destroy() {
        for (int i = 0; i < audios.size(); i++) {
            audios.valueAt(i).destroy();
        }
        audios.clear();
    }
}
