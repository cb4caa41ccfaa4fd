// Stand-in for the app's WebRTC audio-processing JNI wrapper (echo control, noise suppression, gain): passes audio through unchanged.
package com.google.webrtc.apm;

import java.util.Arrays;

public class WebRtcJni {

    public static class WebRtcNs {
        private final int sampleRate;
        private final int mode;

        public WebRtcNs(int sampleRate, int mode) {
            this.sampleRate = sampleRate;
            this.mode = mode;
        }

        public short[] process(short[] in, int frameMs) {
            return in == null ? null : Arrays.copyOf(in, in.length);
        }
    }

    public static class WebRtcAecm {
        private final int sampleRate;
        private final boolean cng;
        private final int mode;

        public WebRtcAecm(int sampleRate, boolean cng, int mode) {
            this.sampleRate = sampleRate;
            this.cng = cng;
            this.mode = mode;
        }

        public void bufferFarend(short[] farend, int samples) {
        }

        /**
         * Returns the noise-suppressed frame if given, else the near-end frame, cut or padded to samples.
         */
        public short[] process(short[] near, short[] nsOut, short samples, int delay) {
            short[] source = nsOut != null ? nsOut : near;
            return Arrays.copyOf(source, samples);
        }

        public void release() {
        }
    }

    public static class WebRtcAgc {
    }
}
