// Stands in for the native Speex codec library: a 20-byte code frame decodes to one 20 ms frame
// of 160 PCM samples (8 kHz mono 16-bit) by expanding each code byte into 8 equal samples.
package com.jaltatix;

public class SpeexCodec {
    private static final int FRAME_BYTES = 20;
    private static final int FRAME_SAMPLES = 160;

    public static int getFrameBitSize() {
        return FRAME_BYTES;
    }

    public static int getFrameSampleSize() {
        return FRAME_SAMPLES;
    }

    public static int DeCode(byte[] code, byte[] raw) {
        int perByte = FRAME_SAMPLES / FRAME_BYTES;
        for (int i = 0; i < FRAME_SAMPLES; i++) {
            int sample = code[i / perByte] << 8;
            raw[2 * i] = (byte) sample;
            raw[2 * i + 1] = (byte) (sample >> 8);
        }
        return FRAME_SAMPLES * 2;
    }
}
