/*
 * Runs one push-to-talk recording session around a shared PocService. StartRecord requests audio
 * focus, reads the save preferences and starts capture. Each PCM buffer then passes through
 * handlePCMData, which may scale it, sends it to PocEngine and may buffer it raw. Encoded frames
 * arrive through notifyRecordDataCompress. StopRecord works out the duration, and saveAudio
 * reports either a WAV file or the encoded bytes through NotifyData, then clears both streams and
 * flags.
 */
package com.jaltatix.manager;

import com.jaltatix.PocEngine;
import com.jaltatix.PocService;
import com.jaltatix.common.Config;
import com.jaltatix.common.Constant;
import com.jaltatix.util.AndroidUtil;
import com.jaltatix.util.CommonUtil;
import com.jaltatix.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class PocRecordManager {

    private final static String TAG = PocRecordManager.class.getSimpleName();
    private PocService service;
    /**
     * Built on the first getInstance call; later calls return it and ignore their service
     * argument.
     */
    private static PocRecordManager instance = null;
    /**
     * Read from preferences in StartRecord and cleared in saveAudio, so they only hold for one
     * session.
     */
    private boolean SaveAudio = false;
    private boolean SaveAudioLocal;
    private long startRecordTime;
    private long endRecordTime;
    /**
     * Holds encoded frames from notifyRecordDataCompress whenever SaveAudio is set.
     */
    private ByteArrayOutputStream codeDataStream = new ByteArrayOutputStream();

    /**
     * Holds raw PCM, filled only when SaveAudio and SaveAudioLocal are both set.
     */
    private ByteArrayOutputStream rawDataStream = new ByteArrayOutputStream();
    /**
     * Format of the last encoded frame, passed on in every NotifyData call.
     */
    private int codeFormat;
    public boolean isRecording = false;

    private PocRecordManager(PocService service) {
        this.service = service;
    }

    public static PocRecordManager getInstance(PocService service) {
        if (instance == null)
            instance = new PocRecordManager(service);
        return instance;
    }

    public void handlePCMData(byte[] pcm, int len) {
        Log.i(TAG, "PTT:handlePCMData:" + len);

        // During a voice call session the volume preference is skipped and the PCM goes through
        // unchanged.
        if (!service.existVoiceCallSession()) {
            int volume = AndroidUtil.loadSharedPreferences(service, "RecordingVolume", Constant.getDefaultRecordingVolume());
            int audioSource = (int) AndroidUtil.loadSharedPreferences(service, "AudioSource", Constant.getDefaultAudioSource(service));

            // With the noise-reduction source on this config, a stored volume of 5 is raised to
            // 20, which gives a gain of 2.0.
            if (audioSource == Constant.AudioSource_NoiseReduction && Config.isFangyuanVersion() && volume < 20) {
                volume = 20;
            }
            // The gain is volume / 10, so 10 means 1.0 and scaling is skipped, while 15 scales by
            // 1.5.
            if (volume != 10) {
                Log.i(TAG, "PTT:handlePCMData:RecordingVolume:" + volume);
                CommonUtil.raisePCM(pcm, volume / 10.0f);
            }
        }
        // The engine gets the buffer after any scaling.
        PocEngine.RecordData(pcm, len);

        if (isRecording) {
            Log.i(TAG, "PTT:handlePCMData:RecordData");
            if (SaveAudio && SaveAudioLocal) {
                rawDataStream.write(pcm, 0, len);
            }

            // Every buffer captured while recording pushes back the delayed single-call exit.
            service.getExitSingleCallManager().postDelayExitSingleCall();
        }
    }

    private void saveAudio(long duration) {
        Log.e(TAG, "SaveAudio：" + SaveAudio);
        if (SaveAudio) {
            Log.e("RecordThread", "StartTimeRecord：" + this.startRecordTime);
            Log.e("RecordThread", "EndTimeRecord：" + this.endRecordTime);
            if (SaveAudioLocal) {
                AndroidUtil.CheckAudioMemory(service);
                byte[] rawData = rawDataStream.toByteArray();
                Log.e(TAG, "rawData：" + rawData.length);
                String fileName = getSaveAudioPath();
                service.saveWavFile(rawData, fileName);
                // When the last speaker is this user, the notification carries id 0 and a null
                // name.
                if (service.getLastSpeakUserId() == service.GetId()) {
                    service.NotifyData(null, 0, null, 2, fileName, "" + duration, codeFormat);
                } else {
                    service.NotifyData(null, service.getLastSpeakUserId(), service.getLastSpeakUserName(), 2, fileName, "" + duration, codeFormat);
                }

            } else {
                byte[] codeData = codeDataStream.toByteArray();
                Log.e(TAG, "codeData：" + codeData.length);
                if (service.getLastSpeakUserId() == service.GetId()) {
                    service.NotifyData(codeData, 0, null, 2, null, "" + duration, codeFormat);
                } else {
                    service.NotifyData(codeData, service.getLastSpeakUserId(), service.getLastSpeakUserName(), 2, null, "" + duration, codeFormat);
                }
            }

        }
        // Runs even when nothing was saved, so the next session starts with empty buffers.
        codeDataStream.reset();
        rawDataStream.reset();
        SaveAudio = false;
        SaveAudioLocal = false;
    }

    public void StopRecord() {
        Log.i(TAG, "PTT:StopRecord:existVoiceCallSession:" + service.existVoiceCallSession());
        if (isRecording) {
            isRecording = false;
            this.endRecordTime = System.currentTimeMillis();
            AndroidUtil.abandonAudioFocus(service);
            AndroidUtil.sendBroadcast(service, "com.jaltatix.ptt.stoprecord");
            AudioRecordManager.getInstance(service).StopRecord("PTT");
            // Whole seconds, truncated: 1500 ms gives 1 and 800 ms gives 0.
            long duration = (endRecordTime - startRecordTime) / 1000;

            // 避免录音时间为0
            saveAudio(duration == 0 ? 1 : duration);
            if (PocService.isRecording()) {
                service.OnEndPtt();
            }
        }
    }

    public void StartRecord() {
        Log.i(TAG, "PTT:StartRecord:requestAudioFocus");
        AndroidUtil.requestAudioFocus(service);
        Log.i(TAG, "PTT:StartRecord:existVoiceCallSession:" + service.existVoiceCallSession());
        // In a voice call, isRecording stays false, so StopRecord later does nothing, though audio
        // focus was still requested.
        if (service.existVoiceCallSession()) {
            SaveAudio = false;
            SaveAudioLocal = false;
        } else {
            isRecording = true;
            AndroidUtil.sendBroadcast(service, "com.jaltatix.ptt.startrecord");
            SaveAudio = AndroidUtil.loadSharedPreferences(service, "RecordAudio", Constant.getDefaultSaveAudio());
            SaveAudioLocal = AndroidUtil.loadSharedPreferences(service, "SaveAudioLocal", Constant.getDefaultSaveAudioLocal());

            this.startRecordTime = System.currentTimeMillis();

            AudioRecordManager.getInstance(service).StartRecord("PTT", 0);
            Log.i(TAG, "PTT:StartRecord:END");
        }
    }

    public String getSaveAudioPath() {
        String time = CommonUtil.getTimeString("yyyyMMddHHmmss", Calendar.getInstance());
        // This gives a name such as
        // <audioPath>/<account>-group-<groupId>/<speakerName>-<yyyyMMddHHmmss>.wav.
        String path = Config.getAudioPath(service) + "/" + service.GetAccount() + "-group-" + service.GetActiveGroupId();
        CommonUtil.makeDir(path);
        String fileName = path + "/" + service.getLastSpeakUserName() + "-" + time + ".wav";
        return fileName;
    }

    public void notifyRecordDataCompress(byte[] data, int codeFormat) {
        // The format is kept even when SaveAudio is off, but the frame is only stored when it is
        // on.
        this.codeFormat = codeFormat;
        if (SaveAudio) {
            try {
                codeDataStream.write(data);
            } catch (IOException e) {
                Log.e(TAG, "NotifyRecordDataCompress:" + e.getMessage());
            }
        }
    }

}
