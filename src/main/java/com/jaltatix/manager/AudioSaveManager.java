/*
 * startAudioSave only arms saving. The file itself is opened by the first handlePCMData or
 * handleAACData call, and data of the other kind is then dropped until stopAudioSave closes the
 * file and reports its path to mainView. Every change to the stream, path and flags happens while
 * lockObject is held. A failed open or write ends saving through failed, which posts the path
 * notification and notifyAudioSaveStop to the main handler.
 */
package com.jaltatix.manager;

import com.jaltatix.MainView;
import com.jaltatix.common.Config;
import com.jaltatix.util.AACEncoder;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the recorded audio of one scene (default or patrol) to a local file. The first data that
 * arrives decides the format: encoded AAC frames go to an .aac file (each with an ADTS header),
 * raw 8000 Hz 16-bit mono PCM goes to a .wav file.
 */
public class AudioSaveManager {

    private static final String TAG = AudioSaveManager.class.getSimpleName();
    private static final int SAMPLE_RATE = 8000;
    private MainView mainView;
    private int sceneType;
    private boolean saving;
    private FileOutputStream outputStream;
    private String filePath;
    private boolean isWav;
    /**
     * PCM bytes written after the 44-byte header, passed to updateWavDataLength on close. For
     * example, 2 s at 8000 Hz, 16-bit mono is 32000 bytes.
     */
    private int pcmDataSize;
    private final Object lockObject = new Object();

    public AudioSaveManager(MainView mainView, int sceneType) {
        this.mainView = mainView;
        this.sceneType = sceneType;
    }

    public void startAudioSave() {
        synchronized (lockObject) {
            if (saving) {
                return;
            }
            AndroidUtil.CheckAudioMemory(mainView);
            saving = true;
            Log.i(TAG, "startAudioSave:" + sceneType);
        }
    }

    public void stopAudioSave() {
        String savedPath = null;
        synchronized (lockObject) {
            if (!saving) {
                return;
            }
            saving = false;
            // The stream is closed inside the lock so no data call can write to it meanwhile;
            // mainView is notified only after the lock is released.
            savedPath = closeFile();
        }
        Log.i(TAG, "stopAudioSave:" + savedPath);
        if (savedPath != null) {
            mainView.notifyAudioSaveFilePath(sceneType, savedPath);
        }
    }

    public boolean isSaving() {
        return saving;
    }

    public void handlePCMData(byte[] data) {
        synchronized (lockObject) {
            if (!saving) {
                return;
            }
            if (outputStream == null && !openFile(true)) {
                return;
            }
            // Once a file is open its type is fixed: PCM arriving for an .aac file, and AAC for a
            // .wav file below, is dropped rather than mixed in.
            if (!isWav) {
                return;
            }
            if (write(data)) {
                pcmDataSize += data.length;
            }
        }
    }

    public void handleAACData(byte[] data) {
        synchronized (lockObject) {
            if (!saving) {
                return;
            }
            if (outputStream == null && !openFile(false)) {
                return;
            }
            if (isWav) {
                return;
            }
            // Each frame gets a 7-byte ADTS header that AACEncoder.addADTStoPacket builds from the
            // total length, e.g. 207 for 200 bytes of data, so the raw .aac stream can be played.
            byte[] frame = new byte[data.length + 7];
            AACEncoder.addADTStoPacket(frame, frame.length);
            System.arraycopy(data, 0, frame, 7, data.length);
            write(frame);
        }
    }

    private boolean openFile(boolean wav) {
        String dir = Config.getAudioPath(mainView);
        if (dir == null) {
            failed("no audio path");
            return false;
        }
        new File(dir).mkdirs();
        String path = new File(dir, mainView.getRecordFileName() + (wav ? ".wav" : ".aac")).getAbsolutePath();
        try {
            outputStream = new FileOutputStream(path);
            if (wav) {
                // the sizes are filled in by updateWavDataLength when the file is closed
                outputStream.write(getWavHeader());
            }
        } catch (IOException e) {
            // Closing here releases the handle when the header write fails after the stream
            // opened. Because outputStream is null before failed runs, closeFile inside failed
            // finds nothing to report.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            outputStream = null;
            failed(e.getMessage());
            return false;
        }
        filePath = path;
        isWav = wav;
        pcmDataSize = 0;
        Log.i(TAG, "openFile:" + path);
        return true;
    }

    private boolean write(byte[] data) {
        try {
            outputStream.write(data);
            return true;
        } catch (IOException e) {
            failed(e.getMessage());
            return false;
        }
    }

    //写文件出错时停止保存，由VideoSessionManager结束录音会话
    private void failed(String error) {
        Log.e(TAG, "save failed:" + error);
        // failed is reached only from openFile and write, and both are called with lockObject
        // held, so the state change needs no extra locking. The notifications are posted to the
        // handler instead of being run inside the lock.
        saving = false;
        final String savedPath = closeFile();
        mainView.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (savedPath != null) {
                    mainView.notifyAudioSaveFilePath(sceneType, savedPath);
                }
                mainView.notifyAudioSaveStop();
            }
        });
    }

    private String closeFile() {
        if (outputStream == null) {
            return null;
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "closeFile:" + e.getMessage());
        }
        outputStream = null;
        if (isWav) {
            AndroidUtil.updateWavDataLength(filePath, pcmDataSize);
        }
        String path = filePath;
        filePath = null;
        return path;
    }

    private byte[] getWavHeader() {
        byte[] header = new byte[44];
        // The byte rate is 8000 × 2 = 16000. Offset 20 is the format (1 = PCM), 22 the channels,
        // 32 the block align of 2 and 34 the 16 bits per sample. The RIFF and data sizes at
        // offsets 4 and 40 stay 0 until updateWavDataLength fills them in.
        int byteRate = SAMPLE_RATE * 2;
        System.arraycopy("RIFF".getBytes(), 0, header, 0, 4);
        System.arraycopy("WAVEfmt ".getBytes(), 0, header, 8, 8);
        writeInt(header, 16, 16);
        header[20] = 1;
        header[22] = 1;
        writeInt(header, 24, SAMPLE_RATE);
        writeInt(header, 28, byteRate);
        header[32] = 2;
        header[34] = 16;
        System.arraycopy("data".getBytes(), 0, header, 36, 4);
        return header;
    }

    private void writeInt(byte[] buffer, int offset, int value) {
        // Writes little-endian, low byte first, as WAV requires: 16000 (0x3E80) becomes 0x80,
        // 0x3E, 0x00, 0x00.
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >> 8);
        buffer[offset + 2] = (byte) (value >> 16);
        buffer[offset + 3] = (byte) (value >> 24);
    }
}
