/*
 * Encodes H.264 video drawn onto an encoder input surface and AAC audio read from the microphone,
 * and muxes both into an MP4 file. Call prepare to configure the codecs, the surface and the
 * AudioRecord, then start with an output path, then optionally pauseRecord and resumeRecord, and
 * finally stop. start launches a video thread that drains the video encoder and an audio thread
 * that reads PCM, feeds the audio encoder and drains it. Both threads share the muxer under this
 * object's lock, and the muxer starts only after both encoders have reported their output formats.
 */
package com.selvovel.glxss.common.push.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.view.Surface;

import com.selvovel.glxss.common.push.StreamParam;
import com.selvovel.glxss.common.utils.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records H.264 video from an input surface and AAC audio from the microphone into an MP4 file.
 * Raw microphone data is also handed to the audio callback.
 */
public class MP4RecordClient {
    private static final String TAG = "MP4RecordClient";
    /**
     * Dequeue wait of 10 ms, so the video loop rechecks running at least that often when no output
     * comes.
     */
    private static final long TIMEOUT_US = 10000;

    /**
     * init gets the PCM buffer size once, before any onData; onData gets the same reused array on
     * every read, so data must be copied to outlive the call.
     */
    public interface AudioCallback {
        void init(int bufferSize);

        void onData(byte[] data, int size);
    }

    private MediaCodec videoCodec;
    private MediaCodec audioCodec;
    private AudioRecord audioRecord;
    private int audioBufferSize;
    private Surface encodeSurface;
    private MediaMuxer muxer;
    /**
     * Both stay -1 until the matching encoder reports its format; drain starts the muxer once both
     * are set.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;
    private volatile boolean running;
    private volatile boolean paused;
    /**
     * Microsecond clock at pause start; pausedTotalUs sums all pauses and is subtracted from every
     * timestamp.
     */
    private long pauseStartUs;
    private long pausedTotalUs;
    private String videoPath;
    private AudioCallback audioCallback;
    private RecordController.Listener listener;
    private Thread videoThread;
    private Thread audioThread;

