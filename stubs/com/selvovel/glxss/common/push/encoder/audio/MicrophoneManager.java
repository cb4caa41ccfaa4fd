// Stand-in for the third-party RTMP streaming library bundled into the SDK (not available here);
// used only by the orphan RtmpPublisher.
package com.selvovel.glxss.common.push.encoder.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Reads PCM from the microphone on its own thread and hands it to GetMicrophoneData.
 */
public class MicrophoneManager {
    private final GetMicrophoneData callback;
    private AudioRecord audioRecord;
    private int bufferSize = 4096;
    private volatile boolean running;
    private Thread thread;

    public MicrophoneManager(GetMicrophoneData callback) {
        this.callback = callback;
    }

    public void createMicrophone(int sampleRate, boolean stereo, boolean echoCanceler, boolean noiseSuppressor) {
        int channel = stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT), 4096);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channel,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    public int getMaxInputSize() {
        return bufferSize;
    }

    public boolean isCreated() {
        return audioRecord != null;
    }

    public void start() {
        if (audioRecord == null || running) {
            return;
        }
        running = true;
        audioRecord.startRecording();
        thread = new Thread("MicrophoneManager") {
            @Override
            public void run() {
                byte[] pcm = new byte[bufferSize];
                while (running) {
                    int n = audioRecord.read(pcm, 0, pcm.length);
                    if (n > 0) {
                        callback.inputPCMData(pcm, n, AudioFormat.ENCODING_PCM_16BIT);
                    }
                }
            }
        };
        thread.start();
    }

    public void stop() {
        running = false;
        if (thread != null) {
            try {
                thread.join(500);
            } catch (InterruptedException ignored) {
            }
            thread = null;
        }
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
    }
}
