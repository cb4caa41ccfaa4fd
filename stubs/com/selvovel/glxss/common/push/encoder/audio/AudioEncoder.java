// Stand-in for the third-party RTMP streaming library bundled into the SDK (not available here);
// used only by the orphan RtmpPublisher.
package com.selvovel.glxss.common.push.encoder.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * AAC encoder: PCM in through inputPCMData, encoded frames out to GetAacData.
 */
public class AudioEncoder {
    private final GetAacData callback;
    private MediaCodec codec;
    private volatile boolean running;
    private long startNs;

    public AudioEncoder(GetAacData callback) {
        this.callback = callback;
    }

    public boolean prepareAudioEncoder(int bitRate, int sampleRate, boolean stereo, int maxInputSize) {
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, stereo ? 2 : 1);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            return true;
        } catch (Exception e) {
            codec = null;
            return false;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (codec != null && !running) {
            startNs = System.nanoTime();
            codec.start();
            running = true;
        }
    }

    public synchronized void inputPCMData(byte[] buffer, int size, int format) {
        if (!running) {
            return;
        }
        int index = codec.dequeueInputBuffer(10000);
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            input.put(buffer, 0, Math.min(size, input.remaining()));
            codec.queueInputBuffer(index, 0, input.position(), (System.nanoTime() - startNs) / 1000, 0);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int out;
        while ((out = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                callback.onAudioFormat(codec.getOutputFormat());
            } else if (out >= 0) {
                callback.getAacData(codec.getOutputBuffer(out), info);
                codec.releaseOutputBuffer(out, false);
            }
        }
    }

    public synchronized void stop() {
        running = false;
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
            codec = null;
        }
    }
}
