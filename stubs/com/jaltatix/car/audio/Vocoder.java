// Stand-in for the native EVRC voice decoder (a JNI library not available here). It does not
// implement EVRC: it turns each byte of a coded frame into one level of a 16-bit PCM ramp, so the
// playback path gets PCM of the expected size that follows the frame's content.
package com.jaltatix.car.audio;

public class Vocoder {

    /**
     * Fills out (16-bit little-endian PCM, out.length / 2 samples) from the coded frame in,
     * interpolating linearly between the levels its bytes give.
     */
    public static void Decode(byte[] in, byte[] out) {
        int samples = out.length / 2;
        if (in == null || in.length == 0) {
            java.util.Arrays.fill(out, (byte) 0);
            return;
        }
        for (int i = 0; i < samples; i++) {
            float position = (float) i * in.length / samples;
            int index = (int) position;
            float fraction = position - index;
            int from = in[index] << 8;
            int to = in[Math.min(index + 1, in.length - 1)] << 8;
            int value = (int) (from + (to - from) * fraction);
            out[2 * i] = (byte) value;
            out[2 * i + 1] = (byte) (value >> 8);
        }
    }
}
