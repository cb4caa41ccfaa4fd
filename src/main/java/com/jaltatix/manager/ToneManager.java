/*
 * Plays short beeps through ToneGenerator by way of a lazily created singleton tied to the
 * PocService passed on first use. Each playTone creates a fresh generator so the stream type and
 * volume come from Config at that moment, then starts the tone and asks the service to open the
 * speaker and schedule its close. A static lock serializes playing and recreation.
 */
package com.jaltatix.manager;

import android.media.ToneGenerator;
import android.os.Build;

import com.jaltatix.PocService;
import com.jaltatix.common.Config;
import com.jaltatix.util.Log;

public class ToneManager {

    /**
     * Tone lengths in milliseconds, passed to ToneGenerator.startTone.
     */
    public static final int Tone_Duration_short = 60;
    public static final int Tone_Duration_long = 200;

    private PocService service;

    private static ToneManager instance;

    private ToneGenerator toneGenerator;

    private static final String TAG = ToneManager.class.getSimpleName();

    private int lastToneVolume;
    private static Object mToneGeneratorLock = new Object();

    private ToneManager(PocService service){
        this.service = service;
    }

    /**
     * Later calls return the first instance and ignore their service argument.
     */
    public static ToneManager getInstance(PocService service){
        if(instance == null){
            instance = new ToneManager(service);
        }
        return instance;
    }

    public void playShortTone(int tone, boolean absoluteMute){
        // For one manufacturer value the short tone lasts 80 ms instead of 60.
        playTone(tone, Build.MANUFACTURER.equals("AGM") ? 80 : Tone_Duration_short, absoluteMute);
    }

    public void playShortTone(int tone){
        playShortTone(tone, false);
    }

    public void playLongTone(int tone, boolean absoluteMute){
        playTone(tone, Tone_Duration_long, absoluteMute);
    }

    public void playLongTone(int tone){
        playLongTone(tone, false);
    }

    /**
     * Unlike SoundPlayManager, absoluteMute here overrides both the mute state and
     * needSilentPrompt; exceptions are logged and dropped.
     */
    public void playTone(int tone, int duration, boolean absoluteMute){
        synchronized (mToneGeneratorLock){
            try {
                if((!service.isMuted() && !Config.needSilentPrompt()) || absoluteMute) {
                    reCreateToneGenerator();
                    Log.e(TAG, "startTone：" + duration);
                    toneGenerator.startTone(tone, duration);
                    service.openDeviceSpeak("PLAYONCE");
                    service.postCloseDeviceSpeakCallBack();
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception:" + e.getMessage());
            }
        }
    }

    /**
     * Releases the old generator before creating the new one; the lock is reentrant, so the call
     * from playTone does not block.
     */
    public void reCreateToneGenerator(){
        synchronized (mToneGeneratorLock) {
            Log.i(TAG, "reCreateToneGenerator");
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
            toneGenerator = new ToneGenerator(Config.getCurrentStreamType(service), Config.getToneVolume(service));
            lastToneVolume = Config.getToneVolume(service);
        }
    }

}