    /**
     * Returns false after releasing whatever was already built if any codec setup throws; start
     * needs a successful prepare because it starts both codecs unchecked.
     */
    public boolean prepare(StreamParam param) {
        try {
            MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, param.width, param.height);
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, param.videoBitRate);
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, param.frameRate);
            // Requests a key frame every second.
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            videoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encodeSurface = videoCodec.createInputSurface();

            int channelConfig = param.mAudioChannel == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            // At least 2048 bytes, which also covers a negative error result from
            // getMinBufferSize; for example, a platform minimum of 1280 gives 2048.
            audioBufferSize = Math.max(AudioRecord.getMinBufferSize(param.samplingRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT), 2048);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, param.samplingRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, audioBufferSize);
            MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                    param.samplingRate, param.mAudioChannel == 2 ? 2 : 1);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, param.audioBitRate);
            // Lets one full PCM read fit into a single encoder input buffer.
            audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, audioBufferSize);
            audioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            audioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "prepare", e);
            releaseCodecs();
            return false;
        }
    }

    public void setAudioCallback(AudioCallback callback) {
        this.audioCallback = callback;
    }

    public Surface getEncodeSurface() {
        return encodeSurface;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Throws IllegalStateException if the file can't be opened; STARTED is sent before the codecs
     * start and RECORDING only once the muxer runs.
     */
    public void start(String path, RecordController.Listener listener) {
        this.videoPath = path;
        this.listener = listener;
        try {
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Set before the threads start so that both loops enter.
        running = true;
        notifyStatus(RecordController.Status.STARTED);
        videoCodec.start();
        audioCodec.start();
        if (audioCallback != null) {
            audioCallback.init(audioBufferSize);
        }
        videoThread = new Thread("MP4RecordVideo") {
            @Override
            public void run() {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                while (running) {
                    // Each pass waits up to TIMEOUT_US for output, then loops again until stop
                    // clears running.
                    drain(videoCodec, info, true);
                }
            }
        };
        audioThread = new Thread("MP4RecordAudio") {
            @Override
            public void run() {
                recordAudio();
            }
        };
        videoThread.start();
        audioThread.start();
    }

    private void recordAudio() {
        byte[] pcm = new byte[audioBufferSize];
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "audio", e);
            // Clearing running first ends the video loop and makes the following stop() skip a
            // second STOPPED.
            running = false;
            notifyStatus(RecordController.Status.STOPPED);
            // The listener drops this recorder on STOPPED, so it releases itself; this thread
            // is the audio thread, which stop() must not wait for.
            audioThread = null;
            stop();
            return;
        }
        while (running) {
            int n = audioRecord.read(pcm, 0, pcm.length);
            // Reads continue while paused so the recorder keeps draining, but the data is dropped;
            // error codes (n <= 0) are skipped too.
            if (n > 0 && !paused) {
                if (audioCallback != null) {
                    audioCallback.onData(pcm, n);
                }
                // If no input buffer frees within 10 ms, this chunk is dropped.
                int index = audioCodec.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer input = audioCodec.getInputBuffer(index);
                    input.clear();
                    // Anything beyond the input buffer's room is cut off.
                    input.put(pcm, 0, Math.min(n, input.remaining()));
                    audioCodec.queueInputBuffer(index, 0, input.position(), presentationTimeUs(), 0);
                }
            }
            // Drains after every read, so audio output is moved even when the read gave nothing.
            drain(audioCodec, info, false);
        }
        audioRecord.stop();
    }

    private long presentationTimeUs() {
        // For example, after pauses totalling 2,000,000 µs, timestamps run 2 s lower, so playback
        // continues without a gap.
        return System.nanoTime() / 1000 - pausedTotalUs;
    }

    /**
     * Moves encoded output to the muxer; the muxer starts once both tracks are known.
     */
    private void drain(MediaCodec codec, MediaCodec.BufferInfo info, boolean video) {
        // INFO_OUTPUT_FORMAT_CHANGED carries the track format that addTrack needs; only index >= 0
        // is a data buffer.
        int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            synchronized (this) {
                if (video) {
                    videoTrack = muxer.addTrack(codec.getOutputFormat());
                } else {
                    audioTrack = muxer.addTrack(codec.getOutputFormat());
                }
                // The muxer needs every track added before it starts, so the first encoder to
                // report waits for the other; its output until then is released unwritten.
                if (videoTrack >= 0 && audioTrack >= 0 && !muxerStarted) {
                    muxer.start();
                    muxerStarted = true;
                    notifyStatus(RecordController.Status.RECORDING);
                }
            }
        } else if (index >= 0) {
            ByteBuffer output = codec.getOutputBuffer(index);
            synchronized (this) {
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // Skips codec-config buffers, which the track format already carries, as well as
                // data arriving before the muxer starts or during a pause.
                if (muxerStarted && !paused && !config && info.size > 0 && output != null) {
                    if (video) {
                        // Video timestamps are replaced at write time with the pause-adjusted
                        // clock, as audio timestamps already were at queue time.
                        info.presentationTimeUs = presentationTimeUs();
                    }
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    muxer.writeSampleData(video ? videoTrack : audioTrack, output, info);
                }
            }
            // Every output buffer goes back to the encoder, whether it was written or not, so the
            // encoder doesn't run out.
            codec.releaseOutputBuffer(index, false);
        }
    }

    /**
     * paused is set under the lock that drain holds while writing, so no sample is written after
     * this returns.
     */
    public synchronized void pauseRecord() {
        if (running && !paused) {
            paused = true;
            pauseStartUs = System.nanoTime() / 1000;
            notifyStatus(RecordController.Status.PAUSED);
        }
    }

    public synchronized void resumeRecord() {
        if (running && paused) {
            // For example, a pause from 5,000,000 µs to 7,500,000 µs adds 2,500,000 to
            // pausedTotalUs.
            pausedTotalUs += System.nanoTime() / 1000 - pauseStartUs;
            paused = false;
            notifyStatus(RecordController.Status.RESUMED);
            notifyStatus(RecordController.Status.RECORDING);
        }
    }

    /**
     * A second call finds no threads, muxer or codecs and sends no status, because running is
     * already false.
     */
    public void stop() {
        boolean wasRunning = running;
        running = false;
        // The loops see running cleared and exit; each join waits at most 1 s.
        joinQuietly(videoThread);
        joinQuietly(audioThread);
        videoThread = null;
        audioThread = null;
        synchronized (this) {
            if (muxer != null) {
                try {
                    // MediaMuxer.stop throws if the muxer never started, which happens when a
                    // track never reported, so it is skipped then.
                    if (muxerStarted) {
                        muxer.stop();
                    }
                } catch (IllegalStateException e) {
                    LogUtil.e(TAG, "muxer stop", e);
                }
                muxer.release();
                muxer = null;
                muxerStarted = false;
            }
        }
        releaseCodecs();
        // Only a recorder that was running reports STOPPED.
        if (wasRunning) {
            notifyStatus(RecordController.Status.STOPPED);
        }
    }

    private static void joinQuietly(Thread thread) {
        if (thread != null) {
            try {
                thread.join(1000);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void releaseCodecs() {
        if (videoCodec != null) {
            try {
                // stop throws when the codec was never started, for example after prepare with no
                // start; release still runs.
                videoCodec.stop();
            } catch (IllegalStateException ignored) {
            }
            videoCodec.release();
            videoCodec = null;
        }
        if (audioCodec != null) {
            try {
                audioCodec.stop();
            } catch (IllegalStateException ignored) {
            }
            audioCodec.release();
            audioCodec = null;
        }
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        if (encodeSurface != null) {
            encodeSurface.release();
            encodeSurface = null;
        }
    }

    private void notifyStatus(RecordController.Status status) {
        // Reads the field once so the null check and the call use the same listener.
        RecordController.Listener l = listener;
        if (l != null) {
            l.onStatusChange(status);
        }
    }
}
