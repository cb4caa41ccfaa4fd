// Stand-in for the glasses' native audio control (vendor native library, not available here):
// it keeps the audio profile it was given (0 = echo cancellation on).
package com.selvovel.glass3.library.audio;

public class Audio {
    private final int deviceKey;
    private int profile = -1;
    private boolean destroyed;

    public Audio(int deviceKey) {
        this.deviceKey = deviceKey;
    }

    public synchronized int setAudioProfile(int profile) {
        if (destroyed || profile < 0) {
            return -1;
        }
        this.profile = profile;
        return 0;
    }

    public synchronized void destroy() {
        destroyed = true;
    }
}
